/*
 * Lists users attached to a split-payment request with photo, name, phone and either a status
 * label or an amount. Subclasses supply the two click callbacks; the view holder wires its action
 * icon and status label to them once, passing the row's position at click time. The prefix chosen
 * at construction sets the mode for every row: null keeps status mode, while any other value turns
 * the status label into the prefix plus the formatted total and hides the action icon.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.GlideHelper;
import com.jalnoria.eber.utils.MapUrls;

import java.util.ArrayList;

import androidx.appcompat.content.res.AppCompatResources;

public abstract class SplitPaymentRequestAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList requests;
    /**
     * Null selects status display; non-null selects amount display for all rows.
     */
    private final String prefix;

    // constructor ---------------------------------------------------------------------------------

    public SplitPaymentRequestAdapter(Context context, ArrayList requests, String prefix) {
        this.context = context;
        this.requests = requests;
        this.prefix = prefix;
    }

    // methods -------------------------------------------------------------------------------------

    public abstract void onActionClick(int position);

    /**
     * Both callbacks receive the absolute adapter position, which is RecyclerView.NO_POSITION if
     * the row was clicked while no longer bound.
     */
    public abstract void onStatusClick(int position);

    public void bindRequest(SplitPaymentViewHolder holder, int position) {
        SplitPaymentRequest request = (SplitPaymentRequest) requests.get(position);
        // The picture path is appended to the base URL, and the ellipse drawable covers loading
        // and failure.
        GlideHelper.getGlideRequests(context)
                .load(MapUrls.BASE_URL + request.getPicture())
                .placeholder(R.drawable.ellipse)
                .override(200, 200)
                .error(R.drawable.ellipse)
                .into(holder.picture);
        holder.name.setText(String.format("%s %s",
                request.getFirstName(),
                request.getLastName()));
        holder.phone.setText(String.format("%s %s",
                request.getCountryPhoneCode(),
                request.getPhone()));
        // Any status of 0 or more shows the status label with a cross icon; a negative status
        // hides the label and shows an add icon instead.
        if (request.getStatus() >= 0) {
            holder.status.setVisibility(View.VISIBLE);
            holder.action.setImageDrawable(AppCompatResources.getDrawable(context,
                    R.drawable.cross_balck_icon));
        } else {
            holder.status.setVisibility(View.GONE);
            holder.action.setImageDrawable(AppCompatResources.getDrawable(context,
                    R.drawable.add_black_btn));
        }
        // request status (0 -> waiting, 1 -> accepted, 2 -> resend)
        switch (request.getStatus()) {
            case 0:
                holder.status.setText(context.getString(R.string.text_waiting));
                holder.status.setTextColor(ResourcesCompat.getColor(context.getResources(),
                        R.color.color_app_button, null));
                break;
            case 1:
                holder.status.setText(context.getString(R.string.text_accepted));
                holder.status.setTextColor(ResourcesCompat.getColor(context.getResources(),
                        R.color.color_app_wallet_added, null));
                break;
            case 2:
                holder.status.setText(context.getString(R.string.text_resend));
                holder.status.setTextColor(ResourcesCompat.getColor(context.getResources(),
                        R.color.color_app_red, null));
                break;
        }
        // Runs after the status switch so the amount text and black colour override it. With a
        // negative status the label stays hidden even though its text is set. The action icon is
        // not made visible again here, which holds because prefix is fixed per adapter, so every
        // recycled row is in the same mode.
        if (prefix != null) {
            String price = ParseContent.getInstance().priceFormat.format(request.getTotal());
            holder.status.setText(String.format("%s %s", prefix, price));
            holder.status.setTextColor(ResourcesCompat.getColor(context.getResources(),
                    R.color.color_black, null));
            holder.action.setVisibility(View.GONE);
        }
    }

    // inherited methods ---------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindRequest((SplitPaymentViewHolder) holder, position);
    }

    @NonNull
    @Override
    public SplitPaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user, parent, false);
        return new SplitPaymentViewHolder(root);
    }

    // inner classes -------------------------------------------------------------------------------

    protected class SplitPaymentViewHolder extends RecyclerView.ViewHolder {

        ImageView picture;
        ImageView action;
        TextView name;
        TextView phone;
        TextView status;

        public SplitPaymentViewHolder(View itemView) {
            super(itemView);

            this.picture = itemView.findViewById(R.id.ivUserImage);
            this.action = itemView.findViewById(R.id.ivAction);
            this.name = itemView.findViewById(R.id.tvUserName);
            this.phone = itemView.findViewById(R.id.tvPhoneNumber);
            this.status = itemView.findViewById(R.id.tvStatus);

            // Listeners are attached once per holder rather than per bind; as an inner class the
            // holder can call the enclosing adapter's abstract methods.
            this.action.setOnClickListener(this::onActionClicked);
            this.status.setOnClickListener(this::onStatusClicked);
        }

        private void onActionClicked(View v) {
            onActionClick(getAbsoluteAdapterPosition());
        }

        private void onStatusClicked(View v) {
            onStatusClick(getAbsoluteAdapterPosition());
        }
    }
}
