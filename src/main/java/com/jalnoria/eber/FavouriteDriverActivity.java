/*
 * Lists the user's favourite drivers and lets the user remove them or add new ones. onCreate
 * builds the RecyclerView around driverList and then loads it from the server with the stored user
 * id and session token. A successful load replaces the whole list and a successful removal deletes
 * one entry; either way the adapter is notified and the screen shows either the empty-state text
 * or the list. Adding happens in AddFavouriteDriverActivity, which is started for a result, and
 * the list is fetched again only when that screen returns RESULT_OK.
 */
package com.jalnoria.eber;

import app.adapters.FavouriteDriverAdapter;
import app.booking.FeedbackFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.FavouriteDriver;
import com.jalnoria.eber.models.responsemodels.FavouriteDriverResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouriteDriverActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private FavouriteDriverAdapter driverAdapter;
    /**
     * Raw list of the drivers shown. It is handed to the adapter at setup and changed in place by
     * the load and remove callbacks, which then call notifyDataSetChanged. Elements are cast to
     * FavouriteDriver when read.
     */
    private final ArrayList driverList = new ArrayList();
    /**
     * Shown instead of the RecyclerView whenever driverList is empty after a load or a removal.
     */
    private TextView emptyView;

    /**
     * Posts the user id and session token. A successful body clears driverList before adding the
     * providers, so a reload never duplicates entries. An unsuccessful body shows its error code
     * and leaves the current list and visibility unchanged.
     */
    private void loadFavouriteDrivers() {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            ApiService apiService = ApiHelper.getClient().create(ApiService.class);
            apiService.getFavouriteDrivers(ApiHelper.makeRequestBody(jsonObject))
                    .enqueue(new Callback<FavouriteDriverResponse>() {
                        @Override
                        public void onResponse(Call<FavouriteDriverResponse> call,
                                Response<FavouriteDriverResponse> response) {
                            // The dialog is closed before the body is checked, so it closes for
                            // rejected responses too.
                            UiUtils.dismissProgressDialog();
                            if (ParseContent.getInstance().isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    driverList.clear();
                                    driverList.addAll(response.body().getProviderList());
                                    driverAdapter.notifyDataSetChanged();
                                    // For example, a response with zero providers leaves the list
                                    // empty, so the empty text appears and the RecyclerView is
                                    // hidden.
                                    if (driverList.isEmpty()) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    UiUtils.showErrorCode(response.body().getErrorCode(),
                                            FavouriteDriverActivity.this);
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<FavouriteDriverResponse> call, Throwable t) {
                            LogUtils.logThrowable(FeedbackFragment.class.getSimpleName(), t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(FavouriteDriverActivity.this,
                                    Activity.RESULT_CANCELED, t.getMessage());
                        }
                    });

        } catch (JSONException e) {
            LogUtils.logError(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    /**
     * An anonymous adapter subclass sends each row's remove tap, with its position, to
     * removeFavouriteDriver.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.rcvFavouriteDriver);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        driverAdapter = new FavouriteDriverAdapter(driverList) {
            @Override
            public void onRemoveClick(int position) {
                removeFavouriteDriver(position);
            }
        };
        recyclerView.setAdapter(driverAdapter);
    }

    @Override
    public void onConnectivityChanged(boolean isOnline) {
        if (isOnline) {
            dismissNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onRequestApproved() {

    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    /**
     * Reads the provider id at providerPosition when the request is built, and on success removes
     * the entry at that same index. For example, removing position 1 of three drivers leaves two
     * and the list stays visible, while removing the only driver switches to the empty text. The
     * server's message is shown after the view updates.
     */
    public void removeFavouriteDriver(int providerPosition) {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("provider_id", ((FavouriteDriver) driverList.get(providerPosition)).getId());
            ApiService apiService = ApiHelper.getClient().create(ApiService.class);
            apiService.removeFavouriteDriver(ApiHelper.makeRequestBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                Response<IsSuccessResponse> response) {
                            UiUtils.dismissProgressDialog();
                            if (ParseContent.getInstance().isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    // With an int argument the raw list's remove(int) overload is
                                    // chosen, so the entry is removed by index, not by value.
                                    driverList.remove(providerPosition);
                                    driverAdapter.notifyDataSetChanged();
                                    if (driverList.isEmpty()) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }

                                    // A failed request or an unsuccessful body leaves the list as
                                    // it was, so the row stays on screen.
                                    UiUtils.showMessageCode(response.body().getMessage(),
                                            FavouriteDriverActivity.this);

                                } else {
                                    UiUtils.showErrorCode(response.body().getErrorCode(),
                                            FavouriteDriverActivity.this);
                                }

                            }

                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            LogUtils.logThrowable(FeedbackFragment.class.getSimpleName(), t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(FavouriteDriverActivity.this,
                                    Activity.RESULT_CANCELED, t.getMessage());
                        }
                    });

        } catch (JSONException e) {
            LogUtils.logError(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onRequestDeclined() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 31 matches the request code passed to startActivityForResult in onClick. A cancelled add
        // leaves the list untouched and makes no request.
        if (requestCode == 31
                && resultCode == RESULT_OK) {
            loadFavouriteDrivers();
        }
    }

    /**
     * Slides in the reverse direction of the forward transition used to open the add screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddDriver) {
            Intent intent = new Intent(this, AddFavouriteDriverActivity.class);
            startActivityForResult(intent, 31);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_driver);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_favourite_driver));
        emptyView = findViewById(R.id.tvNoFavourite);
        Button btnAddDriver = findViewById(R.id.btnAddDriver);
        btnAddDriver.setOnClickListener(this);
        // The adapter is created before the first load, because the load callback calls
        // notifyDataSetChanged on it.
        setupRecyclerView();
        loadFavouriteDrivers();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume so the listeners point at this screen when it returns to
        // the foreground.
        setRequestListener(this);
        setConnectivityListener(this);
    }


}
