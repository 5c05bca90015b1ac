/*
 * Shows the signed-in user's stored profile and lets the user edit it, change the picture or
 * delete the account. The toolbar icon first switches the screen into edit mode. Its next tap runs
 * validateInputs, then an optional SMS one-time-code check when the phone number changed, then a
 * current-password prompt for accounts without a social id, and finally a multipart profile
 * update. Picking a picture goes from the permission check to a camera-or-gallery chooser, then
 * cropping, then compression. The resulting file path sits in imagePath until the next update
 * uploads it. Deleting the account uses the same password prompt before the delete request, which
 * on success clears the session and opens the main screen. The fields password, imagePath,
 * pictureUri and verifiedPhone carry state between these asynchronous steps and callbacks.
 */
package com.jalnoria.eber;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.cabe.rider.R;
import com.jalnoria.eber.components.BigLabelDialog;
import com.jalnoria.eber.components.ChoosePictureDialog;
import com.jalnoria.eber.components.EnableDisableDialog;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.components.VerifyAccountDialog;
import com.jalnoria.eber.components.VerifyDetailDialog;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.models.validations.Validator;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.GlideHelper;
import com.jalnoria.eber.utils.ImageCompressTask;
import com.jalnoria.eber.utils.ImageFileHelper;
import com.jalnoria.eber.utils.JwtTokenUtil;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;
import com.jalnoria.eber.utils.ValidationUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the user's profile details and profile image and lets the user
 * edit them.
 */

public class ProfileActivity extends BaseActivity {

    /**
     * Reset to null at the start of validateInputs and set by the first check that fails, so an
     * empty value afterwards means every input passed.
     */
    String errorMessage = null;
    /**
     * Starts false (view mode) and the first toolbar tap sets it true. No code in this class sets
     * it back to false; after a successful save the screen closes through onBackPressed.
     */
    private boolean editMode;
    private MyFontEdittextView emailField, firstNameField, lastNameField,
            addressField, zipCodeField, phoneField, newPasswordField, cityField;
    /**
     * Holds the camera output target or the picked gallery image, which is the source for
     * cropping. It is saved under "picUri" so a camera result can still be cropped after the
     * activity is recreated.
     */
    private Uri pictureUri;
    private ImageView profileImageView;
    private LinearLayout passwordLayout;
    private LinearLayout genderSelectLayout;
    private LinearLayout genderLayout;
    private Button changePasswordButton;
    private ImageFileHelper imageFileHelper;
    private EnableDisableDialog permissionDialog;
    private ChoosePictureDialog imageSourceDialog;
    /**
     * The current password typed into the confirmation dialog. It is sent as old_password on
     * update and as password on delete, and stays null for social accounts because they skip the
     * dialog.
     */
    private String password;
    private MyFontTextViewMedium countryCodeText;
    private ArrayList countryCodes;
    private TextInputLayout passwordInputLayout;
    private VerifyAccountDialog passwordConfirmDialog;
    private VerifyDetailDialog otpDialog;
    private MyFontTextView deleteAccountView;
    private BigLabelDialog deleteAccountDialog;
    /**
     * Country code plus phone number (for example "+1" and "5551234" give "+15551234") once the
     * server has accepted an OTP for them. onClick compares against it so the same number is not
     * verified twice; it is cleared to "" on a wrong or rejected code.
     */
    private String verifiedPhone;
    /**
     * Path of the cropped, then compressed, picture. An empty string means no new picture was
     * chosen, and updateProfile then sends no file part.
     */
    private String imagePath = "";


