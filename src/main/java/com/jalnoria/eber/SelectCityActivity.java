/*
 * Lets the user pick a city from a list fetched from the server, then saves the choice and opens
 * the main drawer. onCreate binds the views and calls loadCities with a freshly created token. The
 * response fills the shared cityList, builds the recycler through setupCityList, and preselects
 * the entry whose id matches the city id already stored in preferences. Taps in the recycler go
 * through selectCity, which marks one entry, records selectedCityId and selectedCityName, and
 * enables Continue; Continue then writes both to preferences. The dropdown popup reads the same
 * cityList and writes its pick to preferences at once.
 */
package com.jalnoria.eber;

import app.adapters.CityAdapter;
import app.adapters.CityListAdapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.BusinessCityDetails;
import com.jalnoria.eber.models.responsemodels.BusinessCityResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;
import com.jalnoria.eber.utils.JwtTokenUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectCityActivity extends BaseActivity {

    private Button continueButton;
    private RecyclerView cityRecyclerView;
    /**
     * Raw list of BusinessCityDetails shared by both adapters and the popup; only loadCities fills
     * it, so every read casts the entry.
     */
    private ArrayList cityList;
    private CityAdapter cityAdapter;
    private CityListAdapter cityListAdapter;

    private RelativeLayout citySpinnerLayout;
    private TextView cityNameText;
    /**
     * Empty until a city is chosen; Continue writes this and selectedCityName to preferences as
     * they stand.
     */
    private String selectedCityId = "";
    private String selectedCityName = "";
    /**
     * True only when the launching intent carried the fromActivity extra set to true; it decides
     * whether back returns to the caller or asks to exit.
     */
    private boolean fromActivity;
    private LinearLayoutManager cityLayoutManager;

    /**
     * Requests the city list asynchronously; the progress dialog shown here is dismissed in both
     * the failure and response callbacks.
     */
    private void loadCities(String token) {
        UiUtils.showProgressDialog( this);
        ApiService service = ApiHelper.getClient().create(ApiService.class);
        service.getBusinessCityList(token).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LogUtils.logThrowable(MainDrawerActivity.class.getSimpleName(), t);
                UiUtils.dismissProgressDialog();
                UiUtils.showMessageDialog(SelectCityActivity.this, 0, t.getMessage());
            }

            @Override
            public void onResponse(Call call,  Response response) {
                UiUtils.dismissProgressDialog();
                // Cleared before the response is checked, so an invalid or unsuccessful reply
                // leaves cityList empty rather than holding the previous entries.
                cityList.clear();
                if (ParseContent.getInstance().isResponseValid( response)) {
                    if ((( BusinessCityResponse) response.body()).isSuccess()) {
                        cityList.addAll((( BusinessCityResponse) response.body()).getCityList());
                        // setupCityList must run before selectCity below, because selectCity calls
                        // notifyDataSetChanged on cityAdapter, which is created there.
                        setupCityList();
                        // The stored id is compared case-insensitively and the first match wins;
                        // for example, a stored "abc" matching the id "ABC" at index 2 calls
                        // selectCity(2), which also enables Continue.
                        if (!TextUtils.isEmpty(preferenceHelper.getCityId()) && cityList.size() > 0) {
                            for (int i = 0; i < cityList.size(); i++) {
                                if (preferenceHelper.getCityId().equalsIgnoreCase((( BusinessCityDetails) cityList.get(i)).getId())) {
                                    selectCity(i);
                                    break;
                                }
                            }
                        }
                        Log.e("TAG_CITY_LIST", "=======>>>>>>>" + cityList.size());

                    }
                }
            }
        });

    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        citySpinnerLayout = findViewById(R.id.spCity);
        cityNameText = findViewById(R.id.tvCityName);
        cityRecyclerView = findViewById(R.id.rcvSelectCity);
        continueButton = findViewById(R.id.btnContinue);
        // Created before loadCities runs, so the callback's clear and addAll always have a list to
        // work on.
        cityList = new ArrayList<BusinessCityDetails>();


        citySpinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                int xOffset = 0;

                int yOffset = 0;
                // A new popup is built on each click and anchored directly below the tapped
                // spinner layout with zero offsets.
                createCityPopup().showAsDropDown(view, xOffset, yOffset);

            }
        });
        // A failure while creating the token is rethrown unchecked and propagates out of onCreate.
        try {
            loadCities(JwtTokenUtil.createToken());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Continue starts disabled and half transparent; selectCity is the only place that enables
        // it, and the async callback runs after this point, so a preselection is not undone here.
        continueButton.setEnabled(false);
        continueButton.setAlpha(0.5f);
        continueButton.setOnClickListener(this);
        if (getIntent().hasExtra("fromActivity")) {
            fromActivity = getIntent().getBooleanExtra("fromActivity", false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestListener(this);
        setConnectivityListener(this);

    }


    @Override
    public void onNavigationClick() {

    }

    @Override
    public void onBackPressed() {
        // Back returns normally only when opened from another screen; otherwise the exit dialog is
        // shown.
        if (fromActivity) {
            super.onBackPressed();
        } else {
            showExitDialog(this);
        }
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
    public void onRequestDeclined() {

    }

    @Override
    public void onClick( View view) {
        // Only Continue is handled: the current selection is saved, even if still empty, before
        // the main drawer opens.
        switch (view.getId()) {
            case R.id.btnContinue:
                preferenceHelper.putCityId(selectedCityId);
                preferenceHelper.putCityName(selectedCityName);


                openMainDrawer();
                break;

        }
    }

    /**
     * Builds a fresh layout manager and adapter over cityList each time a load succeeds; the
     * adapter's onCitySelected callback routes taps to selectCity.
     */
    private void setupCityList() {
        cityLayoutManager = new LinearLayoutManager(this);
        cityRecyclerView.setHasFixedSize(true);
        cityRecyclerView.setLayoutManager(cityLayoutManager);
        cityRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        cityAdapter = new CityAdapter(this, cityList) {
            @Override
            public void onCitySelected(int position) {
                selectCity(position);
            }
        };
        cityRecyclerView.setAdapter(cityAdapter);
    }

    @Override
    public void onRequestApproved() {

    }

    /**
     * Clears the flag on every entry before setting it on one, so at most one city is marked;
     * position must be a valid index in cityList.
     */
    private void selectCity(int position) {
        for (int i = 0; i < cityList.size(); i++) {
            (( BusinessCityDetails) cityList.get(i)).setSelectedCity(false);
        }
        (( BusinessCityDetails) cityList.get(position)).setSelectedCity(true);
        selectedCityId = (( BusinessCityDetails) cityList.get(position)).getId();
        selectedCityName = (( BusinessCityDetails) cityList.get(position)).getCityName();
        continueButton.setEnabled(true);
        continueButton.setAlpha(1);
        cityAdapter.notifyDataSetChanged();

    }

    /**
     * Builds the dropdown over cityList; unlike selectCity, a pick here updates the visible city
     * name and closes the popup without touching the recycler's selection flags.
     */
    private PopupWindow createCityPopup() {
        PopupWindow popupWindow = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.popup_dialog_list, null);
        ListView listView = view.findViewById(R.id.rcvCountryCode);
        cityListAdapter = new CityListAdapter(this, cityList);
        listView.setAdapter(cityListAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent,  View view, int position, long id) {
                cityNameText.setText((( BusinessCityDetails) cityList.get(position)).getCityName());

                selectedCityId = (( BusinessCityDetails) cityList.get(position)).getId();
                selectedCityName = (( BusinessCityDetails) cityList.get(position)).getCityName();
                // Unlike the Continue path, this saves the city id and name straight away and does
                // not enable Continue.
                preferenceHelper.putCityId(selectedCityId);
                preferenceHelper.putCityName((( BusinessCityDetails) cityList.get(position)).getCityName());


                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);


        // Matches the spinner layout's width so the dropdown lines up under it; the layout has
        // been measured by the time it can be clicked.
        popupWindow.setWidth(citySpinnerLayout.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(view);

        return popupWindow;
    }
}
