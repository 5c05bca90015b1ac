/*
 * Declares the server endpoints as a Retrofit interface. Each method returns an unstarted Call
 * that the caller runs with execute or enqueue, and Gson turns the reply into the declared type.
 * Bodies come in three forms: a RequestBody (usually from ApiHelper.toJsonBody), a HashMap that
 * Gson serializes itself, or multipart parts for uploads. A Call runs only once, so a retry needs
 * clone.
 */
package com.jalnoria.eber.parse;

import com.jalnoria.eber.models.datamodels.Document;
import com.jalnoria.eber.models.responsemodels.AddWalletResponse;
import com.jalnoria.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.jalnoria.eber.models.responsemodels.BusinessCityResponse;
import com.jalnoria.eber.models.responsemodels.CancelTripResponse;
import com.jalnoria.eber.models.responsemodels.CancellationReasonResponse;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.CountryDetailResponse;
import com.jalnoria.eber.models.responsemodels.DocumentResponse;
import com.jalnoria.eber.models.responsemodels.EmergencyContactResponse;
import com.jalnoria.eber.models.responsemodels.FavouriteDriverResponse;
import com.jalnoria.eber.models.responsemodels.GenerateFirebaseTokenResponse;
import com.jalnoria.eber.models.responsemodels.InvoiceResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.NotificationResponse;
import com.jalnoria.eber.models.responsemodels.PromoListResponse;
import com.jalnoria.eber.models.responsemodels.PromoResponse;
import com.jalnoria.eber.models.responsemodels.ProviderDetailResponse;
import com.jalnoria.eber.models.responsemodels.RedeemPointHistoryResponse;
import com.jalnoria.eber.models.responsemodels.SchedulesTripResponse;
import com.jalnoria.eber.models.responsemodels.SearchUseForPaymentSplitResponse;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.responsemodels.TripHistoryDetailResponse;
import com.jalnoria.eber.models.responsemodels.TripHistoryResponse;
import com.jalnoria.eber.models.responsemodels.TripPathResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.TypesResponse;
import com.jalnoria.eber.models.responsemodels.UpdateDestinationResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.responsemodels.WalletHistoryResponse;
import com.jalnoria.eber.models.responsemodels.WithdrawRedeemPointResponse;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * Each server call is a POST to api/&lt;method name&gt;, with the JWT argument as the Authorization
 * header; the HashMap form of submitGatewayPayment posts to api/submitGatewayPaymentParams. The
 * Directions and Distance Matrix calls are GETs with their query parameters.
 */
public interface ApiService {
    /**
     * The card calls reply with only the envelope and do not return the new card, so refreshing a
     * card list needs getCards or getCardsAndWallet.
     */
    @POST("api/addCard")
    Call<IsSuccessResponse> addCard(@Body RequestBody body);

    @POST("api/addEmergencyContact")
    Call<EmergencyContactResponse> addEmergencyContact(@Body RequestBody body);

    @POST("api/addFavouriteDriver")
    Call<IsSuccessResponse> addFavouriteDriver(@Body RequestBody body);

    @POST("api/addFavouriteProvider")
    Call<IsSuccessResponse> addFavouriteProvider(@Body RequestBody body);

    /**
     * Each of the six calls with a HashMap body replies with CardsResponse. Gson serializes the
     * map by each value's runtime type: a String becomes a JSON string, an Integer 5 becomes 5, a
     * Double 5 becomes 5.0. A null value is dropped along with its key, because this Gson does not
     * serialize nulls.
     */
    @POST("api/addPaymentParams")
    Call<CardsResponse> addPaymentParams(@Body HashMap<String, Object> map);

    @POST("api/addWallet")
    Call<AddWalletResponse> addWallet(@Body RequestBody body);

    /**
     * Applying a promo returns its id, but removePromoCode answers with only the envelope, so the
     * caller has to keep the id.
     */
    @POST("api/applyPromoCode")
    Call<PromoResponse> applyPromoCode(@Body RequestBody body);

    @POST("api/applyReferralCode")
    Call<IsSuccessResponse> applyReferralCode(@Body RequestBody body);

