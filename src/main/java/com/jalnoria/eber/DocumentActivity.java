/*
 * Shows the documents the server says the user must provide and lets each one be uploaded with a
 * picture, a unique code and an expiry date. onCreate builds the list and fetches it; an empty
 * result marks the documents as uploaded and moves on. Tapping a row opens an upload dialog, where
 * a picture tap runs the permission check, then the camera or gallery, then onActivityResult, a
 * file copy, compression and a preview. Submit validates the dialog and sends a multipart upload
 * that updates the row on success. picUri, selectedImagePath and expiryDateIso are shared by the
 * dialog, the picker callbacks and the upload, and are reset when a dialog opens or an upload
 * returns.
 */
package com.jalnoria.eber;

import app.adapters.DocumentAdapter;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listeners.RecyclerClickListener;
import listeners.RecyclerItemTouchListener;

import com.cabe.rider.R;
import com.jalnoria.eber.components.BigLabelDialog;
import com.jalnoria.eber.components.ChoosePictureDialog;
import com.jalnoria.eber.components.EnableDisableDialog;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Document;
import com.jalnoria.eber.models.responsemodels.DocumentResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.GlideHelper;
import com.jalnoria.eber.utils.ImageCompressTask;
import com.jalnoria.eber.utils.ImageFileHelper;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.MapUrls;
import com.jalnoria.eber.utils.UiUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Field state belongs to whichever upload dialog is open now, because each dialog rebinds the view
 * fields and resets the picture and date fields.
 */
public class DocumentActivity extends BaseActivity {
    public ImageFileHelper imageFileHelper;
    private MyFontButton submitButton;
    private RecyclerView documentList;
    private ArrayList<Document> documents;
    private DocumentAdapter documentAdapter;
    private Dialog uploadDialog;
    private EnableDisableDialog permissionDialog;
    private BigLabelDialog logoutDialog;
    private MyFontEdittextView expiryDateInput;
    private MyFontEdittextView documentNumberInput;
    private ChoosePictureDialog imagePickerDialog;
    /**
     * Set to the camera's output file before capture or to the gallery result. It is saved and
     * restored with the instance state so it survives if the activity is recreated while the
     * camera app is in front.
     */
    private Uri picUri;
    private ImageView documentImage;
    private TextInputLayout documentNumberLayout;
    /**
     * The expiry timestamp sent as expired_date. An empty string means no date is chosen, and
     * submit then refuses documents that need one.
     */
    private String expiryDateIso;
    /**
     * Local path of the chosen picture, first the copied file and then the compressed one. An
     * empty string means no new picture was picked in the current dialog.
     */
    private String selectedImagePath = "";
    private MyAppTitleFontTextView documentTitleView;
    /**
     * Read from the launching intent. It decides whether back returns to the previous screen or
     * offers logout.
     */
    private boolean isClickInsideDrawer;

