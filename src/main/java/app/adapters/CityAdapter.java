/*
 * Shows business cities by name, with a trailing check mark on each city whose selected flag is
 * set, and reports taps through the abstract onCitySelected. The adapter keeps the list reference
 * it was given. The caller therefore changes the flags on that list and notifies the adapter to
 * move the mark.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.BusinessCityDetails;

import java.util.ArrayList;

/**
 * City rows; the selected city carries a check mark and a tap reports the row's position.
 */
public abstract class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
    private final Activity activity;
    private final ArrayList<BusinessCityDetails> cities;

    public CityAdapter(Activity activity, ArrayList<BusinessCityDetails> cities) {
        this.activity = activity;
        this.cities = cities;
    }

    /**
     * position is an index into the list passed to the constructor.
     */
    public abstract void onCitySelected(int position);

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_city_list, parent, false);
        CityViewHolder holder = new CityViewHolder(view);
        // The listener is attached once per holder and reads the position when the tap happens,
        // not when the row binds, so a recycled view reports the row it currently shows.
        view.setOnClickListener(v -> onCitySelected(holder.getAbsoluteAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
        BusinessCityDetails city = cities.get(position);
        holder.cityName.setText(city.getCityName());
        // Arguments are left, top, right and bottom drawable ids; 0 means no drawable, which also
        // clears a check mark left on a recycled view.
        holder.cityName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                city.isSelectedCity() ? R.drawable.ic_done_black_24dp : 0, 0);
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    protected static class CityViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView cityName;

        CityViewHolder(View itemView) {
            super(itemView);
            cityName = itemView.findViewById(R.id.tvCityName);
        }
    }
}
