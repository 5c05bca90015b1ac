/*
 * Shows favourite drivers with a photo loaded by Glide, the full name and a remove button that
 * reports the row position through onRemoveClick. Visibility of that button is one adapter-wide
 * flag, and it is applied on each bind, so setRemoveVisible redraws every row. The list is held by
 * reference, so removing a driver is done by the implementer on its own list, followed by a
 * notify.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.FavouriteDriver;
import com.jalnoria.eber.utils.GlideHelper;
import com.jalnoria.eber.utils.MapUrls;

import java.util.ArrayList;

/**
 * Driver rows with photo and name, and a button that reports the row's position; the button is
 * shown unless setRemoveVisible(false) hides it.
 */
public abstract class FavouriteDriverAdapter extends RecyclerView.Adapter<FavouriteDriverAdapter.DriverViewHolder> {
    private final ArrayList<FavouriteDriver> drivers;
    /**
     * Starts true, so the remove button shows until setRemoveVisible(false) is called.
     */
    private boolean removeVisible = true;

    public FavouriteDriverAdapter(ArrayList<FavouriteDriver> drivers) {
        this.drivers = drivers;
    }

    public abstract void onRemoveClick(int position);

    public void setRemoveVisible(boolean removeVisible) {
        this.removeVisible = removeVisible;
        // Visibility is applied only in onBindViewHolder, so every visible row has to rebind to
        // pick up the new flag.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DriverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite_driver, parent, false);
        DriverViewHolder holder = new DriverViewHolder(view);
        // Reads the holder's current position at tap time, so moved or recycled rows report the
        // row they show.
        holder.remove.setOnClickListener(v -> onRemoveClick(holder.getAbsoluteAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DriverViewHolder holder, int position) {
        FavouriteDriver driver = drivers.get(position);
        // Joins the two names with one space; String.format writes a null name as the text null.
        holder.name.setText(String.format("%s %s", driver.getFirstName(), driver.getLastName()));
        // Set on every bind because a recycled view may still carry the other state.
        holder.remove.setVisibility(removeVisible ? View.VISIBLE : View.GONE);
        // The picture field is a path appended to MapUrls.BASE_URL. The placeholder shows while
        // loading, and the image is requested at 200 by 200 pixels. Glide's into() replaces any
        // earlier request on the same recycled ImageView.
        GlideHelper.getGlideRequests(holder.itemView.getContext())
                .load(MapUrls.BASE_URL + driver.getPicture())
                .placeholder(R.drawable.ellipse)
                .override(200, 200)
                .into(holder.photo);
    }

    @Override
    public int getItemCount() {
        return drivers.size();
    }

    protected static class DriverViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        MyFontTextView name;
        ImageView remove;

        DriverViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.ivDriverPhoto);
            name = itemView.findViewById(R.id.tvDriverName);
            remove = itemView.findViewById(R.id.ivRemove);
        }
    }
}
