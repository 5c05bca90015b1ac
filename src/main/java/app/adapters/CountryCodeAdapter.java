/*
 * Shows country phone codes and names in a recycler list and narrows them by typed text. getFilter
 * builds one filter that copies the list held at that moment; each filtering pass matches against
 * that copy, and publishResults swaps the adapter's list for the result and redraws. getCountries
 * and the row binding read the current list, which after a filter pass is the filtered one, so
 * positions refer to that list.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.Country;

import java.util.ArrayList;

public class CountryCodeAdapter extends RecyclerView.Adapter implements Filterable {
    private ArrayList countries;
    private Filter filter;

    public CountryCodeAdapter(ArrayList countries) {
        // A null list becomes an empty one, so the adapter shows no rows instead of failing in
        // getItemCount.
        this.countries = countries == null ? new ArrayList() : countries;
    }

    public ArrayList getCountries() {
        return countries;
    }

    public void bindCountry(CountryCodeViewHolder holder, int position) {
        holder.countryCode.setText(((Country) this.countries.get(position)).getCountryPhoneCode());
        holder.countryName.setText(((Country) this.countries.get(position)).getCountryName());
    }

    public Filter getFilter() {
        if (this.filter == null) {
            // Created on the first request and reused after that, so the full-list copy is taken
            // from the countries held at that first call.
            this.filter = new CountryFilter(this.countries);
        }

        return this.filter;
    }

    public int getItemCount() {
        return this.countries.size();
    }

    @NonNull
    public CountryCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
        return new CountryCodeViewHolder(view);
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        this.bindCountry((CountryCodeViewHolder) holder, position);
    }

    protected static class CountryCodeViewHolder extends RecyclerView.ViewHolder {
        TextView countryCode;
        TextView countryName;
        View divider;

        public CountryCodeViewHolder(View itemView) {
            super(itemView);
            countryCode = itemView.findViewById(R.id.tvCountryCodeDigit);
            countryName = itemView.findViewById(R.id.tvCountryName);
            divider = itemView.findViewById(R.id.viewDiveCountry);
        }
    }

    private class CountryFilter extends Filter {
        /**
         * The full copy is kept apart from the shown list, so clearing the query can bring every
         * country back after a narrowing pass.
         */
        private final ArrayList allCountries = new ArrayList();

        public CountryFilter(ArrayList countries) {
            synchronized (this) {
                this.allCountries.addAll(countries);
            }

        }

        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString();
            FilterResults results = new FilterResults();
            if (filterString.length() > 0) {
                ArrayList filteredCountries = new ArrayList();
                for (Country country : (ArrayList<Country>) this.allCountries) {
                    // A name passes when it contains the typed text anywhere, ignoring case; for
                    // "land", Finland and Iceland both match.
                    if (country.getCountryName().toUpperCase().startsWith(filterString.toUpperCase()) || country.getCountryName().toUpperCase().contains(filterString.toUpperCase())) {
                        filteredCountries.add(country);
                    }
                }
                results.count = filteredCountries.size();
                results.values = filteredCountries;
            } else {
                synchronized (this) {
                // An empty query hands back the full copy itself, so after publishing, the
                // adapter's list and the filter's copy are the same object.
                results.values = this.allCountries;
                results.count = this.allCountries.size();
                }
            }

            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the list reference rather than its contents, then redraws every row.
            CountryCodeAdapter.this.countries = (ArrayList) results.values;
            CountryCodeAdapter.this.notifyDataSetChanged();
        }
    }
}
