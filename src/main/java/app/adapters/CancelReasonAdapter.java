/*
 * Shows cancellation reasons as radio buttons, one per row, and keeps at most one of them checked.
 * selectedPosition and selectedButton remember the last row clicked. When a row is bound, its
 * check state is restored from selectedPosition. When a row is clicked, the button remembered
 * before is unchecked. If the clicked button is checked after the click, its reason text and
 * position are passed to onReasonChecked.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;

import java.util.List;

public abstract class CancelReasonAdapter extends RecyclerView.Adapter {

    private final List reasons;
    private RadioButton selectedButton = null;

    /**
     * -1 means no reason has been picked yet, so every row starts unchecked.
     */
    private int selectedPosition = -1;

    public CancelReasonAdapter(List reasons) {
        this.reasons = reasons;
    }

    private void onReasonSelected(CancelReasonViewHolder holder, String reason, View v) {

        // The click has already updated the button's state, so the callback runs only when the
        // button is now checked.
        if (holder.reasonButton.isChecked()) {
            onReasonChecked(holder.getAbsoluteAdapterPosition(), reason);
        }

        if (selectedPosition == -1) {
            selectedButton = holder.reasonButton;
            selectedPosition = holder.getAbsoluteAdapterPosition();
        } else {
            // Unchecks the last clicked button, unless the same button is clicked again.
            if (selectedButton != null && selectedButton != holder.reasonButton) {
                // For example, if row 1 is picked and then row 3, row 1's button is unchecked here
                // and row 3's button becomes the one remembered.
                selectedButton.setChecked(false);
            }
        }

        // change selected item
        selectedPosition = holder.getAbsoluteAdapterPosition();
        selectedButton = holder.reasonButton;
    }

    public abstract void onReasonChecked(int position, String reason);

    public void bindReason(CancelReasonViewHolder holder, int position) {

        String reason = (String) this.reasons.get(position);
        holder.reasonButton.setText(reason);
        // Set on every bind so that a recycled button does not carry another row's check. The
        // chosen row also takes over selectedButton, because after scrolling its button may be a
        // different view.
        holder.reasonButton.setChecked(position == selectedPosition);
        if (position == selectedPosition) {
            selectedButton = holder.reasonButton;
        }
        holder.reasonButton.setOnClickListener(v -> onReasonSelected(holder, reason, v));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty and gives zero rows.
        return this.reasons == null ? 0 : this.reasons.size();
    }

    @Override
    public CancelReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cancel_reason, parent, false);
        return new CancelReasonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReason((CancelReasonViewHolder) holder, position);
    }

    protected static class CancelReasonViewHolder extends RecyclerView.ViewHolder {

        RadioButton reasonButton;

        public CancelReasonViewHolder(View view) {
             super(view);
             reasonButton = view.findViewById(R.id.rbReason);
        }
    }
}
