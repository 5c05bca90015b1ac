/*
 * Feeds business city records into a list widget, one row per city from item_city_list, showing
 * only the city name. getView inflates a row only when no recycled view is passed in, and keeps
 * its text view in a holder stored as the row's tag so later reuse skips the lookup.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.BusinessCityDetails;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {
    private final ArrayList<BusinessCityDetails> cities;
    private final LayoutInflater inflater;

    public CityListAdapter(Context ct, ArrayList<BusinessCityDetails> list) {
        this.cities = list;
        inflater = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public String getItem(int i) {
        // Returns the city's name rather than the record, so callers of getItem receive a string.
        return cities.get(i).getCityName();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_city_list, parent, false);
            holder = new CityViewHolder();
            holder.cityName = convertView.findViewById(R.id.tvCityName);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        holder.cityName.setText(cities.get(position).getCityName());
        return convertView;
    }

    private static class CityViewHolder {
        MyFontTextView cityName;
    }
}