    /**
     * The date listener does nothing on purpose: the chosen date is read by the replaced positive
     * button in showExpiryDatePicker.
     */
    private static void onDatePicked(DatePicker view, int year, int monthOfYear,
                                     int dayOfMonth) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_Document));
        submitButton = findViewById(R.id.btnSubmitDocument);
        submitButton.setOnClickListener(this);
        imageFileHelper = new ImageFileHelper(this);
        // The list and adapter must exist before loadDocuments, because its callback appends to
        // documents and notifies documentAdapter.
        setupDocumentList();
        loadDocuments();
        if (getIntent() != null) {
            // Bundle.getBoolean returns false for a missing key, so the back button then shows the
            // logout dialog.
            isClickInsideDrawer = getIntent().getExtras().getBoolean(
                    "is_click_inside_drawer");
        }
    }

    private void setupDocumentList() {
        documents = new ArrayList<>();
        documentList = findViewById(R.id.rcvDocumentList);
        documentList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the same list object, so later addAll and field updates only need a
        // notifyDataSetChanged to show.
        documentAdapter = new DocumentAdapter(this, documents);
        documentList.setAdapter(documentAdapter);
        documentList.addOnItemTouchListener(new RecyclerItemTouchListener(
                this, documentList, new RecyclerClickListener() {

            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                // The position indexes straight into documents, which the adapter displays in the
                // same order.
                showUploadDialog(position);
            }
        }));

    }

    /**
     * A null date counts as not expired, and the comparison includes the time of day. For example,
     * today at 23:59:59 is not expired until that moment passes.
     */
    private boolean isExpired(Date date) {
        return date != null && date.before(new Date());
    }

    /**
     * Posts user_id and token as JSON. The progress dialog shown here is dismissed in both the
     * failure and the response callback.
     */
    private void loadDocuments() {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            ApiHelper.getRetrofit().create(ApiService.class)
                    .getDocuments(ApiHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<DocumentResponse>() {
                        @Override
                        public void onFailure(Call<DocumentResponse> call, Throwable t) {
                            LogUtils.logThrowable((DocumentActivity.class
                                    .getSimpleName()), t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(
                                    DocumentActivity.this,
                                    0,
                                    t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                            // When the response is not valid, nothing is added and only the
                            // progress dialog is closed below.
                            if (parseContent.isResponseValid(response)) {
                                if (response.body()
                                        .isSuccess()) {
                                        // Appends to the list; it starts empty because this runs
                                        // once from onCreate.
                                        documents.addAll(response
                                                .body().getDocuments());
                                    // No documents required means the user is done: the uploaded
                                    // flag is stored as 1 and the next screen opens without
                                    // showing the list.
                                    if (documents.size() == 0) {
                                        preferenceHelper
                                        .putIsDocumentUploaded(1);
                                        routeToNextScreen();
                                    } else {
                                        documentAdapter
                                                .notifyDataSetChanged();
                                    }
                                } else {
                                    UiUtils.showErrorCode(
                                            response
                                                .body().getErrorCode(),
                                            DocumentActivity.this);
                                }
                            }
                            // Runs for valid and invalid responses alike, so the progress dialog
                            // never stays up after a reply.
                            UiUtils.dismissProgressDialog();
                        }
                    });
        } catch (JSONException e1) {
            LogUtils.logError("DOCUMENT_ACTIVITY", e1);
        }
    }

    /**
     * grantResults follows the order of the request: index 0 is the camera and index 1 is storage.
     * If both are granted, permissions are checked again, which opens the picture chooser.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            requestImagePermissions();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            handleCameraPermissionDenied();
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            handleStoragePermissionDenied();
        }
    }

    private void handleCameraPermissionDenied() {
        // This returns true after a plain denial and false once the user chose not to be asked
        // again, which sends the user to the settings dialog instead.
        if ((ActivityCompat.shouldShowRequestPermissionRationale(DocumentActivity.this, Manifest.permission.CAMERA))) {
            showCameraPermissionDialog();
        } else {
            // Clearing any open permission dialog first lets the settings dialog pass its own
            // is-showing check and appear.
            dismissPermissionDialog();
            showSettingsPermissionDialog();
        }
    }

    private void handleStoragePermissionDenied() {
        String permission;
        // From Android 13 image reads need READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE, so
        // this must match the permission that was requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if ((ActivityCompat.shouldShowRequestPermissionRationale(DocumentActivity.this, permission))) {
            // Storage denial reuses the camera rationale dialog, whose retry button asks for both
            // permissions again.
            showCameraPermissionDialog();
        } else {
            dismissPermissionDialog();
            showSettingsPermissionDialog();
        }
    }

    private void onUploadDialogCancel(View view) {
        uploadDialog.dismiss();
    }

    private void onPictureClick(View view) {
        requestImagePermissions();
    }

    private void onExpiryClick(View view) {
        showExpiryDatePicker();
    }

    private void showPicturePreview(Uri picUri, String selectedImagePath) {
        // The compressed path is stored and the preview drawn only while the upload dialog is
        // open; otherwise selectedImagePath keeps the copied path set before compression.
        if (!(uploadDialog == null || !uploadDialog.isShowing())) {
            this.selectedImagePath = selectedImagePath;
            // The preview loads the original Uri, not the compressed file, scaled to 200 by 200
            // with the ellipse drawable on error.
            GlideHelper
            .getGlideRequests(this).load(picUri)
            .error(R.drawable.ellipse)
            .override(200,
                    200).into(
                            documentImage);
        }
    }


    /**
     * The camera wrote into picUri through EXTRA_OUTPUT, so that Uri is copied to a local file
     * before compression.
     */
    private void onCameraImageCaptured() {
        selectedImagePath =
                ImageFileHelper.copyUriToFile(
                this, getContentResolver(), picUri)
                .getPath();
        resolveImagePath(picUri);
    }

    private void onGalleryImagePicked(Intent data) {
        // onActivityResult calls this without checking the result code, so a cancelled pick
        // arrives here with null data and is ignored.
        if (data != null) {
            picUri = data.getData();
            selectedImagePath =
                    ImageFileHelper.copyUriToFile(
                        this, getContentResolver(), picUri)
                        .getPath();
            resolveImagePath(picUri);
        }
    }

    /**
     * The calendar still holds today at 23:59:00 from showExpiryDatePicker, so only year, month
     * and day change. Picking 10 March gives 10 March 23:59:00, shown in the display format and
     * also formatted into expiryDateIso.
     */
    private void onExpiryDateSelected(DatePickerDialog picDialog,
            Calendar calendar, DialogInterface d, int x) {
        if (uploadDialog != null) {
            // The positive-button listener runs before the dialog closes, so this check passes on
            // a normal Select press.
            if (picDialog.isShowing()) {
                calendar.set(Calendar.YEAR,
                        picDialog
                                .getDatePicker().getYear());
                calendar.set(Calendar.MONTH,
                        picDialog
                                .getDatePicker().getMonth());
                calendar.set(Calendar.DAY_OF_MONTH,
                        picDialog
                                .getDatePicker().getDayOfMonth());
                expiryDateInput.setText(parseContent.dateFormat
                        .format(calendar.getTime()));
                expiryDateIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        Locale.US).format(calendar.getTime());
            }
        }
    }

    /**
     * Rationale dialog for denied permissions. Retry requests camera and storage again with code
     * 3, in the order handlePermissionResult reads them.
     */
    private void showCameraPermissionDialog() {
        if ((permissionDialog == null || !permissionDialog
                .isShowing())) {
            permissionDialog = new EnableDisableDialog(
                    DocumentActivity.this, getResources()
                    .getString(
                            R.string.msg_reason_for_camera_permission),
                    getString(R.string.text_i_am_sure),
                    getString(R.string.text_re_try)) {
                @Override
                public void onEnableClicked() {
                    ActivityCompat.requestPermissions(
                        DocumentActivity.this,
                        new String[] {
                            Manifest.permission.CAMERA,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                ? Manifest.permission.READ_MEDIA_IMAGES
                                : Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        3);
                    dismissPermissionDialog();
                }

                @Override
                public void onDisableClicked() {
                    dismissPermissionDialog();
                }
            };
            permissionDialog.show();
        }
    }

    /**
     * The calendar built here is handed to onExpiryDateSelected, which keeps its 23:59:00 time and
     * replaces only the date.
     */
    private void showExpiryDatePicker() {
        Calendar getTodayDate = Calendar.getInstance();
        getTodayDate.set(Calendar.HOUR_OF_DAY, 23);
        getTodayDate.set(Calendar.MINUTE, 59);
        getTodayDate.set(Calendar.SECOND, 0);

        int year = getTodayDate.get(Calendar.YEAR);
        int monthOfYear = getTodayDate.get(Calendar.MONTH);
        int dayOfMonth = getTodayDate.get(Calendar.DAY_OF_MONTH);

        // Only forwards to the empty onDatePicked.
        DatePickerDialog.OnDateSetListener datePicker = (view, selectedyear, selectedmonth, selectedday) -> onDatePicked(view, selectedyear, selectedmonth, selectedday);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                datePicker, year, monthOfYear, dayOfMonth);
        // Replacing the positive button makes onExpiryDateSelected the place where the chosen date
        // is read.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.text_select),
                (d, x) -> onExpiryDateSelected(datePickerDialog, getTodayDate, d, x));
        // The minimum is now plus one day, so today and earlier days cannot be picked. Opened at
        // 10:00 on 5 June, the first selectable day is 6 June.
        datePickerDialog.getDatePicker().setMinDate(
                System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS
                );
        datePickerDialog.show();
    }

    private void showUploadDialog(final int documentPosition) {
        // A second tap on a row while a dialog is open is ignored, so the shared fields keep
        // belonging to one document.
        if ((uploadDialog != null && uploadDialog.isShowing())) {
            return;
        }
        final Document document = documents
                .get(documentPosition);
        // The expiry date and the picked picture are cleared so that those of a previously opened
        // document do not carry over.
        expiryDateIso = "";
        selectedImagePath = "";
        picUri = null;
        // A fresh Dialog is built on each open, and the view fields below are rebound to it for
        // the picker callbacks to use.
        uploadDialog = new Dialog(this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(R.layout.dialog_document_upload);
        documentImage = uploadDialog
                .findViewById(R.id.ivDocumentImage);
        documentNumberInput = uploadDialog
                .findViewById(R.id.etDocumentNumber);
        expiryDateInput = uploadDialog
                .findViewById(R.id.etExpireDate);
        documentNumberLayout = uploadDialog
                .findViewById(R.id.tilDocumentNumber);
        documentTitleView = uploadDialog
                .findViewById(R.id.tvDocumentTitle);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Subtracts twice each of five dimensions from the screen width, counting
        // activity_horizontal_margin twice. With a 1080 px screen and each dimension at 16 px, the
        // result is 1080 - 10 × 16 = 920 px.
        int dialogWidth = screenWidth
                - (2 * getResources().getDimensionPixelSize(
                R.dimen.dimen_bill_line))
                - (2 * getResources().getDimensionPixelSize(
                R.dimen.activity_horizontal_margin))
                - (2 * getResources().getDimensionPixelSize(
                R.dimen.dimen_bill_margin_three))
                - (2 * getResources().getDimensionPixelSize(
                R.dimen.dimen_bill_margin_two))
                - (2 * getResources().getDimensionPixelSize(
                R.dimen.activity_horizontal_margin));
        documentTitleView.setMaxWidth(dialogWidth);
        documentTitleView.setText(document.getName());
        MyFontTextView optionView = uploadDialog
                .findViewById(R.id.tvOption);
        // An option value of 1 shows the label; any other value hides it with INVISIBLE, which
        // still keeps its space in the layout.
        if (document.getOption() == 1) {
            optionView.setVisibility(View.VISIBLE);
        } else {
            optionView.setVisibility(View.INVISIBLE);
        }
        // The stored picture path is relative, so it is prefixed with MapUrls.baseUrl, and the
        // uploading drawable covers both loading and failure.
        GlideHelper.getGlideRequests(this)
                .load(
                        MapUrls.baseUrl
                                + document.getDocumentPicture())
                .error(R.drawable.uploading)
                .override(200,
                        200)
                .placeholder(R.drawable.uploading).into(documentImage);

        // For documents that need an expiry date, the stored date is shown in the display format,
        // then re-parsed from that text and stored as an ISO-style value. 86,399,000 ms is one day
        // less one second, so a midnight value moves to 23:59:59 of the same day.
        if (document.isIsExpiredDate()) {
            expiryDateInput.setVisibility(View.VISIBLE);
            try {
                Date date = ParseContent
                        .getInstance().isoLocalFormat
                        .parse(document.getExpiredDate());
                expiryDateInput.setText(ParseContent
                        .getInstance().dateFormat
                        .format(date));
                date = parseContent.dateFormat.parse(expiryDateInput
                        .getText().toString());
                // move to 23:59:59 of the selected day
                date.setTime(date.getTime()
                        + 86399000L);
                expiryDateIso = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        Locale.US).format(date);
            } catch (ParseException e) {
                LogUtils.logError(className, e);
            }

        }
        // The code field is shown and pre-filled only for documents that require a unique code.
        if (document.isIsUniqueCode()) {
            documentNumberLayout
                    .setVisibility(View.VISIBLE);
            documentNumberInput.setText(document
                    .getUniqueCode());
        }
        uploadDialog.findViewById(R.id.btnDialogDocumentSubmit)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stays null when no date is set or it fails to parse, and isExpired
                        // treats null as not expired.
                        Date date = null;
                        if (!TextUtils.isEmpty(expiryDateIso)) {
                            try {
                                date = parseContent.dateFormat
                                        .parse(expiryDateIso);
                            } catch (ParseException e) {
                                LogUtils.logError(className,
                                        e);
                            }
                        }
                        // Checks run in order: a required code, then a required or past expiry
                        // date, then a picture, which may be either a new pick or one already
                        // stored on the server.
                        if (TextUtils
                                .isEmpty(documentNumberInput
                                        .getText().toString()
                                        .trim())
                                && document.isIsUniqueCode()) {
                            UiUtils.showToast(
                                getResources()
                                    .getString(
                                        R.string.msg_plz_enter_document_unique_code),
                                    DocumentActivity.this);
                        } else if ((TextUtils
                                .isEmpty(expiryDateIso) && document
                                .isIsExpiredDate())
                                || isExpired(date)) {
                            UiUtils.showToast(
                                getResources()
                                    .getString(
                                        R.string.msg_plz_enter_document_expire_date),
                                    DocumentActivity.this);
                        } else if (TextUtils
                                .isEmpty(selectedImagePath)
                                && TextUtils.isEmpty(document
                                .getDocumentPicture())) {
                            UiUtils.showToast(
                                getResources()
                                    .getString(
                                        R.string.msg_plz_select_document_image),
                                DocumentActivity.this);
                        } else {
                            // The dialog is closed before uploading; the number field still holds
                            // its text when read on the next line.
                            uploadDialog.dismiss();
                            uploadDocument(expiryDateIso,
                                documentNumberInput
                                    .getText().toString(),
                                document.getId(),
                                documentPosition);
                            // Only the date is cleared here; the picture fields are cleared when a
                            // valid upload response arrives.
                            expiryDateIso = "";
                        }

                    }
                });
        uploadDialog.findViewById(R.id.btnDialogDocumentCancel)
                .setOnClickListener(v -> onUploadDialogCancel(v));
        // Tapping the picture starts the permission check, which leads to the camera or gallery
        // chooser.
        documentImage.setOnClickListener(v -> onPictureClick(v));
        expiryDateInput.setOnClickListener(v -> onExpiryClick(v));
        WindowManager.LayoutParams layoutParams = uploadDialog.getWindow()
                .getAttributes();
        // Full-width window on a transparent background, so the dialog layout draws its own
        // margins and shape.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        uploadDialog.getWindow().setAttributes(layoutParams);
        uploadDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches do not close the dialog; only the cancel and submit
        // buttons do.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
    }

    /**
     * Shown after a permanent denial. Exit closes every activity in the task, while settings opens
     * getAppSettingsIntent with code 3, whose result re-checks permissions in onActivityResult.
     */
    private void showSettingsPermissionDialog() {
        if ((permissionDialog == null || !permissionDialog
                .isShowing())) {
            permissionDialog = new EnableDisableDialog(
                    DocumentActivity.this, getResources()
                    .getString(
                            R.string.msg_permission_notification),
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
                            3);
                }
            };
            permissionDialog.show();
        }
    }

    /**
     * Compression runs on selectedImagePath, and its listener receives the output path together
     * with the original Uri for the preview.
     */
    private void resolveImagePath(Uri pickedImageUri) {
        new ImageCompressTask(this)
                .setListener((path -> showPicturePreview(pickedImageUri, path))).execute(
                selectedImagePath);
    }

    private void launchCamera() {
        Intent intentCapturePictures = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (UiUtils.isNougatOrLater()) {
            picUri = FileProvider
                    .getUriForFile(this, getPackageName(),
                            imageFileHelper.createTimestampedImageFile());
            intentCapturePictures
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentCapturePictures
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            picUri = Uri.fromFile(
                    imageFileHelper.createTimestampedImageFile());
        }
        // The camera writes the full-size picture to picUri, and the result comes back with
        // request code 5.
        intentCapturePictures.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(intentCapturePictures,
                5);
    }

    /**
     * Builds the multipart text parts from the arguments and session values; expired_date is left
     * out when the date string is empty.
     */
    private void uploadDocument(final String expireDate, String uniqueCode,
            String documentId, final int documentPosition) {
        UiUtils.showProgressDialog(this);

        HashMap<String, RequestBody> partMap = new HashMap<>();
        partMap.put("document_id", ApiHelper.toPlainTextBody(documentId));
        partMap.put("token", ApiHelper.toPlainTextBody(preferenceHelper.getSessionToken()));
        partMap.put("user_id", ApiHelper.toPlainTextBody(preferenceHelper.getUserId()));
        partMap.put("unique_code", ApiHelper.toPlainTextBody(uniqueCode));
        if (!TextUtils.isEmpty(expireDate))
            partMap.put("expired_date", ApiHelper.toPlainTextBody(expireDate));
        MultipartBody.Part requestFile = null;
        Call<Document> call;
        // With no picked path and no Uri, the upload is sent with a null file part, relying on a
        // picture the server already holds.
        if (TextUtils.isEmpty(selectedImagePath) && picUri == null) {
            call = ApiHelper.getRetrofit().create(ApiService.class)
                    .uploadDocument(requestFile, partMap);
        } else {
            // A Uri with no path happens when picUri was restored by onRestoreInstanceState, since
            // selectedImagePath is not saved, so the file is copied now.
            if (TextUtils.isEmpty(selectedImagePath)) {
                requestFile = ApiHelper.createFilePart(this,
                        ImageFileHelper.copyUriToFile(this, getContentResolver(), picUri)
                                .getPath(),
                        "pictureData"
                );
            } else {
                requestFile = ApiHelper.createFilePart(this,
                        selectedImagePath,
                        "pictureData"
                );
            }
            call = ApiHelper.getRetrofit().create(ApiService.class)
                    .uploadDocument(requestFile, partMap);
        }

        call.enqueue(new Callback<Document>() {

            @Override
            public void onFailure(Call<Document> call, Throwable t) {
                LogUtils.logThrowable(DocumentActivity.class.getSimpleName(),
                        t);
                UiUtils.dismissProgressDialog();
                UiUtils.showMessageDialog(DocumentActivity.this,
                        0, t.getMessage());
            }

            @Override
            public void onResponse(Call<Document> call,
                    Response<Document> response) {

                if (parseContent.isResponseValid(response)) {
                    // The picture fields are cleared on any valid reply, success or not, so the
                    // next dialog starts without a picture.
                    selectedImagePath = "";
                    picUri = null;
                    if (response.body().isSuccess()) {
                        // The position was captured when the dialog opened. This class never
                        // reorders or removes list entries, so it still points at the same
                        // document.
                        Document document = documents
                                .get(documentPosition);
                        document.setDocumentPicture(response
                                .body().getDocumentPicture());
                        document.setExpiredDate(response.body()
                                .getExpiredDate());
                        document.setUniqueCode(response.body()
                                .getUniqueCode());
                        document.setIsUploaded(response.body()
                                .getIsUploaded());
                        documentAdapter.notifyDataSetChanged();
                        // Stores the server's overall flag, which the submit button checks for the
                        // value 1 before moving on.
                        preferenceHelper.putIsDocumentUploaded(response.body()
                                .getIsDocumentUploaded());
                    } else {
                        UiUtils.showErrorCode(response.body()
                                .getErrorCode(), DocumentActivity.this);
                    }
                }
                UiUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Picks from the shared image collection; the result returns with request code 4.
     */
    private void openGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent,
                4);
    }

    private void dismissPermissionDialog() {
        // Setting the field to null lets the next show call build a new dialog.
        if ((permissionDialog != null && permissionDialog.isShowing())) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Yes closes the dialog and calls logoutUser(false); No only closes it.
     */
    protected void showLogoutDialog() {
        logoutDialog = new BigLabelDialog(this,
                getString(R.string.text_logout),
                getString(R.string.msg_are_you_sure),
                getString(R.string.text_yes),
                getString(R.string.text_no)) {
            @Override
            public void onNoClicked() {
                logoutDialog.dismiss();

            }

            @Override
            public void onYesClicked() {
                logoutDialog.dismiss();
                logoutUser(false);
            }

        };
        logoutDialog.show();

    }

    /**
     * Called again after permissions are granted and after returning from settings, so the picture
     * flow resumes where it stopped.
     */
    protected void requestImagePermissions() {
        int cameraState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        boolean isCameraPermissionGranted = (cameraState == PackageManager.PERMISSION_GRANTED);
        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        boolean isStoragePermissionGranted = (ContextCompat.checkSelfPermission(this,
                permission) ==
            PackageManager.PERMISSION_GRANTED);

        // Only with both permissions is the camera-or-gallery chooser shown.
        if (isCameraPermissionGranted && isStoragePermissionGranted) {
            imagePickerDialog = new ChoosePictureDialog(DocumentActivity.this) {
                @Override
                public void onCameraClicked() {
                    imagePickerDialog.dismiss();
                    launchCamera();
                }

                @Override
                public void onGalleryClicked() {
                    imagePickerDialog.dismiss();
                    openGallery();
                }
            };
            imagePickerDialog.show();
        } else {
            // Both permissions are requested even if one is already granted, camera first and
            // storage second, as handlePermissionResult expects.
            ActivityCompat.requestPermissions(this,
                new String[] {
                    Manifest.permission.CAMERA,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE
                },
                3);
        }
    }

    @Override
    public void onClick(View view) {
        // Leaving the screen is allowed only once the stored uploaded flag is 1.
        if (view.getId() == R.id.btnSubmitDocument) {
            if (preferenceHelper.getIsDocumentUploaded() == 1) {
                routeToNextScreen();
            } else {
                UiUtils.showToast(getResources().getString(
                        R.string.msg_upload_all_document), this);
            }
        }

    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Shows or hides the no-internet dialog as the connection changes.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 returns from app settings and re-checks permissions whatever the result. Code 4
        // is the gallery pick and code 5 the camera capture.
        switch (requestCode) {
            case 3:
                requestImagePermissions();
                break;
            case 4:
                onGalleryImagePicked(data);
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    onCameraImageCaptured();
                } else {
                    // No picture was taken, so the file made for it is not sent.
                    picUri = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the drawer, back behaves normally with a slide animation; otherwise it
        // offers logout, so this screen cannot simply be left.
        if (isClickInsideDrawer) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        } else {
            showLogoutDialog();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this only with a non-null bundle, so the Uri saved before a
        // camera-driven recreation comes back here.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request and connectivity listeners are registered again on every resume.
        setRequestListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // An empty result array comes from an interrupted request and is ignored.
        if ((grantResults.length > 0)) {
            switch (requestCode) {
                case 3:
                    handlePermissionResult(grantResults);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The Uri is stored before the superclass call so it is saved along with the rest of the
        // instance state.
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }


}