    @POST("api/cancelSplitPaymentRequest")
    Call<IsSuccessResponse> cancelSplitPaymentRequest(@Body RequestBody body);

    @POST("api/cancelTrip")
    Call<CancelTripResponse> cancelTrip(@Body RequestBody body);

    @POST("api/changePaymentType")
    Call<IsSuccessResponse> changePaymentType(@Body RequestBody body);

    @POST("api/confirmInvoice")
    Call<IsSuccessResponse> confirmInvoice(@Body RequestBody body);

    /**
     * Shares TripResponse with getTripStatus, so a new trip and a polled one are parsed alike.
     */
    @POST("api/createTrip")
    Call<TripResponse> createTrip(@Body RequestBody body);

    @POST("api/deleteAccount")
    Call<IsSuccessResponse> deleteAccount(@Body RequestBody body);

    @POST("api/deleteCard")
    Call<IsSuccessResponse> deleteCard(@Body RequestBody body);

    @POST("api/deleteEmergencyContact")
    Call<IsSuccessResponse> deleteEmergencyContact(@Body RequestBody body);

    /**
     * Given a null token, Retrofit leaves the Authorization header out rather than sending it
     * empty.
     */
    @POST("api/forgotPassword")
    Call<IsSuccessResponse> forgotPassword(@Header("Authorization") String token, @Body RequestBody body);

    @POST("api/generateFirebaseToken")
    Call<GenerateFirebaseTokenResponse> generateFirebaseToken(@Body RequestBody body);

    @POST("api/getAppSettings")
    Call<SettingsDetailsResponse> getAppSettings(@Body RequestBody body);

    /**
     * The only call here that takes a header but no body; Retrofit sends the POST with an empty
     * body.
     */
    @POST("api/getBusinessCityList")
    Call<BusinessCityResponse> getBusinessCityList(@Header("Authorization") String token);

    /**
     * This and getCancelReasons below share CancellationReasonResponse and differ here only in
     * their path.
     */
    @POST("api/getCancellationReasons")
    Call<CancellationReasonResponse> getCancellationReasons(@Body RequestBody body);

    @POST("api/getCancelReasons")
    Call<CancellationReasonResponse> getCancelReasons(@Body RequestBody body);

    /**
     * Takes a HashMap body, while getCardsAndWallet below takes a RequestBody; both reply with
     * CardsResponse.
     */
    @POST("api/getCards")
    Call<CardsResponse> getCards(@Body HashMap<String, Object> map);

    @POST("api/getCardsAndWallet")
    Call<CardsResponse> getCardsAndWallet(@Body RequestBody body);

    /**
     * Sends an empty body and no header.
     */
    @POST("api/getCountries")
    Call<CountryDetailResponse> getCountries();

    /**
     * A relative path, resolved against the base URL of the Retrofit that created the service. The
     * ResponseBody comes back unparsed, so the caller must read it once, for example with
     * string(), and close it, or the connection is not released.
     */
    @GET("maps/api/distancematrix/json")
    Call<ResponseBody> getDistanceMatrix(@QueryMap HashMap<String, String> query);

    @POST("api/getDocuments")
    Call<DocumentResponse> getDocuments(@Body RequestBody body);

    @POST("api/getEmergencyContacts")
    Call<AllEmergencyContactsResponse> getEmergencyContacts(@Body RequestBody body);

    @POST("api/getFavouriteDrivers")
    Call<FavouriteDriverResponse> getFavouriteDrivers(@Body RequestBody body);

    /**
     * Works like the distance matrix call; GoogleDirectionResponse is the class here whose fields
     * match the text this returns.
     */
    @GET("maps/api/directions/json")
    Call<ResponseBody> getGoogleDirection(@QueryMap HashMap<String, String> query);

    @POST("api/getInvoice")
    Call<InvoiceResponse> getInvoice(@Body RequestBody body);

    @POST("api/getNotificationList")
    Call<NotificationResponse> getNotificationList(@Header("Authorization") String token, @Body RequestBody body);

    @POST("api/getPromoCodeList")
    Call<PromoListResponse> getPromoCodeList(@Header("Authorization") String token, @Body RequestBody body);

