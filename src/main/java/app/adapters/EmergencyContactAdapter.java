/*
 * Shows each emergency contact's name and phone number, with a switch for always sharing ride
 * details and a delete button. Both controls report through abstract callbacks with the row
 * position. The adapter itself never changes the list, so the subclass applies a delete or a
 * switch change to its data and notifies the adapter.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.EmergencyContact;

import java.util.ArrayList;

/**
 * Emergency contacts with a delete button and an always-share-ride switch; the switch shows the
 * contact's flag, and a tap on it reports the new state.
 */
public abstract class EmergencyContactAdapter extends RecyclerView.Adapter<EmergencyContactAdapter.ContactViewHolder> {
    private final ArrayList<EmergencyContact> contacts;

    public EmergencyContactAdapter(ArrayList<EmergencyContact> contacts) {
        this.contacts = contacts;
    }

    /**
     * Only reports the tap; removing the contact from the list and notifying the adapter are left
     * to the implementer.
     */
    public abstract void onDeleteClick(int position);

    /**
     * isChecked is the switch's state after the tap. The adapter's list keeps the old flag until
     * the implementer updates it, so a rebind before that shows the old state.
     */
    public abstract void onShareSwitchChanged(int position, boolean isChecked);

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emergency_contact, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        holder.delete.setOnClickListener(v -> onDeleteClick(holder.getAbsoluteAdapterPosition()));
        // A click listener rather than a checked-change listener means the setChecked call in
        // onBindViewHolder never reports; only a user tap does. The switch toggles before its
        // click listener runs, so isChecked() here already gives the new state.
        holder.share.setOnClickListener(v -> onShareSwitchChanged(holder.getAbsoluteAdapterPosition(), holder.share.isChecked()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        EmergencyContact contact = contacts.get(position);
        holder.name.setText(contact.getName());
        holder.phone.setText(contact.getPhone());
        // Only the value 1 turns the switch on; 0 or any other value shows it off.
        holder.share.setChecked(contact.getIsAlwaysShareRideDetail() == 1);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    protected static class ContactViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView name;
        MyFontTextView phone;
        SwitchCompat share;
        ImageView delete;

        ContactViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvContactName);
            phone = itemView.findViewById(R.id.tvContactNumber);
            share = itemView.findViewById(R.id.switchShareRide);
            delete = itemView.findViewById(R.id.ivDelete);
        }
    }
}
