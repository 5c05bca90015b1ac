/*
 * Renders wallet transactions: date and time from the created-at string read as UTC, an ID line, a
 * description picked by comment id, and the signed amount coloured by wallet status. bindWallet
 * does all of it inside one try, so when the date fails to parse the remaining fields for that row
 * are not set and the view keeps what it held before. Rows are created from item_wallet_history
 * and bound through onBindViewHolder's cast.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.WalletHistory;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class WalletHistoryAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList walletHistories;

    public WalletHistoryAdapter(Context context, ArrayList walletHistories) {
        this.walletHistories = walletHistories;
        this.context = context;
    }

    /**
     * Maps the comment id to a description: 1, 2 and 3 are additions by admin, card and referral,
     * 4 is use in a trip, and 8 and 9 are amounts from and to a friend.
     */
    private String getCommentText(int id) {
        // Any other id, such as 0 or 5, returns NA.
        String text = "NA";
        switch (id) {
            case 4:
                text = context.getString(R.string.text_wallet_status_amount_used_in_trip);
                break;
            case 1:
                text = context.getResources()
                        .getString(R.string.text_wallet_status_added_by_admin);
                break;
            case 2:
                text = context.getResources()
                        .getString(R.string.text_wallet_status_added_by_card);
                break;
            case 3:
                text = context.getResources()
                        .getString(R.string.text_wallet_status_added_by_referral);
                break;

            case 8:
                text =
                        context.getResources().getString(R.string.text_wallet_status_amount_send_by_friend);
                break;
            case 9:
                text =
                        context.getResources().getString(R.string.text_wallet_status_amount_send_to_friend);
                break;
            default:
                break;
        }

        return text;
    }

    public void bindWallet(WalletHistoryViewHolder holder, int position) {
        WalletHistory history = (WalletHistory) walletHistories.get(position);
        try {
            // Sets UTC on the shared parser at each bind, which also applies to every other caller
            // of that same formatter instance.
            ParseContent.getInstance().isoUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = ParseContent.getInstance().isoUtcFormat.parse(history.getCreatedAt());

            // Date and time are formatted separately from the one parsed value.
            if (date != null) {
                holder.date.setText(ParseContent.getInstance().longDateFormat.format(date));
                holder.time.setText(ParseContent.getInstance().time12Format.format(date));
            }
            // The ID line is the id label and the unique id joined by a single space.
            holder.withdrawalId.setText(String.format("%s %s",
                    context.getString(R.string.text_id), history.getUniqueId()));
            holder.state.setText(getCommentText(history.getWalletCommentId()));
            // Status 1 is an addition: wallet-added colour, a plus sign and the to-currency code.
            // Status 2 is a deduction: deduct colour, a minus sign and the from-currency code. For
            // example, if priceFormat renders 12.5 as 12.50 and the code is USD, status 1 shows
            // +12.50 USD and status 2 shows -12.50 USD. Any other status leaves the amount and
            // icon as the recycled view had them.
            switch (history.getWalletStatus()) {
                case 1:
                    holder.statusIcon.setBackgroundColor(ResourcesCompat.getColor(context.getResources(),
                            R.color.color_app_wallet_added, null));
                    holder.amount.setTextColor(ResourcesCompat.getColor(context.getResources(),
                            R.color.color_app_wallet_added, null));
                    holder.amount.setText(String.format("+%s %s",
                            ParseContent.getInstance().priceFormat.format(history.getAddedWallet()),
                            history.getToCurrencyCode()));
                    break;
                case 2:
                    holder.statusIcon.setBackgroundColor(ResourcesCompat.getColor(context.getResources(),
                            R.color.color_app_wallet_deduct, null));
                    holder.amount.setTextColor(ResourcesCompat.getColor(context.getResources(),
                            R.color.color_app_wallet_deduct, null));
                    holder.amount.setText(String.format("-%s %s",
                            ParseContent.getInstance().priceFormat.format(history.getAddedWallet()),
                            history.getFromCurrencyCode()));
                    break;
                default:
                    break;
            }
        } catch (ParseException e) {
            LogUtils.logError(WalletHistoryAdapter.class.getName(), e);
        }
    }

    @NonNull
    @Override
    public WalletHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wallet_history, parent, false);
        return new WalletHistoryViewHolder(root);
    }

    @Override
    public int getItemCount() {
        return walletHistories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindWallet((WalletHistoryViewHolder) holder, position);
    }

    protected static class WalletHistoryViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView withdrawalId, date, time;
        MyAppTitleFontTextView state, amount;
        View statusIcon;

        WalletHistoryViewHolder(View itemView) {
            super(itemView);

            withdrawalId = itemView.findViewById(R.id.tvWithdrawalID);
            amount = itemView.findViewById(R.id.tvTransactionAmount);
            date = itemView.findViewById(R.id.tvTransactionDate);
            state = itemView.findViewById(R.id.tvTransactionState);
            time = itemView.findViewById(R.id.tvTransactionTime);
            statusIcon = itemView.findViewById(R.id.ivWalletStatus);
        }
    }

}
