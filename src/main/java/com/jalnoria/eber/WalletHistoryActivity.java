/*
 * Lists the user's wallet transactions and opens WalletDetailActivity for the one tapped. onCreate
 * must find the recycler view first. setupRecyclerView then creates walletHistories and an adapter
 * over it. Only after that does fetchWalletHistory run; its callback appends the server's entries
 * to that same list and notifies the adapter. A tap passes the entry at that position as a
 * parcelable extra under "BUNDLE", the key WalletDetailActivity reads.
 */
package com.jalnoria.eber;

import app.adapters.WalletHistoryAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.WalletHistory;
import com.jalnoria.eber.models.responsemodels.WalletHistoryResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.ServerConfig;
import com.jalnoria.eber.utils.UiUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import listeners.RecyclerClickListener;
import listeners.RecyclerItemTouchListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WalletHistoryActivity extends BaseActivity {

    public static final String TAG = WalletHistoryActivity.class.getName();
    /**
     * Created once in setupRecyclerView and only appended to. The adapter and the tap handler both
     * read this list, so tapped positions index it directly.
     */
    private ArrayList<WalletHistory> walletHistories;
    private WalletHistoryAdapter walletAdapter;
    private RecyclerView walletRecyclerView;

    /**
     * Shows the no-internet dialog while offline and removes it once connectivity returns.
     */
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();  // on back press
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Posts the session token, the user id and a type value of 10 to the wallet history endpoint.
     */
    private void fetchWalletHistory() {
        UiUtils.showProgressDialog(this);

        JSONObject jsonParam = new JSONObject();  //calling wallet history api
        try {
            jsonParam.put("token", preferenceHelper.getSessionToken());
            jsonParam.put("user_id", preferenceHelper.getUserId());
            jsonParam.put("type", 10);

            Retrofit retrofit = ApiHelper.createRetrofit(ServerConfig.baseUrl);
            ApiService apiService = retrofit.create(ApiService.class);
            Call<WalletHistoryResponse> responseCall = apiService
                    .getWalletHistory(ApiHelper.toJsonBody(jsonParam));
            responseCall.enqueue(new Callback<WalletHistoryResponse>() {
                @Override
                public void onResponse(Call<WalletHistoryResponse> call, Response<WalletHistoryResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (parseContent.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            // Appends rather than replaces, so the list reflects every call made;
                            // only onCreate calls this method.
                            walletHistories.addAll(response.body().getWalletHistory());
                            walletAdapter.notifyDataSetChanged();
                        } else {
                            // A request the server rejects shows the message for its error code
                            // and leaves the list unchanged.
                            UiUtils.showErrorCode(response.body().getErrorCode(),
                                    WalletHistoryActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<WalletHistoryResponse> call, Throwable t) {
                    // On a network or parsing failure the throwable is logged and its message
                    // shown in a dialog.
                    LogUtils.logThrowable(WalletHistoryActivity.class.getSimpleName(),t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(WalletHistoryActivity.this,0,
                            t.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }

    private void openWalletDetail(WalletHistory walletHistory) {  //wallet detail activity open
        Intent wallInt = new Intent(this, WalletDetailActivity.class);
        // The key must match the one WalletDetailActivity reads with getParcelable.
        wallInt.putExtra("BUNDLE", walletHistory);
        startActivity(wallInt);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    private void setupRecyclerView() {
        walletHistories = new ArrayList<>();
        walletRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        walletAdapter = new WalletHistoryAdapter(this, walletHistories);
        walletRecyclerView.setAdapter(walletAdapter);

        walletRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this,
                walletRecyclerView, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the touch listener and indexes walletHistories directly.
                openWalletDetail(walletHistories.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onCreate(Bundle bundle) {  // create activity
        super.onCreate(bundle);
        setContentView(R.layout.activity_wallet_history);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_wallet_history));

        walletRecyclerView = findViewById(R.id.rcvWalletData);
        // The list and adapter must exist before the fetch, since the fetch callback appends to
        // them.
        setupRecyclerView();
        fetchWalletHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }
}
