/*
 * Lets the rider search drivers by text and mark any result as a favourite. A search, from either
 * the button or the keyboard search action, posts the trimmed query. It then replaces the contents
 * of favouriteDrivers with the server's providers and shows a no-driver label when the result is
 * empty. The adapter is built over that same list object, so both the search and the add-favourite
 * callbacks edit it in place and then notify the adapter. Leaving through back or the toolbar
 * always returns RESULT_OK, whether or not anything was added.
 */
package com.jalnoria.eber;

import app.adapters.FavouriteDriverAdapter;
import app.booking.FeedbackFragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Screen for searching drivers and adding them as favourites, which drops them from the results
 * list.
 */
public class AddFavouriteDriverActivity extends BaseActivity {

    /**
     * Created once and never reassigned, because the adapter is built around this exact instance;
     * a new list would no longer be the one the adapter shows.
     */
    private final ArrayList favouriteDrivers = new ArrayList<>();
    private FavouriteDriverAdapter favouriteDriverAdapter;
    private TextView noDriverText;
    private EditText searchInput;

    /**
     * position indexes favouriteDrivers at the moment of the tap. The list is changed only after
     * the server succeeds, and the driver tapped is removed then, so a new search while the call
     * is pending does not remove another one.
     */
    private void addFavourite(int position) {
        UiUtils.showProgressDialog(this);
        JSONObject requestParams = new JSONObject();
        FavouriteDriver driver = (FavouriteDriver) favouriteDrivers.get(position);
        try {
            requestParams.put("user_id", preferenceHelper.getUserId());
            requestParams.put("token", preferenceHelper.getSessionToken());
            // provider_id carries the tapped driver's id, and user_id and token identify the
            // rider.
            requestParams.put("provider_id", driver.getId());
            // The adapter's remove button lands here; the driver is added as a favourite.
            Call<IsSuccessResponse> call = ApiHelper.getRetrofit().create(ApiService.class).addFavouriteDriver(ApiHelper.toJsonBody(requestParams));
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    UiUtils.dismissProgressDialog();
                    // An invalid response leaves the list unchanged; the dialog has already been
                    // dismissed above.
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        IsSuccessResponse isSuccessResponse = (IsSuccessResponse) response.body();
                        if (isSuccessResponse.isSuccess()) {
                            // remove(Object) drops the first element equal to driver. If a newer
                            // search has replaced the contents and the driver is no longer there,
                            // the list stays as it is.
                            favouriteDrivers.remove(driver);
                            favouriteDriverAdapter.notifyDataSetChanged();
                            UiUtils.showMessageCode(isSuccessResponse.getMessage(), AddFavouriteDriverActivity.this);

                        } else {
                            UiUtils.showErrorCode(isSuccessResponse.getErrorCode(), AddFavouriteDriverActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(FeedbackFragment.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(AddFavouriteDriverActivity.this, 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("FeedbackFragment", e);
        }
    }

    private void setupRecyclerView() {
        RecyclerView favouriteDriverRecyclerView = findViewById(R.id.rcvFavouriteDriver);
        favouriteDriverRecyclerView.setLayoutManager(new LinearLayoutManager(AddFavouriteDriverActivity.this));
        // The adapter's remove action is rerouted to addFavourite, and setRemoveVisible(true)
        // makes that button appear.
        favouriteDriverAdapter = new FavouriteDriverAdapter(favouriteDrivers) {
            @Override
            public void onRemoveClick(int position) {
                addFavourite(position);
            }

        };
        favouriteDriverAdapter.setRemoveVisible(true);
        favouriteDriverRecyclerView.setAdapter(favouriteDriverAdapter);
    }

    /**
     * Returning true for IME_ACTION_SEARCH consumes the key action. Other actions return false, so
     * the default editor handling still runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Trimming makes "  abc " and "abc" the same query.
            searchDrivers(searchInput.getText().toString().trim());
            return true;
        }

        return false;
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

    /**
     * Shared by the search button and the keyboard action. An empty query is still sent; nothing
     * here checks its length.
     */
    public void searchDrivers(String search) {
        UiUtils.showProgressDialog(this);
        JSONObject requestParams = new JSONObject();

        try {
            requestParams.put("user_id", preferenceHelper.getUserId());
            requestParams.put("token", preferenceHelper.getSessionToken());
            requestParams.put("search_value", search);
            ApiService service = ApiHelper.getRetrofit().create(ApiService.class);
            Call<FavouriteDriverResponse> favouriteDriverResponseCall = service.searchProviders(ApiHelper.toJsonBody(requestParams));
            favouriteDriverResponseCall.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        FavouriteDriverResponse favouriteDriverResponse = (FavouriteDriverResponse) response.body();
                        if (favouriteDriverResponse.isSuccess()) {

                            // Clearing and then adding keeps the list object the adapter holds, so
                            // new results replace old ones instead of piling up.
                            favouriteDrivers.clear();
                            favouriteDrivers.addAll(favouriteDriverResponse.getProviderList());
                            favouriteDriverAdapter.notifyDataSetChanged();
                            // The empty label follows the new size; zero providers shows
                            // tvNoDriver, and one or more hides it.
                            if (favouriteDrivers.isEmpty()) {
                                noDriverText.setVisibility(View.VISIBLE);
                            } else {
                                noDriverText.setVisibility(View.GONE);
                            }
                        } else {
                            UiUtils.showErrorCode(favouriteDriverResponse.getErrorCode(), AddFavouriteDriverActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(FeedbackFragment.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(AddFavouriteDriverActivity.this, 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onRequestDeclined() {

    }

    /**
     * The caller receives RESULT_OK on every exit, including toolbar navigation, which is routed
     * here.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the search button is registered with this listener in onCreate.
        if (view.getId() == R.id.btnSearchDriver) {
            searchDrivers(searchInput.getText().toString().trim());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favourite_driver);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_add_fav_driver));
        // The adapter is created before noDriverText and searchInput are found. This works because
        // no callback that uses them can fire before the user starts a search.
        setupRecyclerView();
        noDriverText = findViewById(R.id.tvNoDriver);
        searchInput = findViewById(R.id.etSearchDriver);
        Button searchButton = findViewById(R.id.btnSearchDriver);
        searchButton.setOnClickListener(this);
        // The keyboard search action goes through onEditorAction, which runs the same search as
        // the button.
        searchInput.setOnEditorActionListener(this::onEditorAction);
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