    @POST("api/getProviderDetail")
    Call<ProviderDetailResponse> getProviderDetail(@Header("Authorization") String token, @Body RequestBody body);

    @POST("api/getRedeemPointHistory")
    Call<RedeemPointHistoryResponse> getRedeemPointHistory(@Body RequestBody body);

    @POST("api/getReferralCredit")
    Call<IsSuccessResponse> getReferralCredit(@Body RequestBody body);

    @POST("api/getScheduledTrips")
    Call<SchedulesTripResponse> getScheduledTrips(@Body RequestBody body);

    /**
     * Replies with the same SettingsDetailsResponse as getAppSettings.
     */
    @POST("api/getSettingsDetails")
    Call<SettingsDetailsResponse> getSettingsDetails(@Body RequestBody body);

    @POST("api/getTripHistory")
    Call<TripHistoryResponse> getTripHistory(@Body RequestBody body);

    @POST("api/getTripHistoryDetail")
    Call<TripHistoryDetailResponse> getTripHistoryDetail(@Body RequestBody body);

    @POST("api/getTripPath")
    Call<TripPathResponse> getTripPath(@Body RequestBody body);

    @POST("api/getTripStatus")
    Call<TripResponse> getTripStatus(@Body RequestBody body);

    @POST("api/getVehicleTypes")
    Call<TypesResponse> getVehicleTypes(@Body RequestBody body);

    @POST("api/getWalletHistory")
    Call<WalletHistoryResponse> getWalletHistory(@Body RequestBody body);

    @POST("api/initPayStack")
    Call<CardsResponse> initPayStack(@Body HashMap<String, Object> map);

    @POST("api/login")
    Call<UserDataResponse> login(@Header("Authorization") String token, @Body RequestBody body);

    @POST("api/logout")
    Call<IsSuccessResponse> logout(@Body RequestBody body);

    @POST("api/mailInvoice")
    Call<IsSuccessResponse> mailInvoice(@Body RequestBody body);

    /**
     * payByWallet and payStripeIntentPayment reply with only the envelope, while payPayment,
     * payTip and payTrip reply with CardsResponse.
     */
    @POST("api/payByWallet")
    Call<IsSuccessResponse> payByWallet(@Body RequestBody body);

    @POST("api/payPayment")
    Call<CardsResponse> payPayment(@Body RequestBody body);

    @POST("api/payStripeIntentPayment")
    Call<IsSuccessResponse> payStripeIntentPayment(@Body RequestBody body);

    @POST("api/payTip")
    Call<CardsResponse> payTip(@Body RequestBody body);

    @POST("api/payTrip")
    Call<CardsResponse> payTrip(@Body RequestBody body);

    @POST("api/payWithRequiredParams")
    Call<CardsResponse> payWithRequiredParams(@Body HashMap<String, Object> map);

    /**
     * The picture goes as one part and each other field goes through the map, whose keys become
     * form field names; ApiHelper.toPlainTextBody builds the values. Retrofit skips a null picture
     * part, so the call works without an image, but a null map, or a null value in it, throws
     * IllegalArgumentException.
     */
    @Multipart
    @POST("api/register")
    Call<UserDataResponse> register(@Header("Authorization") String token, @Part MultipartBody.Part pictureData,
            @PartMap HashMap<String, RequestBody> partMap);

    @POST("api/removeFavouriteDriver")
    Call<IsSuccessResponse> removeFavouriteDriver(@Body RequestBody body);

    @POST("api/removeFavouriteProvider")
    Call<IsSuccessResponse> removeFavouriteProvider(@Body RequestBody body);

    @POST("api/removePromoCode")
    Call<IsSuccessResponse> removePromoCode(@Body RequestBody body);

    @POST("api/resetPassword")
    Call<IsSuccessResponse> resetPassword(@Header("Authorization") String token, @Body RequestBody body);

    /**
     * Search results come back as a FavouriteDriverResponse, in the same provider_list shape as
     * the favourites list.
     */
    @POST("api/searchProviders")
    Call<FavouriteDriverResponse> searchProviders(@Body RequestBody body);

    @POST("api/searchUserForSplitPayment")
    Call<SearchUseForPaymentSplitResponse> searchUserForSplitPayment(@Body RequestBody body);

