/*
 * Turns server replies into app state, and holds the shared date and number formats. It is a
 * singleton: init must run with a context before applySettings, applyUserDataResponse or
 * applyTripResponse, because each builds a PreferenceHelper from that stored context. Settings and
 * user data go to shared preferences; trip and provider details go to the CurrentTrip singleton,
 * with the trip id also kept in preferences. initFormats must run before the format fields or
 * getInvoiceItems are used, since getInvoiceItems reads priceFormat. getInvoiceItems and
 * parseDistanceMatrix only read their arguments and return a result; they store nothing.
 */
package com.jalnoria.eber.parse;

import android.content.Context;
import android.text.TextUtils;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.AdminSettings;
import com.jalnoria.eber.models.datamodels.CityDetail;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.responsemodels.ProviderDetailResponse;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.utils.MapUrls;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.jalnoria.eber.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Checks server replies and stores what they carry in PreferenceHelper and CurrentTrip; also
 * holds the shared date and number formats (made by initFormats).
 */
public class ParseContent {
    /**
     * Created when the class loads, so getInstance never returns null; its context stays null
     * until init is called.
     */
    private static final ParseContent instance = new ParseContent();
    /**
     * The 'T' and 'Z' are quoted literals, not zone designators, so the same text reads as UTC or
     * as device time depending only on the format's time zone.
     */
    private static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Each format field stays null until initFormats runs, and every caller shares the same
     * instance.
     */
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat dayFormat;
    public SimpleDateFormat monthYearFormat;
    public SimpleDateFormat time12Format;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat longDateFormat;
    public SimpleDateFormat isoUtcFormat;
    public SimpleDateFormat isoLocalFormat;
    public NumberFormat priceFormat;
    public NumberFormat decimalFormat;
    public NumberFormat integerFormat;
    /**
     * Holds the application context, so the singleton does not keep an activity alive.
     */
    private Context context;

    public static ParseContent getInstance() {
        return instance;
    }

    public void init(Context context) {
        // getApplicationContext is used because a passed activity would otherwise be held for as
        // long as the process lives.
        this.context = context.getApplicationContext();
    }

    /**
     * dateFormat is yyyy-MM-dd, so it also reads the date part of an ISO string.
     */
    public void initFormats() {
        dateFormat = createDateFormat("yyyy-MM-dd");
        dayFormat = createDateFormat("dd");
        // Gives 24-hour digits with no separators: 14:05:09 becomes "140509".
        timeFormat = createDateFormat("HHmmss");
        isoLocalFormat = createDateFormat(ISO_PATTERN);
        // Both ISO formats share one pattern; isoLocalFormat keeps the device zone, while
        // isoUtcFormat below reads and writes the same text as UTC.
        isoUtcFormat = createDateFormat(ISO_PATTERN);
        isoUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // These three use the device locale so that month names and AM/PM follow the user's
        // language, unlike the US-locale formats made by createDateFormat.
        monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        longDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        time12Format = new SimpleDateFormat("h:mm a", Locale.getDefault());
        // priceFormat always shows two decimals (3.5 gives "3.50"); decimalFormat drops trailing
        // zeros (3.5 gives "3.5", 3.0 gives "3"); integerFormat rounds half-even (3.7 gives "4",
        // 2.5 gives "2").
        priceFormat = new DecimalFormat("0.00");
        decimalFormat = new DecimalFormat("0.##");
        integerFormat = new DecimalFormat("0");
    }

