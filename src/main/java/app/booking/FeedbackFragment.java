/*
 * Runs the post-trip rating screen: it shows trip time, distance and the driver, and lets the
 * rider mark the driver as a favourite, rate, comment and optionally tip, then posts the feedback
 * and returns home. Done checks the rating and, when the tip field holds a positive number, first
 * pays the tip through submitTip and TipPaymentCallback. Each payment route (form or link
 * activity, PayPal, Stripe, extra verification dialog) ends on success in submitFeedback, either
 * directly or through sendPaymentConfirmation. Trip data comes from the CurrentTrip singleton, and
 * ids and the session token come from the activity's preferenceHelper. onCreateView binds the
 * views that onViewCreated then fills.
 */
package app.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.cabe.rider.R;
import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.VerifyPaymentDialog;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.GlideHelper;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.ServerConfig;
import com.jalnoria.eber.utils.UiUtils;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackFragment extends BaseDrawerFragment {
    private MyFontTextView timeView, distanceView, tipPromptView, driverNameView;
    private ImageView driverImage, favouriteIcon;
    private RatingBar ratingBar;
    private LinearLayout favouriteLayout, tipLayout;
    private MyFontEdittextView commentField;
    private MyFontButton doneButton, cancelButton;
    /**
     * Set in onViewCreated from the trip's currency code. setupTipOptions reads only its currency
     * symbol, and it skips the tip buttons entirely when the formatter has no currency.
     */
    private NumberFormat currencyFormatter;
    /**
     * Preset tip buttons. Each shows a symbol plus a whole amount and keeps that amount as an
     * Integer tag, which fillTipFromTag copies into tipField.
     */
    private TextView fiveTipView, tenTipView, fifteenTipView,
            twentyTipView, twentyFiveTipView;
    /**
     * Free-text tip amount. On Done, a positive number here sends a tip payment before the
     * feedback is posted.
     */
    private EditText tipField;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * Chooses add or remove from the singleton's current flag. The local flag and the icon change
     * only after the server confirms, so a failed call leaves both as they were.
     */
    private void toggleFavourite(View view) {
        if (CurrentTrip.getInstance().isFavouriteProvider()) {
            removeFavourite(CurrentTrip.getInstance().getProviderId());
        } else {
            addFavourite(CurrentTrip.getInstance().getProviderId());
        }
    }

    /**
     * Tipping is offered only when the trip allows tips and its payment mode is not 1. Otherwise
     * the prompt, the buttons and the field are all hidden.
     */
    private void setupTipOptions() {
        if (CurrentTrip.getInstance().isTip()
                && CurrentTrip.getInstance().getPaymentMode() != 1) {
            // With no currency on the formatter, nothing is shown or hidden here, so the tip views
            // keep whatever visibility the layout gives them.
            if (currencyFormatter.getCurrency() != null) {
                // Label and tag go together. For example, a symbol "$" with 5 gives the label "$5"
                // and the tag 5, which fillTipFromTag later turns into "5" in tipField.
                fiveTipView.setText(String.format(Locale.ENGLISH,
                        "%s%d", currencyFormatter.getCurrency().getSymbol(),
                        5));
                fiveTipView.setTag(5);
                tenTipView.setText(String.format(Locale.getDefault(),
                        "%s%d", currencyFormatter.getCurrency().getSymbol(),
                        10));

                tenTipView.setTag(10);
                fifteenTipView.setText(String.format(Locale.getDefault(),
                        "%s%d", currencyFormatter.getCurrency().getSymbol(),
                        15));

                fifteenTipView.setTag(15);
                twentyTipView
                        .setText(String.format(Locale.getDefault(), "%s%d",
                                currencyFormatter.getCurrency().getSymbol(),
                                20));

                twentyTipView.setTag(20);
                twentyFiveTipView.setText(String.format(Locale.getDefault(),
                        "%s%d", currencyFormatter.getCurrency().getSymbol(),
                        25));

                twentyFiveTipView.setTag(25);
                // These clicks reach onClick. They match neither Done nor Cancel, so they fall
                // through to fillTipFromTag.
                fiveTipView.setOnClickListener(this);
                tenTipView.setOnClickListener(this);
                fifteenTipView.setOnClickListener(this);
                twentyTipView.setOnClickListener(this);
                twentyFiveTipView.setOnClickListener(this);
                tipLayout.setVisibility(View.VISIBLE);
                tipField.setVisibility(View.VISIBLE);
            }
        } else {
            tipPromptView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            tipField.setVisibility(View.GONE);
        }
    }

    /**
     * Called for every click in onClick. Views with no tag or a tag of 0 are ignored, and the tag
     * is cast to int, so any tag present must be an Integer. For example, the fifteen button
     * writes "15" into tipField, but only on trips that allow tips.
     */
    private void fillTipFromTag(View view) {
        if (view.getTag() != null && (int) view.getTag() != 0
                && CurrentTrip.getInstance().isTip()) {
            tipField.setText(String.valueOf(view.getTag()));
        }
    }

    /**
     * Opens a verification dialog when the server asks for an extra payment parameter. The values
     * the user submits go to sendPaymentParams, whose reply can bring the flow back here if yet
     * another parameter is required.
     */
    final void showRequiredParamDialog(String requiredParam,
            String reference) {
        new VerifyPaymentDialog(requireContext(), requiredParam, reference) {
            @Override
            public void sendVerification(@NonNull HashMap params) {
                dismiss();
                sendPaymentParams(params);
            }
        }.show();
    }

    /**
     * Tells the server that a tip payment completed and, once it is accepted, submits the
     * feedback. PaymentApprovalListener calls it with PayPal data and the gateway type from the
     * tip reply, and the Stripe result calls it with nulls and 0.
     */
    final void sendPaymentConfirmation(String amount, String orderId,
            String payerId,
            int paymentGatewayType) {
        UiUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject
                    .put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("trip_id",
                    activity.preferenceHelper.getTripId());
            jsonObject.put("token",
                    activity.preferenceHelper.getSessionToken());
            // 14 is the PayPal gateway
            if (paymentGatewayType == 14) {
                // Only this branch adds the amount and the order and payer ids. For any other
                // type, such as the 0 from the Stripe result, the body carries just the user, trip
                // and token.
                jsonObject.put("amount", amount);
                jsonObject.put("payment_gateway_type", paymentGatewayType);
                jsonObject.put("payment_intent_id", orderId);
                jsonObject.put("card_id", payerId);
                jsonObject.put("last_four", "paypal");
            }

            Call<IsSuccessResponse> call = ApiHelper.getRetrofit()
                    .create(ApiService.class).sendPayment(ApiHelper.toJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                        retrofit2.Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    // Feedback goes out only after the server accepts the confirmation. A
                    // rejection shows its error code and leaves the screen open, so the rider can
                    // press Done again.
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            UiUtils.showMessageCode(response.body()
                                    .getMessage(), activity);
                            submitFeedback();
                        } else {
                            UiUtils.showErrorCode(response.body()
                                    .getErrorCode(), activity);
                        }

                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    LogUtils.logThrowable(FeedbackFragment.class.getSimpleName(),
                            t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }

            });

        } catch (JSONException e) {
            LogUtils.logError(FeedbackFragment.class.getSimpleName(), e);
        }
    }

    /**
     * Asks the server to drop providerId from favourites. On success it clears the singleton flag
     * and redraws the icon; on rejection it shows the error code.
     */
    private void removeFavourite(String providerId) {
        UiUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject
                    .put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token",
                    activity.preferenceHelper.getSessionToken());
            jsonObject.put("provider_id", providerId);
            Call<IsSuccessResponse> call = ApiHelper.getRetrofit()
                    .create(ApiService.class).removeFavouriteProvider(ApiHelper.toJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                        retrofit2.Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            CurrentTrip.getInstance().setFavouriteProvider(false);
                            updateFavouriteIcon();

                        } else {
                            UiUtils.showErrorCode(response.body()
                                    .getErrorCode(), activity);
                        }

                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    LogUtils.logThrowable(FeedbackFragment.class.getSimpleName(),
                            t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }

            });

        } catch (JSONException e) {
            LogUtils.logError(FeedbackFragment.class.getSimpleName(), e);
        }
    }

    /**
     * Changes the dialog's map in place, adding ids, the token, type 10, gateway type 11 and the
     * trip id. It then posts the map through a Retrofit instance built for ServerConfig.baseUrl,
     * while the other calls here use ApiHelper.getRetrofit.
     */
    private void sendPaymentParams(HashMap paymentParamsMap) {
        paymentParamsMap.put("user_id",
                activity.preferenceHelper.getUserId());
        paymentParamsMap.put("token",
                activity.preferenceHelper.getSessionToken());
        paymentParamsMap.put("type", 10);
        paymentParamsMap.put("payment_gateway_type", 11);
        paymentParamsMap.put("trip_id",
                activity.preferenceHelper.getTripId());
        UiUtils.showProgressDialog(activity);

        Call<CardsResponse> call = ApiHelper.createRetrofit(ServerConfig.baseUrl)
                .create(ApiService.class).addPaymentParams(paymentParamsMap);
        call.enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call,
                    Response<CardsResponse> response) {
                UiUtils.dismissProgressDialog();
                if (ParseContent.getInstance().isResponseValid(response)) {
                    // A success counts as a finished payment and goes straight to feedback
                    // submission.
                    if (response.body().isSuccess()) {
                        submitFeedback();
                    } else {
                        // Without a required parameter, the first non-empty message wins, in this
                        // order: error, then errorMessage, then error code. A named parameter
                        // instead reopens the verification dialog with the server's reference.
                        if (TextUtils
                                .isEmpty(response.body().getRequiredParam())) {
                            if (!TextUtils.isEmpty(response.body().getError())) {
                                UiUtils.showToast(response.body().getError(), activity);
                            } else if (!TextUtils.isEmpty(response.body()
                                    .getErrorMessage())) {
                                UiUtils.showToast(response.body()
                                        .getErrorMessage(), activity);
                            } else {
                                UiUtils.showErrorCode(response.body()
                                        .getErrorCode(), activity);
                            }
                        } else {
                            showRequiredParamDialog(response.body()
                                    .getRequiredParam(), response.body().getReference());

                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                LogUtils.logThrowable(FeedbackFragment.class.getSimpleName(),
                        t);
                UiUtils.dismissProgressDialog();
                UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
            }
        });
    }

    /**
     * Chooses the filled or outline drawable from the singleton flag. Called during setup and
     * after each successful add or remove, so the icon follows the server-confirmed state.
     */
    private void updateFavouriteIcon() {
        if (CurrentTrip.getInstance().isFavouriteProvider()) {
            favouriteIcon.setImageDrawable(AppCompatResources
                    .getDrawable(activity, R.drawable.ic_favorite_fill));
        } else {
            favouriteIcon.setImageDrawable(AppCompatResources
                    .getDrawable(activity, R.drawable.ic_favorite_strock));
        }
    }

    /**
     * Parses tipField and accepts only values above zero. Empty or non-numeric text throws
     * NumberFormatException, which is caught and gives false. For example, "abc" and "0" give
     * false, and "2.5" gives true.
     */
    private boolean isValidTip(String tip) {
        try {
            double tipAmount = Double.parseDouble(tipField.getText()
                    .toString());
            if (tipAmount > 0) {
                return true;
            }
        } catch (NumberFormatException e) {

        }
        return false;
    }

    /**
     * Same request shape as removeFavourite, but on success it sets the flag and also shows the
     * server's message.
     */
    private void addFavourite(String providerId) {
        UiUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject
                    .put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token",
                    activity.preferenceHelper.getSessionToken());
            jsonObject.put("provider_id", providerId);
            Call<IsSuccessResponse> call = ApiHelper.getRetrofit()
                    .create(ApiService.class).addFavouriteProvider(
                            ApiHelper.toJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                        retrofit2.Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            CurrentTrip.getInstance().setFavouriteProvider(true);
                            updateFavouriteIcon();
                            UiUtils.showMessageCode(response.body()
                                    .getMessage(), activity);
                        } else {
                            UiUtils.showErrorCode(response.body()
                                    .getErrorCode(), activity);
                        }

                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    LogUtils.logThrowable(FeedbackFragment.class.getSimpleName(),
                            t);
                    UiUtils.dismissProgressDialog();
                }

            });

        } catch (JSONException e) {
            LogUtils.logError(FeedbackFragment.class.getSimpleName(), e);
        }
    }

    /**
     * Posts the tip payment with type 10 and both tip flags set. The reply goes to a
     * TipPaymentCallback, which holds this fragment and the amount so that it can pick the payment
     * route and later confirm the same amount.
     */
    private void submitTip(double tipAmount) {
        UiUtils.showProgressDialog(activity);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("amount", tipAmount);
            jsonObject.put("trip_id",
                    activity.preferenceHelper.getTripId());
            jsonObject.put("user_id",
                    activity.preferenceHelper.getUserId());
            jsonObject.put("token",
                    activity.preferenceHelper.getSessionToken());
            jsonObject.put("is_payment_for_tip", true);
            jsonObject.put("is_tip", true);

            Call<CardsResponse> call = ApiHelper
                    .createRetrofit(ServerConfig.baseUrl).create(ApiService
                            .class).payTip(ApiHelper.toJsonBody(jsonObject));
            call.enqueue(new TipPaymentCallback(this, tipAmount));
        } catch (JSONException e) {
            LogUtils.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Final step of every path. It reads the rating and the comment from the views at call time,
     * so edits made while a payment was in progress are included.
     */
    final void submitFeedback() {
        UiUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject
                    .put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("trip_id",
                    activity.preferenceHelper.getTripId());
            jsonObject.put("review",
                    commentField.getText().toString());
            jsonObject.put("rating", ratingBar.getRating());
            jsonObject.put("token",
                    activity.preferenceHelper.getSessionToken());
            Call<IsSuccessResponse> call = ApiHelper.getRetrofit()
                    .create(ApiService.class).submitFeedback(
                            ApiHelper.toJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                        retrofit2.Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            // The trip state is set to 2 even after detachment. isAdded guards
                            // goHome and clear against a reply that arrives once the fragment is
                            // gone, and goHome runs before the trip data is cleared.
                            activity.currentTrip.setIsProviderAccepted(2);
                            if (isAdded()) {
                                activity.goHome();
                                activity.currentTrip.clear();
                            }
                        } else {
                            UiUtils.showErrorCode(response.body()
                                    .getErrorCode(), activity);
                        }

                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    LogUtils.logThrowable(FeedbackFragment.class.getSimpleName(),
                            t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }

            });

        } catch (JSONException e) {
            LogUtils.logError(FeedbackFragment.class.getSimpleName(), e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 334: payment from HTML form, 335: payment from authorization link
        if (requestCode == 334) {
            if (resultCode == Activity.RESULT_OK) {
                submitFeedback();
            } else {
                UiUtils.showToast(getString(R.string.error_payment_cancel),
                        activity);
            }
        } else if (requestCode == 335) {
            if (resultCode == Activity.RESULT_OK) {
                submitFeedback();
            } else {
                UiUtils.showToast(getString(R.string.error_payment_cancel),
                        activity);
            }
        }
        // Every result is also offered to Stripe, whose onPaymentResult acts on the request codes
        // of its own payment flows. This is how a confirmation started in TipPaymentCallback
        // returns here.
        if (BaseActivity.stripe != null) {
            BaseActivity.stripe.onPaymentResult(requestCode, data,
                    new ApiResultCallback<PaymentIntentResult>() {

                        @Override
                        public void onSuccess(PaymentIntentResult stripeIntentResult) {
                            final PaymentIntent paymentIntent
                                    = stripeIntentResult.getIntent();
                            final StripeIntent.Status status
                                    = paymentIntent.getStatus();
                            // Succeeded sends a confirmation with nulls and gateway 0, which skips
                            // the PayPal fields. Canceled, Processing and RequiresPaymentMethod
                            // each dismiss the progress dialog and show a matching toast. Any
                            // other status does nothing.
                            if (status == StripeIntent.Status.Succeeded) {
                                sendPaymentConfirmation(null, null, null, 0);
                            } else if (status == StripeIntent
                                    .Status.Canceled) {
                                UiUtils.dismissProgressDialog();
                                UiUtils.showToast(getString(R.string
                                        .error_payment_cancel), activity);
                            } else if (status == StripeIntent
                                    .Status.Processing) {
                                UiUtils.dismissProgressDialog();
                                UiUtils.showToast(getString(R.string
                                        .error_payment_processing), activity);
                            } else if (status == StripeIntent
                                    .Status.RequiresPaymentMethod) {
                                UiUtils.dismissProgressDialog();
                                UiUtils.showToast(getString(R.string
                                        .error_payment_auth), activity);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            UiUtils.dismissProgressDialog();
                            UiUtils.showToast(e.getMessage(), activity);
                        }
                    });
        }
    }

    /**
     * Done requires a non-zero rating; it pays a valid tip first, or otherwise submits the
     * feedback at once. Cancel sends no feedback but still sets the trip state to 2 and goes home.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.btnFeedBackDone) {
            if (ratingBar.getRating() != 0) {
                if (isValidTip(tipField.getText().toString())) {
                    // Parsed again here; isValidTip has already shown that the text parses to a
                    // value above zero.
                    submitTip(Double.parseDouble(tipField.getText()
                            .toString()));
                } else {
                    submitFeedback();
                }
            } else {
                UiUtils.showToast(activity.getResources().getString(R.string
                                .msg_give_ratting),
                        activity);
            }
        } else if (id == R.id.btnFeedBackCancel) {
            // Same exit as a successful submitFeedback. isAdded keeps goHome and clear from
            // running once the fragment is no longer attached.
            activity.currentTrip.setIsProviderAccepted(2);
            if (isAdded()) {

                activity.goHome();
                activity.currentTrip.clear();
            }
        }
        // Runs after every branch, so tip-button presses are handled here. Done and Cancel also
        // pass through, but act only if they carry a non-zero tag.
        fillTipFromTag(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Only inflates and binds. Listeners and content are set in onViewCreated, which relies on
        // every field bound here being present in this layout.
        View view = inflater
                .inflate(R.layout.fragment_feedback, container, false);

        distanceView = view.findViewById(R.id.tvTripDistance);
        timeView = view.findViewById(R.id.tvTripTime);

        tipPromptView = view.findViewById(R.id.tvGiveTipYourDriver);
        driverImage = view.findViewById(R.id.ivDriverImage);
        commentField = view.findViewById(R.id.etComment);
        ratingBar = view.findViewById(R.id.ratingBar);
        driverNameView = view.findViewById(R.id.tvDriverFullName);
        doneButton = view.findViewById(R.id.btnFeedBackDone);
        cancelButton = view.findViewById(R.id.btnFeedBackCancel);
        favouriteIcon = view.findViewById(R.id.ivFavourites);
        favouriteLayout = view.findViewById(R.id.llFavourite);
        tipLayout = view.findViewById(R.id.llTip);
        fiveTipView = view.findViewById(R.id.tvFive);
        tenTipView = view.findViewById(R.id.tvTen);
        fifteenTipView = view.findViewById(R.id.tvFifteen);
        twentyTipView = view.findViewById(R.id.tvTwenty);
        twentyFiveTipView = view.findViewById(R.id.tvTwentyFive);
        tipField = view.findViewById(R.id.etTip);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before setupTipOptions, which reads the currency symbol from this formatter.
        currencyFormatter = activity.currencyFormatter
                .getCurrencyFormat(CurrentTrip.getInstance().getCurrencyCode());
        activity.setToolbarBackground(true,
                R.drawable.toolbar_bg_rounded, R.dimen.toolbar_elevation);
        activity.resetLayout();
        // Records in stored preferences that a rating is pending as soon as this screen opens.
        activity.preferenceHelper.setRatingPending(true);
        activity.setToolbarTitle(activity.getResources().getString(R
                .string.text_feed_back));
        // Both values go through the shared price format. Time takes the minutes unit string, and
        // distance takes the unit string for the trip's unit code.
        timeView.setText(activity.parseContent.priceFormat
                .format(CurrentTrip.getInstance().getTime()) + " "
                + activity.getResources().getString(R.string.text_unit_mins));
        distanceView.setText(activity.parseContent.priceFormat
                .format(CurrentTrip.getInstance().getDistance()) + " "
                + UiUtils.getUnitString(activity, CurrentTrip.getInstance()
                .getUnit()));
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Loads the driver photo at 200x200, with the ellipse drawable shown both while loading
        // and on error.
        GlideHelper.getGlideRequests(activity).load(activity.currentTrip
                .getProviderProfileImage())
                .override(200, 200)
                .placeholder(R.drawable.ellipse)
                .error(R.drawable.ellipse).dontAnimate()
                .into(driverImage);
        driverNameView.setText(activity.currentTrip.getProviderFirstName()
                + " " + activity.currentTrip.getProviderLastName());
        updateFavouriteIcon();
        favouriteLayout.setOnClickListener(view1 -> toggleFavourite(view1));
        // Runs last so the currency formatter and the views are ready before the tip buttons are
        // labelled.
        setupTipOptions();
    }
}