    @POST("api/sendForgotPasswordSms")
    Call<VerificationResponse> sendForgotPasswordSms(@Header("Authorization") String token, @Body RequestBody body);

    @POST("api/sendOtp")
    Call<VerificationResponse> sendOtp(@Header("Authorization") String token, @Body RequestBody body);

    @POST("api/sendPayment")
    Call<IsSuccessResponse> sendPayment(@Body RequestBody body);

    @POST("api/sendPhoneVerification")
    Call<VerificationResponse> sendPhoneVerification(@Header("Authorization") String token, @Body RequestBody body);

    @POST("api/sendSplitPaymentRequest")
    Call<IsSuccessResponse> sendSplitPaymentRequest(@Body RequestBody body);

    @POST("api/setDefaultCard")
    Call<IsSuccessResponse> setDefaultCard(@Body RequestBody body);

    @POST("api/setDestination")
    Call<UpdateDestinationResponse> setDestination(@Body RequestBody body);

    @POST("api/setTripPath")
    Call<IsSuccessResponse> setTripPath(@Body RequestBody body);

    @POST("api/submitFeedback")
    Call<IsSuccessResponse> submitFeedback(@Body RequestBody body);

    @POST("api/submitGatewayPayment")
    Call<IsSuccessResponse> submitGatewayPayment(@Body RequestBody body);

    /**
     * Java picks the overload by argument type: a RequestBody goes to submitGatewayPayment and
     * gets only the envelope back, while a HashMap gets CardsResponse back.
     */
    @POST("api/submitGatewayPaymentParams")
    Call<CardsResponse> submitGatewayPayment(@Body HashMap<String, Object> map);

    @POST("api/submitPayment")
    Call<CardsResponse> submitPayment(@Body RequestBody body);

    @POST("api/submitRating")
    Call<IsSuccessResponse> submitRating(@Body RequestBody body);

    @POST("api/updateDeviceToken")
    Call<IsSuccessResponse> updateDeviceToken(@Body RequestBody body);

    @POST("api/updateEmergencyContact")
    Call<EmergencyContactResponse> updateEmergencyContact(@Body RequestBody body);

    /**
     * Unlike register, this takes no header argument, but it returns the same UserDataResponse.
     */
    @Multipart
    @POST("api/updateProfile")
    Call<UserDataResponse> updateProfile(@Part MultipartBody.Part pictureData,
            @PartMap HashMap<String, RequestBody> partMap);

    @POST("api/updateSplitPaymentMode")
    Call<IsSuccessResponse> updateSplitPaymentMode(@Body RequestBody body);

    @POST("api/updateSplitPaymentStatus")
    Call<IsSuccessResponse> updateSplitPaymentStatus(@Body RequestBody body);

    @POST("api/updateWalletUsage")
    Call<IsSuccessResponse> updateWalletUsage(@Body RequestBody body);

    /**
     * The reply is parsed straight into the datamodels Document class.
     */
    @Multipart
    @POST("api/uploadDocument")
    Call<Document> uploadDocument(@Part MultipartBody.Part pictureData,
            @PartMap HashMap<String, RequestBody> partMap);

    @POST("api/verification")
    Call<VerificationResponse> verification(@Header("Authorization") String token, @Body RequestBody body);

    /**
     * Answers with only the envelope, while verification and verifyPhoneNumber answer with
     * VerificationResponse and its user_sms flag.
     */
    @POST("api/verifyOtp")
    Call<IsSuccessResponse> verifyOtp(@Header("Authorization") String token, @Body RequestBody body);

    @POST("api/verifyPayment")
    Call<CardsResponse> verifyPayment(@Body HashMap<String, Object> map);

    @POST("api/verifyPhoneNumber")
    Call<VerificationResponse> verifyPhoneNumber(@Header("Authorization") String token, @Body RequestBody body);

    /**
     * The reply's total_redeem_point uses the same key RedeemPointHistoryResponse reads, so the
     * new total can replace the one on screen.
     */
    @POST("api/withdrawRedeemPoint")
    Call<WithdrawRedeemPointResponse> withdrawRedeemPoint(@Body RequestBody body);
}
