/*
 * Drives the challenge screen from each challenge response it receives. onCreate wires the views
 * and listeners, then hands the starting response to showChallenge. onNewIntent runs
 * HideChallengeRunnable and then hands each later response to showChallenge. showChallenge then
 * ends the screen with the missing fields, ends it with the transaction status, or fills the
 * prompt and the submit button. The package-private static accessors let the separate listener and
 * runnable classes reach the views and state.
 */
package com.solretix.challenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cabe.rider.R;

import java.lang.ref.WeakReference;

/**
 * 3-D Secure challenge screen. Started with a challenge response (extra {@link #EXTRA_AUTH_DATA});
 * a submit broadcasts the entry ({@link #ACTION_SUBMIT}) and keeps the screen busy until the next
 * challenge response arrives the same way (singleTop). It finishes with RESULT_OK and the
 * transaction status once a response says the challenge is complete, or RESULT_CANCELED on cancel
 * or with the missing fields of an incomplete response.
 */
public class NativeChallengeActivity extends Activity {
    public static final String EXTRA_AUTH_DATA = "auth_request_data";
    public static final String EXTRA_MISSING_FIELDS = "missing_fields";
    public static final String EXTRA_TRANS_STATUS = "trans_status";
    public static final String EXTRA_CHALLENGE_ENTRY = "challenge_entry";
    public static final String ACTION_SUBMIT = "com.solretix.challenge.SUBMIT";

    /**
     * Weak, so classes that reach it through getContextReference do not keep a finished activity
     * in memory.
     */
    private WeakReference<Context> contextReference;
    private EditText etChallengeInput;
    private Button btnChallengeSubmit;
    private Button btnChallengeCancel;
    private TextView tvChallengeInfo;
    private TextView tvChallengeWhyLabel;
    private TextView tvChallengeHelpLabel;
    private View tvChallengeWhyInfo;
    private View tvChallengeHelpInfo;
    private View progressChallenge;
    /**
     * Taken from the latest shown response, so listeners read the current UI type through
     * getAcsUiType.
     */
    private String acsUiType;
    /**
     * True only when the latest shown response gave a submit label with visible text; listeners
     * read it through isSubmitEnabled.
     */
    private boolean submitEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_challenge);
        contextReference = new WeakReference<>(this);
        etChallengeInput = findViewById(R.id.etChallengeInput);
        btnChallengeSubmit = findViewById(R.id.btnChallengeSubmit);
        btnChallengeCancel = findViewById(R.id.btnChallengeCancel);
        tvChallengeInfo = findViewById(R.id.tvChallengeInfo);
        tvChallengeWhyLabel = findViewById(R.id.tvChallengeWhyLabel);
        tvChallengeHelpLabel = findViewById(R.id.tvChallengeHelpLabel);
        tvChallengeWhyInfo = findViewById(R.id.tvChallengeWhyInfo);
        tvChallengeHelpInfo = findViewById(R.id.tvChallengeHelpInfo);
        progressChallenge = findViewById(R.id.progressChallenge);
        etChallengeInput.setOnFocusChangeListener(new FocusKeyboardListener(this));
        btnChallengeCancel.setOnClickListener(new CancelClickListener(this));
        tvChallengeWhyLabel.setOnClickListener(new ToggleLayoutClickListener(this));
        tvChallengeHelpLabel.setOnClickListener(new ToggleInfoClickListener(this));
        // The busy state is set up before the broadcast goes out. setPackage limits delivery to
        // receivers in this app's package. The entry is sent exactly as typed, an empty one
        // included.
        btnChallengeSubmit.setOnClickListener(view -> {
            runOnUiThread(new ShowChallengeRunnable(this));
            sendBroadcast(new Intent(ACTION_SUBMIT).setPackage(getPackageName())
                    .putExtra(EXTRA_CHALLENGE_ENTRY, etChallengeInput.getText().toString()));
        });
        showChallenge((AuthRequestData) getIntent().getSerializableExtra(EXTRA_AUTH_DATA));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The busy state set by a submit is undone before the new response is either shown or used
        // to end the screen.
        runOnUiThread(new HideChallengeRunnable(this));
        showChallenge((AuthRequestData) intent.getSerializableExtra(EXTRA_AUTH_DATA));
    }

    private void showChallenge(AuthRequestData data) {
        // Validation runs first, so a response missing required fields ends the screen as
        // cancelled even when it also marks the challenge complete.
        JsonMessage message = ThreeDSMessageBuilder.buildMessage(data);
        if (!message.isValid()) {
            setResult(RESULT_CANCELED, new Intent().putStringArrayListExtra(EXTRA_MISSING_FIELDS, message.keys));
            finish();
        } else if ("Y".equals(data.challengeCompletionInd)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TRANS_STATUS, data.transStatus));
            finish();
        } else {
            acsUiType = data.acsUiType;
            tvChallengeInfo.setText(data.challengeInfoText);
            btnChallengeSubmit.setText(data.submitAuthenticationLabel);
            // A null label, or one of spaces only, leaves the button disabled.
            submitEnabled = ValueUtils.hasText(data.submitAuthenticationLabel);
            btnChallengeSubmit.setEnabled(submitEnabled);
        }
    }

    // Accessors the listeners and runnables of this package call

    static EditText getChallengeInput(NativeChallengeActivity activity) {
        return activity.etChallengeInput;
    }

    static View getWhyInfo(NativeChallengeActivity activity) {
        return activity.tvChallengeWhyInfo;
    }

    /**
     * Cancel returns no data Intent, unlike the incomplete-response path, which returns the names
     * of the missing fields.
     */
    static void cancelChallenge(NativeChallengeActivity activity) {
        activity.setResult(RESULT_CANCELED);
        activity.finish();
    }

    static Button getSubmitButton(NativeChallengeActivity activity) {
        return activity.btnChallengeSubmit;
    }

    static String getAcsUiType(NativeChallengeActivity activity) {
        return activity.acsUiType;
    }

    static Button getCancelButton(NativeChallengeActivity activity) {
        return activity.btnChallengeCancel;
    }

    static WeakReference<Context> getContextReference(NativeChallengeActivity activity) {
        return activity.contextReference;
    }

    static TextView getWhyLabel(NativeChallengeActivity activity) {
        return activity.tvChallengeWhyLabel;
    }

    static View getHelpInfo(NativeChallengeActivity activity) {
        return activity.tvChallengeHelpInfo;
    }

    static View getProgress(NativeChallengeActivity activity) {
        return activity.progressChallenge;
    }

    static TextView getHelpLabel(NativeChallengeActivity activity) {
        return activity.tvChallengeHelpLabel;
    }

    static boolean isSubmitEnabled(NativeChallengeActivity activity) {
        return activity.submitEnabled;
    }
}
