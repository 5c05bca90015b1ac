/*
 * Builds the navigation drawer rows from two array resources read once in the constructor, titles
 * and icons, matched by position. The row count comes from the titles array, so the icons array
 * needs at least as many entries for every row to find its icon.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.components.MyFontTextView;

public class DrawerMenuAdapter extends RecyclerView.Adapter {
    private final TypedArray titles;
    private final TypedArray icons;

    public DrawerMenuAdapter(MainDrawerActivity activity) {
        // Both arrays are kept for the adapter's lifetime because binding reads from them each
        // time a row is shown.
        titles = activity.getResources().obtainTypedArray(R.array.drawer_menu_item);
        icons = activity.getResources().obtainTypedArray(R.array.drawer_menu_icons);
    }

    @Override
    public int getItemCount() {
        return titles.length();
    }

    @Override
    public long getItemId(int position) {
        // Each row reports id 0, so ids don't distinguish rows.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DrawerViewHolder drawerHolder = (DrawerViewHolder) holder;
        drawerHolder.title.setText(titles.getString(position));
        // An icon entry that is not a resource reference yields the default 0 here.
        drawerHolder.icon.setImageResource(icons.getResourceId(position, 0));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_drawer, parent, false);
        return new DrawerViewHolder(root);
    }

    protected static class DrawerViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView title;
        ImageView icon;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvDrawerItemTitle);
            icon = itemView.findViewById(R.id.ivDrawerItemIcon);
        }

    }
}
