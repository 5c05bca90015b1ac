/*
 * Lets a newly signed-in user submit a referral code or skip the step, and sends one
 * apply-referral request either way, with is_skip telling the two apart. onCreate moves the
 * session token out of preferences into a field, and onSaveInstanceState keeps it across
 * recreation. On a successful response the token is written back along with the referral status,
 * and the screen moves on. A response with a false success flag shows the invalid-referral warning
 * and keeps the user here. Submit needs a non-empty code; skip needs no input.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralEnterActivity extends BaseActivity {

  /**
   * Session token held only in memory while this step is open; it goes back into preferences only
   * after a successful response, and is kept in instance state under "token".
   */
  private String token;
  private MyFontEdittextView referralCodeField;
  private MyFontButton skipButton, submitButton;

  private LinearLayout invalidReferralLayout;

  /**
   * isSkip is 1 from the skip button and 0 from submit, and it is sent unchanged as is_skip; both
   * callbacks dismiss the progress dialog shown here.
   */
  private void sendReferralRequest(int isSkip) {
    UiUtils.showProgressDialog(this);
    JSONObject requestParam = new JSONObject();
    try {
      requestParam.put("user_id", preferenceHelper.getUserId());
      requestParam.put("token", token);
      // when skipping, the stored referral code is sent instead of the entered one
      if (isSkip == 1) {
        requestParam.put("referral_code", preferenceHelper.getReferralCode());
      } else {
        requestParam.put("referral_code", referralCodeField.getText().toString());
      }
      requestParam.put("is_skip", isSkip);

      Call<IsSuccessResponse> referralResponseCall;
      ApiService apiService = ApiHelper.getClient().create(ApiService.class);

      referralResponseCall = apiService.applyReferralCode(ApiHelper.toJsonBody(requestParam));

      referralResponseCall.enqueue(new Callback<IsSuccessResponse>() {
        @Override
        public void onResponse(@NonNull Call<IsSuccessResponse> call,
                               @NonNull Response<IsSuccessResponse> response) {
          UiUtils.dismissProgressDialog();
          // A response that fails isResponseValid leaves the screen unchanged and the token is not
          // restored.
          if (parseContent.isResponseValid(response)) {
            if (response.body().isSuccess()) {
              // Putting the token back before routing means the next screen finds a stored session
              // again.
              preferenceHelper.putSessionToken(token);
              preferenceHelper.putReferralStatus(response.body().getIsReferral());
              UiUtils.showMessageCode(response.body().getMessage(), ReferralEnterActivity.this);
              routeToNextScreen();
            } else {
              // A false success flag counts as a rejected code: the entered text stays in the
              // field so it can be edited and resubmitted.
              showInvalidReferral(true);
            }
          }
        }

        @Override
        public void onFailure(@NonNull Call<IsSuccessResponse> call, @NonNull Throwable t) {
          LogUtils.logThrowable(ReferralEnterActivity.class.getSimpleName(), t);
          UiUtils.dismissProgressDialog();
          UiUtils.showMessageDialog(ReferralEnterActivity.this, 0, t.getMessage());
        }
      });
    } catch (JSONException e) {
      LogUtils.logError("ReferralEnterActivity", e);
    }
  }

  private void showInvalidReferral(boolean isInvalid) {
    if (isInvalid) {
      invalidReferralLayout.setVisibility(View.VISIBLE);
    } else {
      invalidReferralLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Only emptiness is checked here, so any non-empty text is sent and the server decides whether
   * the code is accepted.
   */
  protected boolean isReferralCodeValid() {
    String errorMsg;
    if (TextUtils.isEmpty(referralCodeField.getText().toString())) {
      errorMsg = getString(R.string.error_referral);
      referralCodeField.requestFocus();
      referralCodeField.setError(errorMsg);
      return false;
    }
    return true;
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

  @Override
  public void onBackPressed() {
    // Back does not leave directly: the exit dialog decides, which keeps the user from falling
    // back to a screen while no session token is stored.
    showExitDialog(this);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.btnReferralSubmit) {
      if (isReferralCodeValid()) {
        sendReferralRequest(0);
      }
    } else if (id == R.id.btnReferralSkip) {
      sendReferralRequest(1);
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_referral_enter);
    invalidReferralLayout = findViewById(R.id.llInvalidReferral);
    referralCodeField = findViewById(R.id.etReferralCode);
    skipButton = findViewById(R.id.btnReferralSkip);
    submitButton = findViewById(R.id.btnReferralSubmit);
    skipButton.setOnClickListener(this);
    submitButton.setOnClickListener(this);
    // The warning starts hidden and appears only after the server rejects a code.
    showInvalidReferral(false);
    // The token is read and then cleared so that the app has no stored session until the referral
    // step completes. This order matters: clearing first would lose the token. A recreated screen
    // takes it from its saved state.
    token = bundle != null ? bundle.getString("token") : preferenceHelper.getSessionToken();
    preferenceHelper.putSessionToken(null);

  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("token", token);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The listeners are registered again on every resume, so this screen gets connectivity and
    // request events whenever it is in front.
    setRequestListener(this);
    setConnectivityListener(this);
  }

  @Override
  public void onNavigationClick() {

  }
}