    public SimpleDateFormat createDateFormat(String pattern) {
        // Locale.US keeps digits and field text ASCII, so machine-read strings parse the same on
        // any device locale.
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * A reply is valid when it has a 2xx status and a body; the body's success flag and error
     * code are the caller's to read.
     */
    public boolean isResponseValid(Response<?> response) {
        // isSuccessful covers the status codes 200 to 299, so an error status fails here whatever
        // its body holds.
        return response.isSuccessful() && response.body() != null;
    }

    public void applySettings(SettingsDetailsResponse response) {
        AdminSettings settings = response.getAdminSettings();
        // Needs init to have run, because the helper is built from the stored context.
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        // Without admin settings, none of the stored settings change; earlier values stay in
        // place.
        if (settings != null) {
            preferenceHelper.putStripeKey(settings.getStripeKey());
            preferenceHelper.putGoogleApiKey(settings.getGoogleApiKey());
            preferenceHelper.putGoogleServerKey(settings.getGoogleServerKey());
            preferenceHelper.putTermsUrl(settings.getTermsUrl());
            preferenceHelper.putPrivacyPolicyUrl(settings.getPrivacyPolicyUrl());
            preferenceHelper.putTrackingBaseUrl(settings.getTrackingBaseUrl());
            preferenceHelper.putAdminEmail(settings.getAdminEmail());
            preferenceHelper.putCallNumber(settings.getCallNumber());
            preferenceHelper.putLoginWithOtp(settings.isLoginWithOtp());
            preferenceHelper.putPhoneVerificationRequired(settings.isPhoneVerificationRequired());
            preferenceHelper.putEmailRequired(settings.isEmailRequired());
            preferenceHelper.putSmsVerificationOn(settings.isSmsVerificationOn());
            preferenceHelper.putReferralRequired(settings.isReferralRequired());
            preferenceHelper.putMinimumPhoneNumberLength(settings.getPhoneNumberMinLength());
            preferenceHelper.putMaximumPhoneNumberLength(settings.getPhoneNumberMaxLength());
            preferenceHelper.putEmailOptionEnabled(settings.isEmailOptionEnabled());
            preferenceHelper.putMaxSplitPaymentUsers(settings.getMaxSplitPaymentUsers());
            preferenceHelper.putIsShowSplitPayment(settings.isShowSplitPayment());
            preferenceHelper.putIsPathDraw(settings.isPathDraw());
            preferenceHelper.putPaymentCardAvailable(settings.getPaymentCardAvailable());
            preferenceHelper.putPaymentCashAvailable(settings.getPaymentCashAvailable());
            preferenceHelper.putWalletPaymentStatus(settings.getWalletPaymentStatus());
        }
        // Runs even when settings are null, so CurrentTrip's split payment request is replaced on
        // every call.
        CurrentTrip.getInstance().setSplitPaymentRequest(response.getSplitPaymentRequest());
    }

    /**
     * Stores the user of a login, register or profile reply and returns whether it succeeded.
     * isNewSession also stores the session token, the user id and the referral and document
     * states; showError shows the error code of a failed reply.
     */
    public boolean applyUserDataResponse(UserDataResponse response, boolean isNewSession, boolean showError) {
        // On failure nothing is stored, and the error is shown only when the caller asks for it.
        if (!response.isSuccess()) {
            if (showError) {
                UiUtils.showErrorCode(response.getErrorCode(), context);
            }
            return false;
        }
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        // Profile updates pass false, so the stored session token and user id are left as they
        // were.
        if (isNewSession) {
            preferenceHelper.putSessionToken(response.getToken());
            preferenceHelper.putUserId(response.getUserId());
            preferenceHelper.putReferralStatus(response.getIsReferral());
            preferenceHelper.putIsDocumentUploaded(response.getIsDocumentUploaded());
        }
        // The profile fields below are rewritten on every successful reply, whatever isNewSession
        // is.
        preferenceHelper.putFirstName(response.getFirstName());
        preferenceHelper.putLastName(response.getLastName());
        preferenceHelper.putEmail(response.getEmail());
        preferenceHelper.putContact(response.getPhone());
        preferenceHelper.putCountryPhoneCode(response.getCountryPhoneCode());
        preferenceHelper.putProfilePic(response.getPicture());
        preferenceHelper.putSocialId(response.getSocialUniqueId());
        preferenceHelper.putReferralCode(response.getReferralCode());
        preferenceHelper.putUserType(response.getUserType());
        preferenceHelper.putIsCardAdded(response.getIsCardAdded());
        return true;
    }

    /**
     * Fills CurrentTrip from a trip status reply. False when the server has no trip for the user,
     * which the callers take as the trip being over.
     */
    public boolean applyTripResponse(TripResponse response) {
        Trip trip = response.getTrip();
        // A failed reply or a missing trip returns before anything is written, so CurrentTrip
        // keeps its earlier values.
        if (!response.isSuccess() || trip == null) {
            return false;
        }
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        // The trip id goes to preferences, so it stays on disk after CurrentTrip's values are
        // gone.
        preferenceHelper.putTripId(trip.getId());
        CityDetail cityDetail = response.getCityDetail();
        // City detail is optional; when it is absent, the stored promo flags keep their earlier
        // values.
        if (cityDetail != null) {
            preferenceHelper.putPromoApplyForCard(cityDetail.getIsPromoApplyForCard());
            preferenceHelper.putPromoApplyForCash(cityDetail.getIsPromoApplyForCash());
        }
        CurrentTrip currentTrip = CurrentTrip.getInstance();
        currentTrip.setTripNumber(String.valueOf(trip.getUniqueId()));
        currentTrip.setProviderId(trip.getProviderId());
        currentTrip.setIsProviderStatus(trip.getIsProviderStatus());
        currentTrip.setIsProviderAccepted(trip.getIsProviderAccepted());
        currentTrip.setIsProviderRated(trip.getIsProviderRated());
        currentTrip.setIsTripCanceled(trip.getIsTripCancelled());
        currentTrip.setIsTripEnd(trip.getIsTripEnd());
        currentTrip.setCurrencyCode(trip.getCurrencycode());
        currentTrip.setUnit(trip.getUnit());
        currentTrip.setPaymentMode(trip.getPaymentMode());
        // A null or empty promo id gives 0, and any other id gives 1.
        currentTrip.setIsPromoUsed(TextUtils.isEmpty(trip.getPromoId()) ? 0 : 1);
        currentTrip.setTripType(trip.getTripType());
        currentTrip.setFixedRate(trip.isFixedFare());
        currentTrip.setSrcAddress(trip.getSourceAddress());
        currentTrip.setDestAddress(trip.getDestinationAddress());
        // Index 0 is read as latitude and index 1 as longitude: the list [12.9, 77.6] gives
        // latitude 12.9 and longitude 77.6.
        currentTrip.setSrcLatitude(coordinate(trip.getSourceLocation(), 0));
        currentTrip.setSrcLongitude(coordinate(trip.getSourceLocation(), 1));
        currentTrip.setDestLatitude(coordinate(trip.getDestinationLocation(), 0));
        currentTrip.setDestLongitude(coordinate(trip.getDestinationLocation(), 1));
        currentTrip.setTotal(trip.getTotal());
        // The cast drops the fraction, so a total time of 12.9 is stored as 12.
        currentTrip.setTotalTime((int) trip.getTotalTime());
        currentTrip.setTotalDistance(trip.getTotalDistance());
        currentTrip.setTotalWaitTime(trip.getTotalWaitTime());
        currentTrip.setPriceForWaitingTime(trip.getPriceForWaitingTime());
        currentTrip.setCancellationFee(trip.getCancellationFee());
        // The server sends a relative path, which is turned into a full URL by prefixing BASE_URL.
        currentTrip.setDriverCarImage(MapUrls.BASE_URL + trip.getMapPinImageUrl());
        currentTrip.setSplitPaymentUsers(trip.getSplitPaymentUsers());
        return true;
    }

    /**
     * A missing location reads as 0, which the trip screen takes as "no destination".
     */
    private double coordinate(List<Double> location, int index) {
        // Needs at least two entries; a list of one entry gives 0.0 for both indexes.
        return location != null && location.size() > 1 ? location.get(index) : 0.0;
    }

    /**
     * Copies the driver's name, picture and car into CurrentTrip; a failed reply or a missing
     * provider returns false and changes nothing.
     */
    public boolean parseProviderDetail(ProviderDetailResponse response) {
        Provider provider = response.getProvider();
        if (!response.isSuccess() || provider == null) {
            return false;
        }
        CurrentTrip currentTrip = CurrentTrip.getInstance();
        currentTrip.setProviderFirstName(provider.getFirstName());
        currentTrip.setProviderLastName(provider.getLastName());
        // The picture is a relative path, so BASE_URL is prefixed as for the car image.
        currentTrip.setProviderProfileImage(MapUrls.BASE_URL + provider.getPicture());
        currentTrip.setProviderCarBrand(provider.getCarBrand());
        currentTrip.setProviderCarModel(provider.getCarModel());
        currentTrip.setProviderCarColor(provider.getCarColor());
        currentTrip.setProviderCarNumber(provider.getCarNumber());
        currentTrip.setRating(provider.getRate());
        return true;
    }

    /**
     * Returns the first origin-destination element of a Distance Matrix reply, or null when the
     * reply or the element is not OK.
     */
    public JSONObject parseDistanceMatrix(Response<ResponseBody> response) {
        try {
            // Any IOException or JSONException, including a missing rows or elements array or an
            // empty one, ends in the catch and returns null.
            JSONObject json = new JSONObject(response.body().string());
            // Only the first row and its first element are read; any other rows or elements are
            // ignored.
            JSONObject element = json.getJSONArray("rows").getJSONObject(0)
                    .getJSONArray("elements").getJSONObject(0);
            // Both the top-level status and the element status must be "OK"; optString gives ""
            // when a status is missing, so that case also returns null.
            return "OK".equals(json.optString("status")) && "OK".equals(element.optString("status"))
                    ? element : null;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * The fare lines of an invoice. A fixed fare or a shown minimum fare replaces the base,
     * distance, time and waiting lines; other charges are listed when not zero, the promo as a
     * deduction.
     */
    public List<InvoiceItem> getInvoiceItems(Context context, Trip trip, CityType cityType,
            NumberFormat currencyFormat, boolean minFareShown) {
        // Lines are added in a fixed order: the fare lines, then surge, tax, toll and tip, then
        // the promo, and the screen shows them in that order.
        List<InvoiceItem> items = new ArrayList<>();
        // A fixed fare wins over minFareShown; the minimum fare line appears only when the trip is
        // not fixed-fare.
        if (trip.isFixedFare()) {
            items.add(new InvoiceItem(context.getString(R.string.text_fixed_price), "",
                    currencyFormat.format(trip.getFixedPrice())));
        } else if (minFareShown) {
            items.add(new InvoiceItem(context.getString(R.string.start_min_fare), "",
                    currencyFormat.format(cityType.getMinFare())));
        } else {
            items.add(new InvoiceItem(context.getString(R.string.text_invoice_base_price), "",
                    currencyFormat.format(trip.getBaseDistanceCost())));
            // The subtitle holds the distance charged: 5.2 is shown as "5.20" followed by the unit
            // text. The base, distance and time lines are listed even when their amount is zero.
            items.add(new InvoiceItem(context.getString(R.string.text_invoice_distance_cost),
                    priceFormat.format(trip.getTotalDistance()) + " "
                            + UiUtils.getUnitString(context, trip.getUnit()),
                    currencyFormat.format(trip.getDistanceCost())));
            // Minutes also go through priceFormat, so 12 is shown as "12.00" followed by the
            // minutes text.
            items.add(new InvoiceItem(context.getString(R.string.text_invoice_time_cost),
                    priceFormat.format(trip.getTotalTime()) + " "
                            + context.getString(R.string.text_unit_mins),
                    currencyFormat.format(trip.getTimeCost())));
            // Waiting time goes through addCharge, so unlike the three lines above it is left out
            // at zero.
            addCharge(items, context, R.string.text_invoice_waiting_time_cost,
                    trip.getWaitingTimeCost(), currencyFormat);
        }
        // These charges are listed in every branch, including fixed and minimum fares.
        addCharge(items, context, R.string.text_invoice_surge, trip.getSurgeFee(), currencyFormat);
        addCharge(items, context, R.string.text_invoice_tax, trip.getTaxFee(), currencyFormat);
        addCharge(items, context, R.string.text_invoice_toll, trip.getTollAmount(), currencyFormat);
        addCharge(items, context, R.string.text_invoice_tip, trip.getTipAmount(), currencyFormat);
        // The promo is shown as a deduction with a leading minus sign: a payment of 2.5 shows "-"
        // followed by 2.5 in the currency format.
        if (trip.getPromoPayment() > 0) {
            items.add(new InvoiceItem(context.getString(R.string.text_invoice_promo), "",
                    "-" + currencyFormat.format(trip.getPromoPayment())));
        }
        return items;
    }

    private void addCharge(List<InvoiceItem> items, Context context, int titleId, double amount,
            NumberFormat currencyFormat) {
        // Only strictly positive amounts are listed; zero or negative charges add no line.
        if (amount > 0) {
            items.add(new InvoiceItem(context.getString(titleId), "", currencyFormat.format(amount)));
        }
    }

    /**
     * One invoice line: its title, an optional subtitle (the quantity charged) and the amount.
     */
    public static class InvoiceItem {
        /**
         * The fields are final, so an item cannot change after it is built.
         */
        public final String title;
        public final String subtitle;
        public final String price;

        public InvoiceItem(String title, String subtitle, String price) {
            this.title = title;
            this.subtitle = subtitle;
            this.price = price;
        }
    }
}
