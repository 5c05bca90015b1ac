/*
 * Carries each detail of one trip that the server sends, from addresses, locations and stops
 * through the driver, status flags and fare breakdown to payment and split-payment users, parsed
 * by Gson through the annotated keys. Parcelling goes through the same mapping: writeToParcel
 * turns the whole object into one JSON string and CREATOR parses it back, so any field Gson reads
 * also survives an Intent without parcel code of its own. Almost every member is a getter; the
 * lone setter changes promoId. Totals and fare parts are stored as sent and never computed here.
 */
package com.jalnoria.eber.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A trip as the server sends it for a live trip, a scheduled trip, trip history and an invoice.
 */
public class Trip implements Parcelable {
    /**
     * The server's id string; uniqueId below is a separate number under its own key.
     */
    @SerializedName("_id")
    private String id;
    @SerializedName("unique_id")
    private int uniqueId;
    /**
     * Kept as raw text; this class neither parses it nor applies timezone to it.
     */
    @SerializedName("server_start_time_for_schedule")
    private String serverStartTimeForSchedule;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("user_create_time")
    private String userCreateTime;
    /**
     * 2 schedule, 3 intercity, 4 rental, 5 airport car park, 11 airport premium.
     */
    @SerializedName("booking_type")
    private List<Integer> bookingType;
    /**
     * 0 normal, 7 split payment, 11 airport, 12 zone, 13 city.
     */
    @SerializedName("trip_type")
    private int tripType;
    @SerializedName("source_address")
    private String sourceAddress;
    @SerializedName("destination_address")
    private String destinationAddress;
    /**
     * [latitude, longitude], as are the other locations.
     */
    @SerializedName("source_location")
    private List<Double> sourceLocation;
    /**
     * Same layout as sourceLocation; each location list is null when its key is absent, so check
     * before indexing.
     */
    @SerializedName("destination_location")
    private List<Double> destinationLocation;
    /**
     * Two lists of the same stop type under separate keys; either may be null or empty, and order
     * is kept as in the JSON.
     */
    @SerializedName("trip_stop_addresses")
    private List<TripStopAddresses> tripStopAddresses;
    @SerializedName("actual_trip_stop_address")
    private List<TripStopAddresses> actualTripStopAddress;
    @SerializedName("provider_id")
    private String providerId;
    @SerializedName("provider_first_name")
    private String providerFirstName;
    @SerializedName("provider_last_name")
    private String providerLastName;
    @SerializedName("is_favourite_provider")
    private boolean isFavouriteProvider;
    /**
     * Like every is-prefixed field here except isFavouriteProvider, isOtpVerification,
     * isRideShare, isFixedFare, isUseWallet and isTip, this is an int, so callers compare it with
     * numbers rather than test it as a boolean.
     */
    @SerializedName("is_provider_accepted")
    private int isProviderAccepted;
    @SerializedName("is_provider_status")
    private int isProviderStatus;
    @SerializedName("is_provider_rated")
    private int isProviderRated;
    @SerializedName("is_trip_completed")
    private int isTripCompleted;
    @SerializedName("is_trip_cancelled")
    private int isTripCancelled;
    @SerializedName("is_trip_cancelled_by_user")
    private int isTripCancelledByUser;
    @SerializedName("is_cancellation_fee")
    private int isCancellationFee;
    @SerializedName("is_otp_verification")
    private boolean isOtpVerification;
    /**
     * Stored as an int, so a code with leading zeros loses them if formatted as a plain number.
     */
    @SerializedName("confirmation_code")
    private int confirmationCode;
    @SerializedName("is_ride_share")
    private boolean isRideShare;
    /**
     * fixedPrice is a separate key; it reads 0.0 whenever the reply omits it, whatever isFixedFare
     * says.
     */
    @SerializedName("is_fixed_fare")
    private boolean isFixedFare;
    @SerializedName("fixed_price")
    private double fixedPrice;
    @SerializedName("toll_amount")
    private double tollAmount;
    @SerializedName("is_min_fare_used")
    private int isMinFareUsed;
    @SerializedName("total")
    private double total;
    @SerializedName("total_time")
    private double totalTime;
    @SerializedName("total_distance")
    private double totalDistance;
    /**
     * An int kept with totalDistance; this class converts no distance.
     */
    @SerializedName("unit")
    private int unit;
    /**
     * Two currency strings under separate keys, currency and currencycode; callers pick which one
     * to show.
     */
    @SerializedName("currency")
    private String currency;
    @SerializedName("currencycode")
    private String currencycode;
    @SerializedName("invoice_number")
    private String invoiceNumber;
    /**
     * 0 card, 1 cash.
     */
    @SerializedName("payment_mode")
    private int paymentMode;
    @SerializedName("payment_gateway_type")
    private int paymentGatewayType;
    /**
     * 0 processing, 1 paid, 2 failed.
     */
    @SerializedName("payment_status")
    private int paymentStatus;
    @SerializedName("is_use_wallet")
    private boolean isUseWallet;
    @SerializedName("is_tip")
    private boolean isTip;
    @SerializedName("promo_id")
    private String promoId;
    /**
     * Declared as ArrayList, which Gson fills directly; null when no split users are sent.
     */
    @SerializedName("split_payment_users")
    private ArrayList<SplitPaymentRequest> splitPaymentUsers;
    @SerializedName("is_trip_end")
    private int isTripEnd;
    /**
     * Wait time is an int and its price a double; this class does not multiply them.
     */
    @SerializedName("total_wait_time")
    private int totalWaitTime;
    @SerializedName("price_for_waiting_time")
    private double priceForWaitingTime;
    @SerializedName("cancellation_fee")
    private double cancellationFee;
    @SerializedName("map_pin_image_url")
    private String mapPinImageUrl;
    /**
     * The fare parts from here down are doubles copied from the reply and read only through
     * getters.
     */
    @SerializedName("base_distance_cost")
    private double baseDistanceCost;
    @SerializedName("distance_cost")
    private double distanceCost;
    @SerializedName("time_cost")
    private double timeCost;
    @SerializedName("waiting_time_cost")
    private double waitingTimeCost;
    @SerializedName("surge_fee")
    private double surgeFee;
    @SerializedName("tax_fee")
    private double taxFee;
    @SerializedName("tip_amount")
    private double tipAmount;
    @SerializedName("promo_payment")
    private double promoPayment;