    /**
     * The reference is nulled only when the dialog was still showing; the show methods guard with
     * isShowing, so a stale reference is simply replaced.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Builds a JSON body from the session token, user id, social id and the password from the
     * confirmation dialog, then enqueues the delete call. On success the stored session is
     * cleared, firebaseAuth is signed out and the main screen is opened; a server-side failure
     * shows its error code.
     */
    private void deleteAccountRequest() {
        UiUtils.showProgressDialog(this);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("token", preferenceHelper.getSessionToken());
            jObject.put("user_id", preferenceHelper.getUserId());
            jObject.put("social_id", preferenceHelper.getSocialId());
            jObject.put("password", password);
            ApiHelper.getRetrofit().create(ApiService.class)
                    .deleteAccount(ApiHelper.toJsonBody(jObject)).enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            LogUtils.logThrowable(className, t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(ProfileActivity.this, 0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            UiUtils.dismissProgressDialog();
                            // If ParseContent rejects the response or the body is null, nothing
                            // more happens here beyond closing the progress dialog.
                            if (ParseContent.getInstance().isResponseValid(response) && response.body() != null) {
                                if (response.body().isSuccess()) {
                                    preferenceHelper.clearSessionData();
                                    firebaseAuth.signOut();
                                    openMainScreen();
                                } else {
                                    UiUtils.showErrorCode(response.body().getErrorCode(), ProfileActivity.this);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtils.logError(className, e);
        }
    }

    /**
     * Reads entries 0 and 1 in the order they were requested: camera first, then image read
     * access. When both are granted, requestCameraPermissions re-checks them and opens the source
     * chooser. A camera denial is handled before a storage denial. If the system still allows a
     * rationale, the explain-and-retry dialog is shown. Otherwise the denial is treated as
     * permanent and the user is sent toward app settings.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            requestCameraPermissions();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileActivity.this, Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showSettingsDialog();
            }
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            // Same choice as in the request: READ_MEDIA_IMAGES from API 33 (Tiramisu) upward,
            // READ_EXTERNAL_STORAGE below.
            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? Manifest.permission.READ_MEDIA_IMAGES
                    : Manifest.permission.READ_EXTERNAL_STORAGE;
            if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileActivity.this, permission)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showSettingsDialog();
            }
        }
    }

    /**
     * On RESULT_OK it resolves the cropped image's file path and compresses it in the background.
     * Until the listener fires, imagePath holds the uncompressed crop path; afterwards it holds
     * the compressed file's path. The preview is loaded from the crop URI, not from the compressed
     * file.
     */
    private void handleCropResult(int resultCode, Intent data) {
        final CropImage.ActivityResult result = CropImage.getActivityResult(data);

        if (resultCode == RESULT_OK) {
            imagePath = imageFileHelper.getRealPathFromUri(result.getUri());
            new ImageCompressTask(this).setListener(new ImageCompressTask.ImageCompressListener() {
                @Override
                public void onImageCompressed(String imagePath) {
                    loadProfileImage(result.getUri());
                    // Needs "this." because the listener parameter shadows the field of the same
                    // name.
                    ProfileActivity.this.imagePath = imagePath;
                }
            }).execute(imagePath);
        } else if (resultCode == 204) {
            UiUtils.showToast(result.getError().getMessage(), ProfileActivity.this);
        }
    }

    /**
     * The camera app wrote into the pictureUri chosen in openCamera, so cropping reads from that
     * same URI; this relies on pictureUri surviving recreation through the saved state.
     */
    private void onCameraCaptured() {
        startImageCrop(pictureUri);
    }

    /**
     * A null intent, as from a cancelled pick, leaves pictureUri unchanged and starts no crop.
     */
    private void onGalleryPicked(Intent data) {
        if (data != null) {
            pictureUri = data.getData();
            startImageCrop(pictureUri);
        }
    }

    /**
     * Returns early while a permission dialog is already up so the dialogs do not stack. Retry
     * re-requests both permissions with request code 3, so the answer comes back through
     * onRequestPermissionsResult into handlePermissionResult again.
     */
    private void showCameraPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new EnableDisableDialog(ProfileActivity.this,
                getResources().getString(R.string.msg_reason_for_camera_permission),
                getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onDisableClicked() {
                dismissPermissionDialog();
            }

            @Override
            public void onEnableClicked() {
                String readPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE;
                ActivityCompat.requestPermissions(ProfileActivity.this,
                        new String[]{Manifest.permission.CAMERA, readPermission}, 3);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    /**
     * The isFinishing guard keeps a dialog from being shown on an activity that is closing. "Yes"
     * leads to the password prompt (or straight to the request for social accounts) with the
     * delete flag set.
     */
    private void showDeleteAccountDialog() {
        if (!isFinishing()) {
            if (deleteAccountDialog != null && deleteAccountDialog.isShowing()) {
                return;
            }
            deleteAccountDialog = new BigLabelDialog(ProfileActivity.this,
                    getString(R.string.text_delete_account), getString(R.string.msg_are_you_sure_delete_account),
                    getString(R.string.text_yes), getString(R.string.text_no)) {
                @Override
                public void onNoClicked() {
                    dismissDeleteAccountDialog();
                }

                @Override
                public void onYesClicked() {
                    dismissDeleteAccountDialog();
                    verifyPasswordAndSave(true);
                }
            };
            deleteAccountDialog.show();
        }
    }

    /**
     * Only a code whose trimmed length is exactly 6 is sent; the text is sent as typed, with a
     * freshly created JWT for each attempt. Any other length shows a toast and clears
     * verifiedPhone so the number counts as unverified.
     */
    private void showOtpDialog() {
        if (otpDialog != null && otpDialog.isShowing()) {
            return;
        }
        otpDialog = new VerifyDetailDialog(this, false, true) {

            @Override
            public void onVerifyCancelled() {
                dismiss();
            }

            @Override
            public void onVerify(EditText etEmail, EditText etOtpSms) {
                if (etOtpSms.getText().toString().trim().length() == 6) {
                    try {
                        String token = JwtTokenUtil.createToken();
                        verifyOtp(etOtpSms.getText().toString(), token);
                    } catch (Exception e) {
                        // A failure to create the token is rethrown as an unchecked exception.
                        throw new RuntimeException(e);
                    }

                } else {
                    UiUtils.showToast(ProfileActivity.this.getResources().getString(R.string.msg_otp_wrong), ProfileActivity.this);
                    verifiedPhone = "";
                }
            }
        };
        otpDialog.show();
    }

    /**
     * "Exit" closes every activity in the task through finishAffinity. "Settings" opens the app
     * settings with request code 3, so onActivityResult re-runs requestCameraPermissions when the
     * user returns.
     */
    private void showSettingsDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new EnableDisableDialog(ProfileActivity.this,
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
                startActivityForResult(getAppSettingsIntent(), 3);
            }
        };
        permissionDialog.show();

    }


    /**
     * Only accounts with an empty social id must confirm their current password. Social accounts
     * go straight to the request the flag selects: delete when true, profile update when false. An
     * empty entry keeps the dialog open and shows a toast. A non-empty entry is stored in password
     * before the request reads it.
     */
    private void verifyPasswordAndSave(boolean isDeleteAccount) {
        if (TextUtils.isEmpty(preferenceHelper.getSocialId())) {
            passwordConfirmDialog = new VerifyAccountDialog(this,
                    getResources().getString(R.string.text_verify_account),
                    getResources().getString(R.string.text_yes),
                    getResources().getString(R.string.text_no),
                    getResources().getString(R.string.text_pass_current_hint), false) {
                @Override
                public void onForgotPasswordClicked() {
                    dismiss();
                }

                @Override
                public void onDisablePasswordClicked() {
                    dismiss();
                }

                @Override
                public void onPasswordSubmitted(EditText etPassword) {
                    password = etPassword.getText().toString();
                    if (!TextUtils.isEmpty(password)) {
                        passwordConfirmDialog.dismiss();
                        if (isDeleteAccount) {
                            deleteAccountRequest();
                        } else {
                            updateProfile();
                        }
                    } else {
                        UiUtils.showToast(getString(R.string.msg_enter_password), ProfileActivity.this);
                    }
                }
            };
            passwordConfirmDialog.show();
        } else if (isDeleteAccount) {
            deleteAccountRequest();
        } else {
            updateProfile();
        }
    }

    /**
     * Displays the phone code saved in preferences.
     */
    private void setCountryCode(Country country) {
        countryCodeText.setText(preferenceHelper.getCountryPhoneCode());
    }

    /**
     * Toggles enabled state and touch focus together so disabled fields also cannot take focus.
     * The email field is toggled only for accounts without a social id, so a social login's email
     * stays locked. The new-password field is not switched here; it follows the change-password
     * button instead. Enabling moves focus to the first name.
     */
    private void setFieldsEnabled(boolean flag) {
        firstNameField.setEnabled(flag);
        lastNameField.setEnabled(flag);
        addressField.setEnabled(flag);
        phoneField.setEnabled(flag);
        zipCodeField.setEnabled(flag);
        cityField.setEnabled(flag);
        profileImageView.setClickable(flag);
        countryCodeText.setEnabled(flag);
        if (TextUtils.isEmpty(preferenceHelper.getSocialId())) {
            emailField.setEnabled(flag);
            emailField.setFocusableInTouchMode(flag);
        }
        firstNameField.setFocusableInTouchMode(flag);
        lastNameField.setFocusableInTouchMode(flag);
        addressField.setFocusableInTouchMode(flag);
        phoneField.setFocusableInTouchMode(flag);
        zipCodeField.setFocusableInTouchMode(flag);
        cityField.setFocusableInTouchMode(flag);
        if (flag) {
            firstNameField.requestFocus();
        }
        changePasswordButton.setEnabled(flag);
        passwordInputLayout.setEnabled(flag);
    }

    /**
     * Fills name, email and phone from preferences and loads the saved picture at 200x200 with a
     * placeholder. Address, zip code, city and the country code are not set here.
     */
    private void populateFields() {
        firstNameField.setText(preferenceHelper.getFirstName());
        lastNameField.setText(preferenceHelper.getLastName());
        emailField.setText(preferenceHelper.getEmail());
        phoneField.setText(preferenceHelper.getContact());
        GlideHelper.getGlideRequests(this).load(preferenceHelper.getProfilePic()).dontAnimate()
                .placeholder(R.drawable.ellipse).override(200, 200).into(profileImageView);
    }

    /**
     * Shows the cropped picture from its URI and falls back to the placeholder drawable if loading
     * fails.
     */
    private void loadProfileImage(Uri imagePath) {
        GlideHelper.getGlideRequests(this).load(imagePath).error(R.drawable.ellipse).into(profileImageView);
    }

    /**
     * From Nougat on, a FileProvider content URI is used, with the package name as authority, and
     * read/write grants let the camera app write into it. Older versions pass a plain file URI.
     * Either way the capture is written to pictureUri, and the result returns with request code 5.
     */
    private void openCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (UiUtils.isNougatOrLater()) {
            File photoFile = imageFileHelper.createTimestampedImageFile();
            pictureUri = FileProvider.getUriForFile(
                    this, getApplicationContext().getPackageName(), photoFile);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            pictureUri = Uri.fromFile(imageFileHelper.createTimestampedImageFile().getAbsoluteFile());
        }
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        startActivityForResult(captureIntent, 5);
    }

    /**
     * Social accounts have no password here to change, so the email is locked and the new-password
     * section is hidden.
     */
    private void hidePasswordField() {
        emailField.setEnabled(false);
        passwordLayout.setVisibility(View.GONE);
    }

    /**
     * Sends every field as a plain-text multipart part. old_password is empty for social accounts,
     * and new_password is empty unless the user opened the change-password field. Only the city is
     * trimmed; the other values go as typed.
     */
    private void updateProfile() {
        HashMap<String, RequestBody> profileInfo = new HashMap<>();
        hideKeyboard();
        UiUtils.showProgressDialog(this);
        if (TextUtils.isEmpty(preferenceHelper.getSocialId())) {
            profileInfo.put("old_password", ApiHelper.toPlainTextBody(password));
        } else {
            profileInfo.put("old_password", ApiHelper.toPlainTextBody(""));
        }
        profileInfo.put("first_name", ApiHelper.toPlainTextBody(firstNameField.getText().toString()));
        profileInfo.put("last_name", ApiHelper.toPlainTextBody(lastNameField.getText().toString()));
        profileInfo.put("new_password", ApiHelper.toPlainTextBody(newPasswordField.getText().toString()));
        profileInfo.put("phone", ApiHelper.toPlainTextBody(phoneField.getText().toString()));
        profileInfo.put("user_id", ApiHelper.toPlainTextBody(preferenceHelper.getUserId()));
        profileInfo.put("email", ApiHelper.toPlainTextBody(emailField.getText().toString()));
        profileInfo.put("country_phone_code", ApiHelper.toPlainTextBody(countryCodeText.getText().toString()));
        profileInfo.put("city", ApiHelper.toPlainTextBody(cityField.getText().toString().trim()));
        profileInfo.put("token", ApiHelper.toPlainTextBody(preferenceHelper.getSessionToken()));

        ApiService apiService = ApiHelper.getRetrofit().create(ApiService.class);
        Call<UserDataResponse> userDataResponse = null;
                // The file part named "pictureData" is added only when a new picture was cropped;
                // otherwise the file argument is null.
                if (!TextUtils.isEmpty(imagePath)) {
                    userDataResponse = apiService.updateProfile(ApiHelper.createFilePart(this, imagePath, "pictureData"), profileInfo);
                }else {
                    userDataResponse = apiService.updateProfile(null, profileInfo);
                }
        userDataResponse.enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                LogUtils.logThrowable(ProfileActivity.class.getSimpleName(), t);
                UiUtils.dismissProgressDialog();
                UiUtils.showMessageDialog(ProfileActivity.this, 0, t.getMessage());

            }

            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                UiUtils.dismissProgressDialog();
                // The screen closes only when the response is valid and applyUserDataResponse
                // reports success; otherwise it stays in edit mode with the typed values.
                if (parseContent.isResponseValid(response) && parseContent.applyUserDataResponse(response.body(), false, true)) {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Asks the server to text a code to the current phone field and country code, with type 1 and
     * a JWT passed separately from the body. On success the OTP dialog opens; a server error shows
     * its error code.
     */
    private void sendVerificationOtp(String token) {
        UiUtils.showProgressDialog(this);
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phoneField.getText());
            object.put("country_phone_code", countryCodeText.getText().toString());
            object.put("type", 1);
            ApiService apiService = ApiHelper.getRetrofit().create(ApiService.class);
            Call<VerificationResponse> call = apiService.sendOtp(token, ApiHelper.toJsonBody(object));
            call.enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    LogUtils.logThrowable(ProfileActivity.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(ProfileActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (parseContent.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            showOtpDialog();
                        } else {
                            UiUtils.showErrorCode(response.body().getErrorCode(), ProfileActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("RegisterActivity", e);
        }

    }

    /**
     * Opens the crop screen with guidelines on; its result comes back through onActivityResult to
     * handleCropResult.
     */
    private void startImageCrop(Uri uri) {
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Verifies the typed code against the number now in the fields, with is_register true and type
     * 1. On success it starts the save path (password prompt or direct update), records the
     * verified combination in verifiedPhone and closes the OTP dialog. If the user later cancels
     * the password prompt, the next save skips the OTP step for this number.
     */
    private void verifyOtp(String code, String token) {
        UiUtils.showProgressDialog(this);
        JSONObject object = new JSONObject();
        try {
            object.put("is_register", true);
            object.put("type", 1);
            object.put("country_phone_code", countryCodeText.getText().toString());
            object.put("phone", phoneField.getText().toString());
            object.put("otp_sms", code);
            ApiService apiService = ApiHelper.getRetrofit().create(ApiService.class);
            Call<IsSuccessResponse> call = apiService.verifyOtp(token, ApiHelper.toJsonBody(object));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    LogUtils.logThrowable(className, t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(ProfileActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (parseContent.isResponseValid(response)) {
                        if (response.body() != null && response.body().isSuccess()) {
                            verifyPasswordAndSave(false);
                            verifiedPhone = countryCodeText.getText().toString() + phoneField.getText().toString();
                            dismissOtpDialog();
                        } else {
                            // On a rejected code verifiedPhone is cleared so the next save asks
                            // for a new code.
                            UiUtils.showErrorCode(response.body().getErrorCode(), ProfileActivity.this);
                            verifiedPhone = "";
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(className, e);
        }

    }

    /**
     * Opens the system image picker; its result returns with request code 4.
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 4);
    }

    private void dismissDeleteAccountDialog() {
        if (deleteAccountDialog != null && deleteAccountDialog.isShowing()) {
            deleteAccountDialog.dismiss();
            deleteAccountDialog = null;
        }
    }

    /**
     * Unlike the other dismiss helpers this keeps the reference, which is harmless because
     * showOtpDialog checks isShowing before reusing it.
     */
    private void dismissOtpDialog() {
        if (otpDialog != null && otpDialog.isShowing()) {
            otpDialog.dismiss();
        }
    }

    /**
     * Validates name, new password, phone number and email and shows the first error.
     */
    protected boolean validateInputs() {
        // Checks run in a fixed order and only the first failure is reported, with focus moved to
        // the failing field.
        errorMessage = null;
        // Both validators are computed up front even though each is consulted only in its own
        // branch.
        Validator emailValidator = ValidationUtils.validateEmail(this, emailField.getText().toString().trim());
        Validator passwordValidator = ValidationUtils.validatePassword(this, newPasswordField.getText().toString().trim());

        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {

            errorMessage = getString(R.string.msg_enter_name);
            firstNameField.requestFocus();
            firstNameField.setError(errorMessage);
        } else if (!TextUtils.isEmpty(newPasswordField.getText().toString().trim()) && !passwordValidator.isValid()) {

            // A blank new password passes, because an empty field means the password is not being
            // changed.
            errorMessage = passwordValidator.getErrorMsg();
            newPasswordField.setError(errorMessage);
            newPasswordField.requestFocus();
            // CLEAR tint hides the visibility toggle so it does not overlap the error icon; the
            // text watcher in onCreate restores MULTIPLY on the next edit.
            passwordInputLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.CLEAR);

        } else if (TextUtils.isEmpty(phoneField.getText().toString().trim())) {

            errorMessage = getString(R.string.msg_enter_number);
            phoneField.setError(errorMessage);
            phoneField.requestFocus();
        } else if (UiUtils.isLengthOutOfRange(phoneField.getText().toString(), preferenceHelper.getMinimumPhoneNumberLength(), preferenceHelper.getMaximumPhoneNumberLength())) {

            // The allowed length comes from preferences; for example, with a range of 8 to 10 a
            // five-digit number fails here.
            errorMessage = getString(R.string.msg_enter_valid_number);
            phoneField.requestFocus();
            phoneField.setError(errorMessage);
        } else if ((!TextUtils.isEmpty(emailField.getText().toString().trim()) || preferenceHelper.isEmailRequired())
                && !emailValidator.isValid()) {

            // The email is checked when something was typed or the settings require it, so an
            // empty optional email passes.
            errorMessage = emailValidator.getErrorMsg();
            emailField.requestFocus();
            emailField.setError(errorMessage);
        }
        // True only when no branch set a message.
        return TextUtils.isEmpty(errorMessage);
    }

    /**
     * Opens the camera-or-gallery chooser only when both camera and image-read permission are
     * held. If either is missing, both are requested together with code 3, and
     * handlePermissionResult takes over.
     */
    protected void requestCameraPermissions() {
        int camPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (camPermission == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            imageSourceDialog = new ChoosePictureDialog(ProfileActivity.this) {
                @Override
                public void onCameraClicked() {
                    imageSourceDialog.dismiss();
                    openCamera();
                }

                @Override
                public void onGalleryClicked() {
                    imageSourceDialog.dismiss();
                    openGallery();
                }
            };
            imageSourceDialog.show();
        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, permission}, 3);
        }
    }

    /**
     * Shows or hides the no-internet dialog as connectivity changes.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Listener callbacks that this screen does not act on.
     */
    @Override
    public void onRequestApproved() {
    }

    @Override
    public void onRequestDeclined() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5: camera, 4: gallery, 203: crop, 3: back from app settings
        switch (requestCode) {
            case 5:
                // A cancelled capture is ignored, so no crop starts.
                if (resultCode == RESULT_OK) {
                    onCameraCaptured();
                }
                break;
            case 4:
                // Passed on regardless of resultCode; onGalleryPicked ignores a null intent.
                onGalleryPicked(data);
                break;
            case 203:
                handleCropResult(resultCode, data);
                break;
            case 3:
                // Returning from app settings re-checks the permissions. If granted, the chooser
                // opens; if still missing, they are requested again.
                requestCameraPermissions();
                break;
            default:
                break;
        }
    }

    /**
     * Adds the slide-out animation. It is also the path that closes the screen after a successful
     * save.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivProfileImage) {
            requestCameraPermissions();
        } else if (id == R.id.btnChangePassword) {
            // Cancelling clears the typed new password, so updateProfile then sends an empty
            // new_password.
            if (newPasswordField.isEnabled()) {
                newPasswordField.setEnabled(false);
                changePasswordButton.setText(getResources().getString(R.string.text_change));
                newPasswordField.getText().clear();
            } else {
                newPasswordField.setEnabled(true);
                changePasswordButton.setText(getResources().getString(R.string.text_cancel));
                newPasswordField.requestFocus();
            }
        } else if (id == R.id.ivToolbarIcon) {
            // The toolbar icon is "edit" in view mode and "done" in edit mode; the second role
            // runs validation and the save flow.
            if (editMode) {
                if (validateInputs()) {
                    if (preferenceHelper.isSmsVerificationOn()) {
                        // When SMS verification is on and neither the number nor the country code
                        // changed, no OTP is needed.
                        if (TextUtils.equals(phoneField.getText().toString(), preferenceHelper.getContact()) && TextUtils.equals(countryCodeText.getText().toString(), preferenceHelper.getCountryPhoneCode())) {
                            verifyPasswordAndSave(false);
                        } else {
                            // A changed number already verified in this session is saved without a
                            // new code; otherwise an OTP is sent first.
                            if (TextUtils.equals(verifiedPhone, countryCodeText.getText().toString() + phoneField.getText().toString())) {
                                verifyPasswordAndSave(false);
                            } else {
                                try {
                                    String token = JwtTokenUtil.createToken();
                                    sendVerificationOtp(token);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                    } else {
                        verifyPasswordAndSave(false);
                    }
                }
            } else {
                // The first tap only unlocks the fields and swaps the icon to the done mark.
                setFieldsEnabled(true);
                editMode = true;
                setToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp),
                        this);

            }
        } else if (id == R.id.tvDeleteAccount) {
            showDeleteAccountDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_profile));
        setToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_mode_edit_black_24dp),
                this);
        imageFileHelper = new ImageFileHelper(ProfileActivity.this);
        editMode = false;
        emailField = findViewById(R.id.etProfileEmail);
        firstNameField = findViewById(R.id.etProfileFirstName);
        lastNameField = findViewById(R.id.etProfileLastName);
        addressField = findViewById(R.id.etProfileAddress);
        zipCodeField = findViewById(R.id.etProfileZipCode);
        phoneField = findViewById(R.id.etProfileContactNumber);
        newPasswordField = findViewById(R.id.etNewPassword);
        cityField = findViewById(R.id.etProfileCity);
        countryCodeText = findViewById(R.id.tvProfileCountryCode);
        profileImageView = findViewById(R.id.ivProfileImage);
        passwordLayout = findViewById(R.id.llNewPassword);
        genderSelectLayout = findViewById(R.id.llSelectGender);
        genderLayout = findViewById(R.id.llGender);
        changePasswordButton = findViewById(R.id.btnChangePassword);
        passwordInputLayout = findViewById(R.id.tilPassword);
        changePasswordButton.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        deleteAccountView = findViewById(R.id.tvDeleteAccount);
        deleteAccountView.setOnClickListener(this);
        // The new-password field stays locked and empty until the change-password button opens it.
        newPasswordField.setEnabled(false);
        newPasswordField.getText().clear();

        // Values are filled before the fields are locked, so the profile is shown read-only at
        // first.
        populateFields();
        setFieldsEnabled(false);
        countryCodes = CurrentTrip.getInstance().getCountryCodes();
        setCountryCode(CurrentTrip.getInstance().getCurrent_country());

        // Accounts with a social id cannot change email or password here.
        if (!TextUtils.isEmpty(preferenceHelper.getSocialId())) {
            hidePasswordField();
        }

        // Gender rows are always hidden on this screen.
        genderSelectLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);

        newPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Restores the toggle tint that validateInputs cleared when it showed a password
                // error.
                passwordInputLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);

            }
        });
        // Disabling long-click blocks the paste menu, and number input limits typing to digits.
        phoneField.setLongClickable(false);
        phoneField.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A leading zero wipes the whole field; for example, typing "0" first leaves it
                // empty. The setText call fires this watcher again with empty text, which does not
                // start with "0", so it does not loop.
                if (phoneField.getText().toString().startsWith("0")) {
                    phoneField.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only non-empty results for request code 3 are handled; an empty array is ignored.
        if (grantResults.length > 0) {
            if (requestCode == 3) {
                handlePermissionResult(grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // A restored picture URI means a camera or gallery flow was under way when the activity
        // was recreated, so edit mode is switched back on to let the result be cropped and saved.
        pictureUri = state.getParcelable("picUri");
        if (pictureUri != null) {
            setFieldsEnabled(true);
            editMode = true;
            setToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp),
                    this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestListener(this);
        setConnectivityListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before calling super so it is part of the saved bundle.
        outState.putParcelable("picUri", pictureUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNavigationClick() {
        // The toolbar's navigation button behaves like the back button, including the slide
        // animation.
        onBackPressed();
    }
}
