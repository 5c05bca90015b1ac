package com.google.firebase.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseDatabaseTest {
    public static class Note {
        private String text;
        private int type;

        public Note() {
        }

        Note(String text, int type) {
            this.text = text;
            this.type = type;
        }
    }

    @Test
    public void pushedValueReachesTheOtherSidesListeners() {
        List<Note> added = new ArrayList<>();
        List<Note> values = new ArrayList<>();
        DatabaseReference chat = FirebaseDatabase.getInstance().getReference().child("trip-1");
        chat.addChildEventListener(new ChildEventListener() {
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                added.add(snapshot.getValue(Note.class));
            }

            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            public void onChildRemoved(DataSnapshot snapshot) {
            }

            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        chat.addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                values.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    values.add(child.getValue(Note.class));
                }
            }

            public void onCancelled(DatabaseError error) {
            }
        });

        FirebaseDatabase.getInstance().getReference().child("trip-1").push().setValue(new Note("on my way", 11));
        FirebaseDatabase.getInstance().getReference().child("trip-1").push().setValue(new Note("here", 11));
        ShadowLooper.idleMainLooper();

        assertEquals(2, added.size());
        assertEquals("on my way", added.get(0).text);
        assertEquals(11, added.get(0).type);
        assertEquals(2, values.size());
        assertEquals("here", values.get(1).text);
    }
}
