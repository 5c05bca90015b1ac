/*
 * Shows and sends the chat of the current trip, stored under the trip id's node in Firebase
 * Realtime Database. A value listener is attached while the screen is started and receives the
 * whole node on every change. Each delivery rebuilds the list and marks unread driver messages as
 * read. Sending pushes a new child under the node, which comes back through the same listener and
 * appears in the list.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cabe.rider.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalnoria.eber.models.datamodels.Message;

/**
 * Chat with the driver of the current trip: the messages are the children of the trip's node in
 * the realtime database. The driver's messages (type 11) are marked read once shown here, which
 * clears the trip screen's badge; the rider's are written as type 10.
 */
public class ChatActivity extends BaseActivity implements ValueEventListener {
    /**
     * Points at the child named by the saved trip id, so a trip id must be saved before this
     * screen opens.
     */
    private DatabaseReference chatReference;
    /**
     * Holds only message texts, without sender or time, in the order the snapshot gives them.
     */
    private ArrayAdapter<String> messageAdapter;
    private EditText messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initToolbar();
        // currentTrip is shared state from BaseActivity; the title is the driver's first and last
        // name.
        setToolbarTitle(currentTrip.getProviderFirstName() + " " + currentTrip.getProviderLastName());
        chatReference = FirebaseDatabase.getInstance().getReference().child(preferenceHelper.getTripId());
        messageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lvChat)).setAdapter(messageAdapter);
        messageInput = findViewById(R.id.etChatMessage);
        findViewById(R.id.btnChatSend).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attached in onStart and removed in onStop, so no snapshots arrive, and no reads are
        // marked, while the screen is not visible.
        chatReference.addValueEventListener(this);
    }

    @Override
    protected void onStop() {
        chatReference.removeEventListener(this);
        super.onStop();
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Each snapshot holds every message, so the list is rebuilt rather than appended to.
        messageAdapter.clear();
        // Children come in key order by default; push keys sort by creation time, so messages
        // pushed here appear oldest first.
        for (DataSnapshot child : snapshot.getChildren()) {
            Message message = child.getValue(Message.class);
            messageAdapter.add(message.getMessage());
            if (message.getType() == 11 && !message.isIs_read()) {
                // The write triggers another onDataChange. That pass finds the message already
                // read, so the update does not repeat.
                chatReference.child(child.getKey()).child("is_read").setValue(true);
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void onClick(View view) {
        // Trimmed first, so a message of only spaces is not sent.
        String text = messageInput.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            // push() creates a new child with a time-ordered key, and the message is stored with
            // type 10. The list updates when the listener sees the write, not here.
            chatReference.push().setValue(new Message(text, 10));
            // Cleared right after the write is started, without waiting for the database to
            // confirm it.
            messageInput.setText("");
        }
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onRequestApproved() {
    }

    @Override
    public void onRequestDeclined() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setRequestListener(this);
    }
}
