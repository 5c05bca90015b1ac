/*
 * Settings screen holding three sound toggles stored in preferences, a language choice that
 * restarts the app when it changes, and a list of emergency contacts kept in step with the server.
 * onCreate binds the views, restores the toggles, then builds the adapter over emergencyContacts
 * before loadEmergencyContacts fills it. Adding a contact runs from a confirm dialog, through the
 * READ_CONTACTS check using request code 5, to the contact picker using request code 10, whose
 * result is read in onActivityResult and sent by addEmergencyContact. Delete and share-switch taps
 * from the adapter pass a list position to deleteEmergencyContact or updateEmergencyContact. Each
 * request posts a JSON body with the user id and session token and changes the local list only
 * when the server reports success.
 */
package com.jalnoria.eber;

import app.adapters.EmergencyContactAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.BigLabelDialog;
import com.jalnoria.eber.components.EnableDisableDialog;
import com.jalnoria.eber.components.LanguageDialog;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.EmergencyContact;
import com.jalnoria.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.jalnoria.eber.models.responsemodels.EmergencyContactResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
        private SwitchCompat tripStatusSoundSwitch;
        private SwitchCompat driverArrivedSoundSwitch;
        private SwitchCompat pushNotificationSoundSwitch;
        private MyFontTextView versionText;
        private LanguageDialog languageDialog;
        private MyFontTextView languageText;
        private LinearLayout notificationLayout;
        /**
         * Shared by the rationale and denied dialogs; both show methods return early while one is
         * showing, and dismissPermissionDialog clears the reference so the next request builds a
         * new one.
         */
        private EnableDisableDialog permissionDialog;

        private RecyclerView emergencyContactRecyclerView;
        private MyFontButton addContactButton;
        /**
         * Raw list of EmergencyContact created in setupEmergencyContacts and handed to the
         * adapter; its indices are the positions the adapter passes back for delete and share
         * changes.
         */
        private ArrayList emergencyContacts;
        private MyFontTextView maxContactsText;
        private EmergencyContactAdapter emergencyContactAdapter;
        private BigLabelDialog contactAlertDialog;

        @Override
        protected void onCreate( Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_setting);
                initToolbar();
                setToolbarTitle(getResources().getString(R.string.text_settings));
                versionText = findViewById(R.id.tvVersion);

                tripStatusSoundSwitch = findViewById(R.id.switchTripStatusSound);
                driverArrivedSoundSwitch = findViewById(R.id.switchDriverArrivedSound);
                pushNotificationSoundSwitch = findViewById(R.id.switchPushNotificationSound);
                languageText = findViewById(R.id.tvLanguage);
                notificationLayout = findViewById(R.id.llNotification);
                // The notification row is hidden on Android 8.0 and later and shown on older
                // versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationLayout.setVisibility(View.GONE);
                } else {
                        notificationLayout.setVisibility(View.VISIBLE);
                }
                // Listeners are attached before setChecked, so restoring the saved states fires
                // onCheckedChanged and writes the same values back to preferences.
                pushNotificationSoundSwitch.setOnCheckedChangeListener(this);
                driverArrivedSoundSwitch.setOnCheckedChangeListener(this);
                tripStatusSoundSwitch.setOnCheckedChangeListener(this);
                languageText.setOnClickListener(this);
                tripStatusSoundSwitch.setChecked(preferenceHelper.isTripStatusSoundOn());
                driverArrivedSoundSwitch.setChecked(preferenceHelper.isDriverArrivedSoundOn());
                pushNotificationSoundSwitch.setChecked(preferenceHelper.isPushNotificationSoundOn());
                versionText.setText(getAppVersionName());
                addContactButton = findViewById(R.id.btnAddContact);
                maxContactsText = findViewById(R.id.tvMaxContacts);
                addContactButton.setOnClickListener(this);
                findViewById(R.id.llLanguage).setOnClickListener(this);

                // setupEmergencyContacts must come before loadEmergencyContacts, because the load
                // callback adds to emergencyContacts and notifies the adapter, both created there.
                showCurrentLanguage();
                setupEmergencyContacts();
                loadEmergencyContacts();
    }

        @Override
        protected void onResume() {
                super.onResume();
                setRequestListener(this);
                setConnectivityListener(this);
        }

        /**
         * Fetches the stored contacts and appends them to emergencyContacts; it does not clear the
         * list first and is called only from onCreate.
         */
        private void loadEmergencyContacts() {
                UiUtils.showProgressDialog( this);
                JSONObject object = new JSONObject();
                try {
                        object.put("user_id", preferenceHelper.getUserId());
                        object.put("token", preferenceHelper.getSessionToken());
                        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
                        Call call = apiService.getEmergencyContacts(ApiHelper.makeRequestBody(object));
                        call.enqueue(new Callback() {
                                @Override
                                public void onFailure( Call call,  Throwable t) {
                                        LogUtils.logThrowable(SettingActivity.class.getSimpleName(), t);
                                        UiUtils.dismissProgressDialog();
                                        UiUtils.showMessageDialog(SettingActivity.this, 0, t.getMessage());
                                }

                                @Override
                                public void onResponse( Call call,  Response response) {
                                        // On an invalid or unsuccessful reply the list stays as it
                                        // was; the progress dialog is dismissed in every response
                                        // case.
                                        if (parseContent.isResponseValid( response)) {
                                                if (response.body() != null && (( AllEmergencyContactsResponse) response.body()).isSuccess()) {
                                                        emergencyContacts.addAll((( AllEmergencyContactsResponse) response.body()).getEmergencyContactData());
                                                        emergencyContactAdapter.notifyDataSetChanged();
                                                        updateMaxContactsVisibility(emergencyContacts);
                                                }
                                        }
                                        UiUtils.dismissProgressDialog();
                                }
                        });
                } catch (JSONException e) {
                        LogUtils.logError("EmergencyContact", e);
                }
        }

        /**
         * Always sends is_always_share_ride_detail as 1, so new contacts are requested with ride
         * sharing on.
         */
        private void addEmergencyContact(String name, String phone) {
                UiUtils.showProgressDialog( this);
                JSONObject object = new JSONObject();
                try {
                        object.put("user_id", preferenceHelper.getUserId());
                        object.put("phone", phone);
                        object.put("name", name);
                        object.put("token", preferenceHelper.getSessionToken());
                        object.put("is_always_share_ride_detail", 1);
                        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
                        Call call = apiService.addEmergencyContact(ApiHelper.makeRequestBody(object));
                        call.enqueue(new Callback() {
                                @Override
                                public void onFailure( Call call,  Throwable t) {
                                        LogUtils.logThrowable(SettingActivity.class.getSimpleName(), t);
                                        UiUtils.dismissProgressDialog();
                                        UiUtils.showMessageDialog(SettingActivity.this, 0, t.getMessage());
                                }

                                @Override
                                public void onResponse( Call call,  Response response) {
                                        if (parseContent.isResponseValid( response)) {
                                                if ((( EmergencyContactResponse) response.body()).isSuccess()) {
                                                        // Appends the contact object the server returns, so
                                                        // the local entry carries the server id later used
                                                        // for delete and update.
                                                        emergencyContacts.add((( EmergencyContactResponse) response.body()).getEmergencyContactData());
                                                        updateMaxContactsVisibility(emergencyContacts);
                                                        emergencyContactAdapter.notifyDataSetChanged();
                                                } else {
                                                        // A server-side refusal is reported through its
                                                        // error code and the list is left unchanged.
                                                        UiUtils.showErrorCode((( EmergencyContactResponse) response.body()).getErrorCode(), SettingActivity.this);
                                                }
                                        }
                                        UiUtils.dismissProgressDialog();
                                }
                        });
                } catch (JSONException e) {
                        LogUtils.logError("EmergencyContact", e);
                }
        }

        /**
         * Deletes by server id; pos is the list index captured when the delete was tapped and is
         * removed locally only after the server confirms.
         */
        private void deleteEmergencyContact(String emergencyContactDetailId, int pos) {
                UiUtils.showProgressDialog(this);
                JSONObject object = new JSONObject();
                try {
                        object.put("emergency_contact_detail_id", emergencyContactDetailId);
                        object.put("token", preferenceHelper.getSessionToken());
                        object.put("user_id", preferenceHelper.getUserId());
                        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
                        Call call = apiService.deleteEmergencyContact(ApiHelper.makeRequestBody(object));
                        call.enqueue(new Callback() {
                                @Override
                                public void onFailure( Call call,  Throwable t) {
                                        LogUtils.logThrowable(SettingActivity.class.getSimpleName(), t);
                                        UiUtils.dismissProgressDialog();
                                        UiUtils.showMessageDialog(SettingActivity.this, 0, t.getMessage());
                                }

                                @Override
                                public void onResponse( Call call,  Response response) {
                                        UiUtils.dismissProgressDialog();
                                        if (parseContent.isResponseValid( response)) {
                                                if (((IsSuccessResponse) response.body()).isSuccess()) {
                                                        // For example, with three contacts a confirmed
                                                        // delete at position 1 leaves two, and the limit
                                                        // message becomes visible.
                                                        emergencyContacts.remove(pos);
                                                        emergencyContactAdapter.notifyDataSetChanged();
                                                        updateMaxContactsVisibility(emergencyContacts);
                                                }
                                        }
                                }
                        });
                } catch (JSONException e) {
                        LogUtils.logError("EmergencyContact", e);
                }
        }

        /**
         * Sends the full contact with the new sharing flag; on success only that flag, as returned
         * by the server, is copied into the entry at position, and no adapter refresh is
         * requested.
         */
        private void updateEmergencyContact(String name, String phone, String emergencyContactDetailId, int isAlwaysShareRideDetail,int position) {
                UiUtils.showProgressDialog(this);
                JSONObject object = new JSONObject();
                try {
                        object.put("phone", phone);
                        object.put("name", name);
                        object.put("emergency_contact_detail_id", emergencyContactDetailId);
                        object.put("user_id", preferenceHelper.getUserId());
                        object.put("token", preferenceHelper.getSessionToken());
                        object.put("is_always_share_ride_detail", isAlwaysShareRideDetail);

                        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
                        Call call = apiService.updateEmergencyContact(ApiHelper.makeRequestBody(object));
                        call.enqueue(new Callback() {
                                @Override
                                public void onFailure( Call call,  Throwable t) {
                                        LogUtils.logThrowable(SettingActivity.class.getSimpleName(), t);
                                        UiUtils.dismissProgressDialog();
                                        UiUtils.showMessageDialog(SettingActivity.this, 0, t.getMessage());
                                }

                                @Override
                                public void onResponse( Call call,  Response response) {
                                        if (parseContent.isResponseValid( response)) {
                                                if ((( EmergencyContactResponse) response.body()).isSuccess()) {
                                                        ((EmergencyContact) emergencyContacts.get(position)).setIsAlwaysShareRideDetail((( EmergencyContactResponse) response.body()).getEmergencyContactData().getIsAlwaysShareRideDetail());

                                                } else {
                                                        UiUtils.showErrorCode((( EmergencyContactResponse) response.body()).getErrorCode(), SettingActivity.this);

                                                }
                                        }
                                        UiUtils.dismissProgressDialog();
                                }
                        });
                } catch (JSONException e) {
                        LogUtils.logError("EmergencyContact", e);
                }
        }

        /**
         * Wires the adapter's delete and share callbacks to the server requests, always reading
         * the entry from emergencyContacts at the given position.
         */
        private void setupEmergencyContacts() {
                emergencyContacts = new ArrayList<>();
                emergencyContactAdapter = new EmergencyContactAdapter(emergencyContacts) {
                        @Override
                        public void onDeleteClick(final int position) {
                                deleteEmergencyContact(((EmergencyContact) emergencyContacts.get(position)).getId(), position);
                        }

                        @Override
                        public void onShareSwitchChanged(final int position, boolean isChecked) {
                                // The switch state maps to 1 when checked and 0 when not; name,
                                // phone and id are taken unchanged from the current entry, so only
                                // the flag changes.
                                if (isChecked) {
                                        updateEmergencyContact(((EmergencyContact) emergencyContacts.get(position)).getName(), ((EmergencyContact) emergencyContacts.get(position)).getPhone(), ((EmergencyContact) emergencyContacts.get(position)).getId(), 1, position);
                                } else {
                                        updateEmergencyContact(((EmergencyContact) emergencyContacts.get(position)).getName(), ((EmergencyContact) emergencyContacts.get(position)).getPhone(), ((EmergencyContact) emergencyContacts.get(position)).getId(), 0, position);
                                }
                        }
                };
                emergencyContactRecyclerView = findViewById(R.id.rcvEmergencyContact);
                emergencyContactRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                emergencyContactRecyclerView.setAdapter(emergencyContactAdapter);
                emergencyContactRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                emergencyContactRecyclerView.setNestedScrollingEnabled(false);


        }

        @Override
        public void onNavigationClick() {
                onBackPressed();
        }

        @Override
        public void onRequestApproved() {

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

        /**
         * Adds a slide transition after finishing; the toolbar navigation click routes here too.
         */
        @Override
        public void onBackPressed() {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        @Override
        public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                // Each switch persists to its own preference; ids not listed here are ignored.
                switch (buttonView.getId()) {
                        case R.id.switchTripStatusSound:
                                preferenceHelper.putTripStatusSoundOn(isChecked);
                                break;
                        case R.id.switchDriverArrivedSound:
                                preferenceHelper.putDriverArrivedSoundOn(isChecked);
                                break;
                        case R.id.switchPushNotificationSound:
                                preferenceHelper.putPushNotificationSoundOn(isChecked);
                                break;
                }
        }

        @Override
        public void onClick( View view) {
                // Both the language row and its text open the same dialog; the add button starts
                // the contact flow with a confirm dialog.
                switch (view.getId()) {
                        case R.id.llLanguage:
                        case R.id.tvLanguage:
                                showLanguageDialog();
                                break;
                        case R.id.btnAddContact:
                                showContactAlert();
                                break;
                }
        }

        /**
         * language_code and language_name are parallel arrays: the index of the stored code picks
         * the name, so a match at code[2] shows name[2]. With no match, the text keeps its layout
         * value; both arrays are recycled afterwards.
         */
        private void showCurrentLanguage() {
                TypedArray code = getResources().obtainTypedArray(R.array.language_code);
                TypedArray name = getResources().obtainTypedArray(R.array.language_name);
                int codeLength = code.length();
                for (int itemCount = 0; itemCount < codeLength; itemCount++) {
                        if (TextUtils.equals(preferenceHelper.getLanguageCode(), code.getString(itemCount))) {
                                languageText.setText(name.getString(itemCount));
                                break;
                        }
                }
                code.recycle();
                name.recycle();
        }

        /**
         * Confirm dialog shown before any permission prompt; only OK continues to the permission
         * check and picker.
         */
        private void showContactAlert() {
                contactAlertDialog = new BigLabelDialog(this, getString(R.string.text_alert),
                    getString(R.string.msg_alert_contact_list),
                        getString(R.string.text_ok), getString(R.string.text_cancel)) {
                        @Override
                        public void onNoClicked() {
                                contactAlertDialog.dismiss();

                        }

                        @Override
                        public void onYesClicked() {
                                contactAlertDialog.dismiss();
                                checkContactPermissionAndPick();
                        }
                };
                contactAlertDialog.show();
        }

        /**
         * Request code 5 is used both for the permission request and for returning from app
         * settings, so either path comes back here. The picker opens only with fewer than five
         * contacts: four opens it, five shows the limit toast.
         */
        private void checkContactPermissionAndPick() {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                              5);
                } else {
                        // Permission has already been granted
                        if (emergencyContacts != null && emergencyContacts.size() < 5) {
                                openContactPicker();
                        } else {
                                UiUtils.showToast(getString(R.string.msg_add_max_5_contact), this);

                        }
                }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Request code 5 passes whatever the result code, so returning from app settings
                // always re-checks permission; a picker result (10) needs RESULT_OK, so a
                // cancelled pick does nothing.
                if (resultCode == Activity.RESULT_OK || requestCode == 5) {
                        switch (requestCode) {
                                case 5:
                                        checkContactPermissionAndPick();
                                        break;
                                case 10:
                                        // Queries the picked contact's uri; a null cursor ends
                                        // handling without a request.
                                        Uri uri = data.getData();
                                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                                        if (cursor == null) {
                                                break;
                                        }
                                        if (cursor.getCount() > 0) {
                                                // Each returned row with a phone number sends its
                                                // own add request; a row without one shows a toast
                                                // instead.
                                                while (cursor.moveToNext()) {
                                                        String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                                        int hasPhone = Integer.parseInt(cursor.getString(cursor.getColumnIndex(
                                                                ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                                                        if (hasPhone > 0) {
                                                                // Reads the number column from the same row of the
                                                                // picked result.
                                                                String contactNumber = cursor.getString(cursor.getColumnIndex(
                                                                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                                                                // Removes dashes and spaces, so "555-123 4567"
                                                                // becomes "5551234567" before it is sent.
                                                                for (int i = 0; i < contactNumber.length(); i++) {
                                                                        contactNumber = contactNumber.replace("-", "");
                                                                        contactNumber = contactNumber.replace(" ", "");
                                                                }
                                                                addEmergencyContact(contactName, contactNumber);
                                                        } else {
                                                                UiUtils.showToast(getResources().getString(R.string.msg_selected_contact_is_empty), this);

                                                        }
                                                }
                                        }
                                        // Closed after all rows are read; the null-cursor path
                                        // above never opens one.
                                        cursor.close();
                                        break;
                        }
                }

        }

        /**
         * Picker limited to phone entries; request code 10 matches the case handled in
         * onActivityResult.
         */
        private void openContactPicker() {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 10);
        }

        @Override
        public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions,  int[] grantResults) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                // Handles only the contacts request (code 5), and skips an empty result array,
                // which comes from a cancelled request.
                if (grantResults.length > 0 && requestCode == 5) {
                        handlePermissionResult(grantResults);
                }
        }

        private void handlePermissionResult(int[] grantResults) {
                // Only the first result is read, since a single permission is requested.
                switch (grantResults[0]) {
                        case PackageManager.PERMISSION_GRANTED:
                                // Checked again so that the five-contact limit applies here too.
                                checkContactPermissionAndPick();
                                break;

                        case PackageManager.PERMISSION_DENIED:
                                // When a rationale should be shown the user gets an explanation
                                // with a retry; otherwise further prompts are not expected to
                                // appear, so the dialog offers the app settings instead.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                        Manifest.permission.READ_CONTACTS)) {
                                        showPermissionRationale();
                                } else {
                                        showPermissionDeniedDialog();
                                }
                                break;
                }
        }

        /**
         * Retry requests the permission again with code 5; the other button closes the dialog and
         * opens the main drawer.
         */
        private void showPermissionRationale() {
                if (permissionDialog != null && permissionDialog.isShowing())
                        return;
                permissionDialog = new EnableDisableDialog(this, getResources().getString(R.string.msg_reason_for_permission_contacts),
                    getString(R.string.text_i_am_sure),
                        getString(R.string.text_re_try)) {
                        @Override
                        public void onDisableClicked() {
                                dismissPermissionDialog();
                                openMainDrawer();
                        }

                        @Override
                        public void onEnableClicked() {
                                ActivityCompat.requestPermissions(SettingActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS},
                                      5);
                                // The request is issued before dismissing, so the system prompt
                                // follows once the dialog closes.
                                dismissPermissionDialog();
                        }
                };
                permissionDialog.show();
        }

        /**
         * Exit finishes every activity in the task; Settings opens the app settings with code 5,
         * so onActivityResult re-checks permission on return.
         */
        private void showPermissionDeniedDialog() {
                if (permissionDialog != null && permissionDialog.isShowing())
                        return;
                permissionDialog = new EnableDisableDialog(this,
                    getResources().getString(R.string.msg_permission_notification),
                        getResources().getString(R.string.text_exit_caps),
                        getResources().getString(R.string.text_settings)) {
                        @Override
                        public void onDisableClicked() {
                                dismissPermissionDialog();
                                finishAffinity();
                        }

                        @Override
                        public void onEnableClicked() {
                                dismissPermissionDialog();
                                startActivityForResult(getAppSettingsIntent(),
                                        5);
                        }
                };
                permissionDialog.show();
        }

        /**
         * Clears the reference so the next rationale or denied dialog is built fresh.
         */
        private void dismissPermissionDialog() {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                }
        }

        /**
         * Only one language dialog shows at a time; choosing the current language just updates the
         * label and closes it.
         */
        private void showLanguageDialog() {
                if (languageDialog != null && languageDialog.isShowing()) {
                        return;
                }
                languageDialog = new LanguageDialog(this) {
                        @Override
                        public void onLanguageSelected(String languageName, String languageCode) {
                                languageText.setText(languageName);
                                // A different code is stored, then the task is finished and the
                                // splash screen opened, restarting the app under the new language.
                                if (!TextUtils.equals(preferenceHelper.getLanguageCode(), languageCode)) {
                                        preferenceHelper.putLanguageCode(languageCode);
                                        finishAffinity();
                                        openSplashScreen();
                                }
                                dismiss();
                        }
                };
                languageDialog.show();

        }

        /**
         * Hides the limit message once five contacts exist.
         */
        private void updateMaxContactsVisibility( ArrayList emergencyContacts) {
                // The threshold of five matches the limit checked in
                // checkContactPermissionAndPick; below it the message is visible again.
                if (emergencyContacts.size() >= 5) {
                        maxContactsText.setVisibility(View.GONE);
                } else {
                        maxContactsText.setVisibility(View.VISIBLE);
                }

        }
}
