/*
 * Shows the fare lines of an invoice from a list of ParseContent.InvoiceItem. Each row has a
 * title, an optional second line and a price, all taken as ready-made text. A row with an empty
 * second line hides that view.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.parse.ParseContent;

import java.util.List;

/**
 * Invoice fare lines: title, the quantity charged (hidden when empty) and the amount.
 */
public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {
    private final List<ParseContent.InvoiceItem> items;

    public InvoiceAdapter(List<ParseContent.InvoiceItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public InvoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row's layout params come
        // from the RecyclerView while the adapter still returns the detached view.
        return new InvoiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull InvoiceViewHolder holder, int position) {
        ParseContent.InvoiceItem item = items.get(position);
        holder.title.setText(item.title);
        holder.subtitle.setText(item.subtitle);
        // subtitle must not be null, since isEmpty() is called on it. Visibility is set in both
        // directions, because a recycled view may have been hidden by an earlier row.
        holder.subtitle.setVisibility(item.subtitle.isEmpty() ? View.GONE : View.VISIBLE);
        holder.price.setText(item.price);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected static class InvoiceViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView title;
        MyFontTextView subtitle;
        MyFontTextView price;

        InvoiceViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvInvoiceItemTitle);
            subtitle = itemView.findViewById(R.id.tvInvoiceItemSubTitle);
            price = itemView.findViewById(R.id.tvInvoiceItemPrice);
        }
    }
}
