/*
 * Feeds an AdapterView with the names of payment gateways. Rows are reused through a small holder
 * stored in each row's tag. getItem returns the gateway's name, not the gateway object.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.models.datamodels.PaymentGateway;

import java.util.ArrayList;

public class PaymentGatewayAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList payments;

    public PaymentGatewayAdapter(Context context, ArrayList payments) {
        this.payments = payments;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public String getItem(int position) {
        return ((PaymentGateway) payments.get(position)).getName();
    }

    @Override
    public int getCount() {
        return payments.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so this adapter's item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        PaymentItemHolder paymentItemHolder;
        // A null view means a new row: it is inflated and its holder is stored in the tag. A
        // recycled view gets its holder back from the tag, so recycled views must have been
        // created by this method.
        if (v == null) {
            v = inflater.inflate(R.layout.item_trip_payment_list, parent, false);
            paymentItemHolder = new PaymentItemHolder();
            paymentItemHolder.name = v.findViewById(R.id.tvPaymentName);
            v.setTag(paymentItemHolder);
        } else {
            paymentItemHolder = (PaymentItemHolder) v.getTag();
        }
        paymentItemHolder.name.setText(((PaymentGateway) payments.get(position)).getName());
        return v;
    }

    private static class PaymentItemHolder {

        MyAppTitleFontTextView name;
    }
}
