/*
 * Shows redeem point history rows in the wallet history layout and reuses WalletHistoryAdapter's
 * view holder, so the field names there map to redeem data. The status field picks both the colour
 * and the sign of the points. The ISO timestamp fills separate date and time views.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.RedeemPointHistory;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Redeem point history in the wallet history rows: date, time, ID, description and the points,
 * signed and coloured by direction (wallet status 1 added, 2 deducted).
 */
public class RedeemHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.WalletHistoryViewHolder> {
    private final Context context;
    private final ArrayList<RedeemPointHistory> histories;

    public RedeemHistoryAdapter(Context context, ArrayList<RedeemPointHistory> histories) {
        this.context = context;
        this.histories = histories;
    }

    @NonNull
    @Override
    public WalletHistoryAdapter.WalletHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the wallet history row and its holder, so this adapter depends on that holder's
        // fields matching item_wallet_history.
        return new WalletHistoryAdapter.WalletHistoryViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_wallet_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WalletHistoryAdapter.WalletHistoryViewHolder holder, int position) {
        RedeemPointHistory history = histories.get(position);
        // Label and unique id are joined with one space.
        holder.withdrawalId.setText(String.format("%s %s", context.getString(R.string.text_id), history.getUniqueId()));
        holder.state.setText(history.getRedeemPointDescription());
        // Only status 1 counts as added; 2 or any other value takes the deduct colour and the
        // minus sign.
        int color = ContextCompat.getColor(context, history.getWalletStatus() == 1
                ? R.color.color_app_wallet_added : R.color.color_app_wallet_deduct);
        // The same colour marks the status icon's background and the amount text.
        holder.statusIcon.setBackgroundColor(color);
        holder.amount.setTextColor(color);
        // The sign is prefixed to the point value as given, for example status 1 with 25 points
        // shows +25, and status 2 with 25 shows -25.
        holder.amount.setText(String.format("%s%s", history.getWalletStatus() == 1 ? "+" : "-",
                history.getAddedRedeemPoint()));
        try {
            // A timestamp that fails to parse is logged, and the date and time views are left
            // unset on that row.
            Date date = ParseContent.getInstance().isoUtcFormat.parse(history.getCreatedAt());
            holder.date.setText(ParseContent.getInstance().longDateFormat.format(date));
            holder.time.setText(ParseContent.getInstance().time12Format.format(date));
        } catch (ParseException e) {
            LogUtils.logError(RedeemHistoryAdapter.class.getName(), e);
        }
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }
}
