/*
 * Lists saved payment cards, showing each card's last four digits behind a mask and a check icon
 * on the card marked as default. Each row listens for taps on both the card area and the delete
 * icon. onClick tells them apart by view id and passes the row's current position to onSelectCard
 * or onDeleteCard, which a subclass provides. The holder is an inner class so that it can call
 * those adapter methods directly.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.models.datamodels.Card;

import java.util.ArrayList;

public abstract class CardAdapter extends RecyclerView.Adapter {

    private final ArrayList cards;
    private final PaymentActivity activity;

    public CardAdapter(PaymentActivity activity, ArrayList cards) {
        this.cards = cards;
        this.activity = activity;
    }

    public abstract void onDeleteCard(int position);

    public abstract void onSelectCard(int position);

    public void bindCard(CardViewHolder holder, int position) {
        Card card = (Card) cards.get(position);
        String lastFour = card.getLastFour();

        // For example, a card whose last four digits are "4242" shows as "**** 4242".
        holder.cardNumber.setText(String.format("**** %s", lastFour));
        // Made visible on every bind so that each bound row shows its card area.
        holder.cardContainer.setVisibility(View.VISIBLE);
        // Only an isDefault value of exactly 1 shows the icon. A value of 0, or any other value,
        // hides it.
        holder.selectedIcon.setVisibility(card.getIsDefault() != 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the activity as the context rather than the parent's context, and passes
        // false so that RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_payment_card_list, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder) holder, position);
    }

    protected class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView cardNumber;
        LinearLayout cardContainer;
        ImageView deleteButton;
        ImageView selectedIcon;

        public CardViewHolder(View view) {
            super(view);

            cardNumber = view.findViewById(R.id.tvCardNo);
            cardContainer = view.findViewById(R.id.llCreditCard);
            // The holder is the listener for both views, so one onClick handles them both.
            cardContainer.setOnClickListener(this);
            deleteButton = view.findViewById(R.id.ivDelete);
            selectedIcon = view.findViewById(R.id.ivSelected);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ivDelete) {
                // The position is passed on as read. While the row is being removed it can be
                // RecyclerView.NO_POSITION (-1), so implementations should expect that value.
                onDeleteCard(getAbsoluteAdapterPosition());
            } else if (id == R.id.llCreditCard) {
                onSelectCard(getAbsoluteAdapterPosition());
            }
        }
    }

}
