/*
 * Shows vehicle types for the current trip, each with an image, a name and a divider under the
 * name that marks the selected type. Both getItemCount and bindVehicle pick the source list on
 * every call from the activity's current trip: price type 2 reads fancyTypes and any other value
 * reads types, so after the trip's price type changes the adapter needs a refresh to switch lists.
 * An optional price-type filter collapses rows whose own price type isn't 1.
 */
package app.adapters;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.TypeDetails;
import com.jalnoria.eber.utils.GlideHelper;
import com.jalnoria.eber.utils.MapUrls;

import java.util.ArrayList;

public class VehicleTypeAdapter extends RecyclerView.Adapter {

    private final MainDrawerActivity activity;
    private final ArrayList fancyTypes;
    private final ArrayList types;
    /**
     * Off by default, so every row is shown.
     */
    private boolean filterByPriceType;

    public VehicleTypeAdapter(MainDrawerActivity activity,
                              ArrayList types,
                              ArrayList fancyTypes) {
        this.activity = activity;
        this.types = types;
        this.fancyTypes = fancyTypes;
    }

    public void bindVehicle(VehicleTypeViewHolder holder, int position) {
        // Makes the same choice as getItemCount, so positions stay within the list that was
        // counted.
        ArrayList src = activity.currentTrip.getVehiclePriceType() == 2 ? fancyTypes : types;
        TypeDetails typeDetails = ((CityType) src.get(position)).getTypeDetails();
        GlideHelper.getGlideRequests(activity)
                .load(MapUrls.BASE_URL + typeDetails.getTypeImageUrl())
                .placeholder(R.drawable.ellipse)
                .into(holder.vehicleImage);
        holder.typeName.setText(typeDetails.getTypename());
        ViewGroup.LayoutParams divLayoutParams = holder.selectDivider.getLayoutParams();
        // Selected row styling is medium text and a dark theme divider 2 dp high. For price type
        // 2, selection is read from fancyTypes, the list being shown.
        if (activity.currentTrip.getVehiclePriceType() == 2 && ((CityType) fancyTypes.get(position)).isSelected) {
            // setTextAppearance(int) exists from API 23; older versions need the overload that
            // takes a Context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.typeName.setTextAppearance(R.style.TextAppearanceMedium);
            } else {
                holder.typeName.setTextAppearance(activity, R.style.TextAppearanceMedium);
            }
            holder.selectDivider.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(),
                    R.color.color_app_theme_dark, null));
            divLayoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_div_height_2dp);
        } else if (activity.currentTrip.getVehiclePriceType() == 0 ||
                activity.currentTrip.getVehiclePriceType() == 1) {
            if (((CityType) types.get(position)).isSelected) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.typeName.setTextAppearance(R.style.TextAppearanceMedium);
                } else {
                    holder.typeName.setTextAppearance(activity, R.style.TextAppearanceMedium);
                }
                holder.selectDivider.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(),
                        R.color.color_app_theme_dark, null));
                divLayoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_div_height_2dp);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.typeName.setTextAppearance(R.style.TextAppearanceSmall);
                } else {
                    holder.typeName.setTextAppearance(activity, R.style.TextAppearanceSmall);
                }
                holder.selectDivider.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(),
                        R.color.color_app_divider_horizontal, null));
                divLayoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_div_height_1dp);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.typeName.setTextAppearance(R.style.TextAppearanceSmall);
            } else {
                holder.typeName.setTextAppearance(activity, R.style.TextAppearanceSmall);
            }
            holder.selectDivider.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(),
                    R.color.color_app_divider_horizontal, null));
            divLayoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_div_height_1dp);
        }
        // The filter reads from the same list as the rows.
        if (filterByPriceType) {
            // Only rows whose own price type is 1 stay; others are hidden and sized 0 by 0 so they
            // leave no gap.
            if (((CityType) src.get(position)).getVehiclePriceType() == 1) {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.getLayoutParams().width =
                        activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_width);
                holder.itemView.getLayoutParams().height =
                        activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_height);
            } else {
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.getLayoutParams().width = 0;
                holder.itemView.getLayoutParams().height = 0;
            }
        } else {
            // Restores visibility and full size, since a recycled holder may have been collapsed
            // by the filter branch.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.getLayoutParams().width =
                    activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_width);
            holder.itemView.getLayoutParams().height =
                    activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_height);
        }
    }

    @NonNull
    @Override
    public VehicleTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vehicle, parent, false);
        return new VehicleTypeViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindVehicle((VehicleTypeViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Must agree with bindVehicle's list choice, or binding would index into a list of a
        // different length.
        ArrayList src = activity.currentTrip.getVehiclePriceType() == 2 ? fancyTypes : types;
        return src.size();
    }

    /**
     * Only stores the flag; the caller must refresh the adapter for rows to be rebound with it.
     */
    public void setFilterByPriceType(boolean filterByPriceType) {
        this.filterByPriceType = filterByPriceType;
    }

    public static class VehicleTypeViewHolder extends RecyclerView.ViewHolder {
        ImageView vehicleImage;
        MyFontTextView typeName;
        View selectDivider;

        public VehicleTypeViewHolder(View itemView) {
            super(itemView);

            vehicleImage = itemView.findViewById(R.id.ivVehicle);
            typeName = itemView.findViewById(R.id.tvVehicleTypeFancy);
            selectDivider = itemView.findViewById(R.id.viewSelectDiv);
        }
    }
}
