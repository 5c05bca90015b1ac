package app.adapters;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.models.datamodels.HomeData;

import java.util.List;

/**
 * Drawer list of home items; the Book Now entry can be greyed out through disableBookNow and
 * enableBookNow.
 */
public class DrawerAdapter extends RecyclerView.Adapter {

    List items;
    private final TypedArray titles;
    private final TypedArray icons;
    private boolean bookNowDisabled = false;
    private MainDrawerActivity activity;

    public DrawerAdapter(MainDrawerActivity activity, List items) {
        // Both typed arrays are held for the adapter's life; only titles is read, to find Book Now
        // by position.
        titles = activity.getResources().obtainTypedArray(R.array.trip_item);
        icons = activity.getResources().obtainTypedArray(R.array.trip_icons);
        this.activity = activity; // Store activity reference
        this.items = items;
    }

    /**
     * Check whether the item at [position] is the "Book Now" item
     * AND whether it should be greyed out.
     */
    private boolean isDisabledAt(int position) {
        // The title comes from the resource array, not from the bound item, so the array order
        // must match the item list. It is matched against the Book Now string in the same locale.
        return bookNowDisabled &&
                TextUtils.equals(titles.getString(position), activity.getString(R.string.text_book_now));
    }

    /**
     * Call this to mark "Book Now" as disabled and refresh UI.
     */
    public void disableBookNow() {
        bookNowDisabled = true;
        // A full refresh is used because the Book Now row is found by title, not by a known
        // position.
        notifyDataSetChanged();
    }

    /**
     * Call this to re-enable "Book Now" and refresh UI.
     */
    public void enableBookNow() {
        bookNowDisabled = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trip_type, parent, false);
        return new DrawerViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DrawerViewHolder drawerViewHolder = (DrawerViewHolder) holder;
        drawerViewHolder.title.setText(((HomeData) items.get(position)).getTitle());
        drawerViewHolder.icon.setImageResource(((HomeData) items.get(position)).getDrawable());

        if (isDisabledAt(position)) {
            // The alpha is set on both branches so a recycled row never keeps the dimmed look.
            holder.itemView.setAlpha(0.3f);
        } else {
            holder.itemView.setAlpha(1f);
        }

    }
    
    protected static class DrawerViewHolder extends RecyclerView.ViewHolder {

        MyAppTitleFontTextView title;
        ImageView icon;
        public DrawerViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvDrawerItemTitle);
            icon = view.findViewById(R.id.ivDrawerItemIcon);
        }
    }
}
