/*
 * Shows the logged-out landing screen and starts loading the country list as soon as it is
 * created. A successful, non-empty reply stores the whole list and its first entry on the shared
 * currentTrip. Sign-in opens LoginActivity with that country, so it does nothing until the reply
 * has arrived. A failed request is logged and its message shown in a dialog.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.CountryDetailResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logged-out landing screen: loads the country list, takes its first country as the current one
 * and opens the login screen with it.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnSignIn).setOnClickListener(this);
        // Started in onCreate so the country is usually known by the time the user taps sign-in.
        fetchCountryList();
    }

    private void fetchCountryList() {
        ApiHelper.getClient().create(ApiService.class).getCountries()
                .enqueue(new Callback<CountryDetailResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<CountryDetailResponse> call,
                                           @NonNull Response<CountryDetailResponse> response) {
                        // Any invalid, unsuccessful or empty reply leaves the current country
                        // unset, and the sign-in button then has no effect.
                        if (parseContent.isResponseValid(response) && response.body().getSuccess()
                                && response.body().getCountry_list() != null
                                && !response.body().getCountry_list().isEmpty()) {
                            currentTrip.setCountryCodes(response.body().getCountry_list());
                            // The first country in the server's list becomes the default; no other
                            // choice is made here.
                            currentTrip.setCurrent_country(response.body().getCountry_list().get(0));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CountryDetailResponse> call,
                                          @NonNull Throwable t) {
                        LogUtils.logThrowable(MainActivity.class.getSimpleName(), t);
                        // The dialog shows the throwable's own message text.
                        UiUtils.showMessageDialog(MainActivity.this, 0, t.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Login needs a country, so the button waits for the country list.
        Country country = currentTrip.getCurrent_country();
        if (view.getId() == R.id.btnSignIn && country != null) {
            Intent intent = new Intent(this, LoginActivity.class);
            // The Country object is passed as an extra, so LoginActivity receives this screen's
            // choice directly.
            intent.putExtra("country", country);
            startActivity(intent);
            // Slides the login screen in from the right.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onNavigationClick() {
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onRequestApproved() {
    }

    @Override
    public void onRequestDeclined() {
    }
}