    /**
     * The trip travels as its JSON, so every field above survives the Intent.
     */
    public static final Creator<Trip> CREATOR = new Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel in) {
            // The string read must be the one writeToParcel wrote; Gson throws JsonSyntaxException
            // on malformed JSON.
            return new Gson().fromJson(in.readString(), Trip.class);
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serialising through Gson spares TripStopAddresses and SplitPaymentRequest from being
        // Parcelable; by default Gson leaves null fields out, and fromJson restores them as null.
        dest.writeString(new Gson().toJson(this));
    }

    public String getId() {
        return id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getServerStartTimeForSchedule() {
        return serverStartTimeForSchedule;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    /**
     * Returns the stored list, not a copy, so changes made through it alter this trip.
     */
    public List<Integer> getBookingType() {
        return bookingType;
    }

    /**
     * A single int, while bookingType is a list, so a trip has one trip type but may carry several
     * booking codes.
     */
    public int getTripType() {
        return tripType;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public List<Double> getSourceLocation() {
        return sourceLocation;
    }

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }

    public List<TripStopAddresses> getTripStopAddresses() {
        return tripStopAddresses;
    }

    public List<TripStopAddresses> getActualTripStopAddress() {
        return actualTripStopAddress;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public boolean isFavouriteProvider() {
        return isFavouriteProvider;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public int getIsTripCancelled() {
        return isTripCancelled;
    }

    public int getIsTripCancelledByUser() {
        return isTripCancelledByUser;
    }

    public int getIsCancellationFee() {
        return isCancellationFee;
    }

    public boolean isOtpVerification() {
        return isOtpVerification;
    }

    public int getConfirmationCode() {
        return confirmationCode;
    }

    public boolean isRideShare() {
        return isRideShare;
    }

    public boolean isFixedFare() {
        return isFixedFare;
    }

    public double getFixedPrice() {
        return fixedPrice;
    }

    public double getTollAmount() {
        return tollAmount;
    }

    public int getIsMinFareUsed() {
        return isMinFareUsed;
    }

    public double getTotal() {
        return total;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public int getUnit() {
        return unit;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencycode() {
        return currencycode;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public int getPaymentGatewayType() {
        return paymentGatewayType;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public boolean isUseWallet() {
        return isUseWallet;
    }

    /**
     * Named isIsTip because the field isTip already starts with is; the other boolean getters here
     * drop the repeat.
     */
    public boolean isIsTip() {
        return isTip;
    }

    public String getPromoId() {
        return promoId;
    }

    public ArrayList<SplitPaymentRequest> getSplitPaymentUsers() {
        return splitPaymentUsers;
    }

    /**
     * The only setter, so promoId is the one field a caller can change after parsing, and the
     * changed value travels in the parcelled JSON.
     */
    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public String getMapPinImageUrl() {
        return mapPinImageUrl;
    }

    public double getBaseDistanceCost() {
        return baseDistanceCost;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public double getWaitingTimeCost() {
        return waitingTimeCost;
    }

    public double getSurgeFee() {
        return surgeFee;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public double getPromoPayment() {
        return promoPayment;
    }
}
