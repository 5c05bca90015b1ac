/*
 * Holds one app-wide, mutable record of trip state in a single instance created eagerly and
 * reached through getInstance. Its plain getters and setters let screens and parsing code share
 * the trip without passing it around. No method is synchronized, so a write on one thread is only
 * reliably seen on another when callers order their access, for example by doing both on the main
 * thread where ApiHelper's callbacks run. Between trips, clear puts the per-trip fields back to
 * their Java defaults.
 */
package com.jalnoria.eber.models.singleton;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;

import java.util.ArrayList;

/**
 * The live trip as last read from the server (ParseContent fills it from the trip status), plus
 * the country list and the Places session, which outlive a trip.
 */
public class CurrentTrip {
    /**
     * Created when the class loads, so getInstance needs no null check or lock and returns the
     * same object on every call.
     */
    private static final CurrentTrip instance = new CurrentTrip();

    /**
     * Null until setCountryCodes runs. The getter returns the stored list itself, so a change made
     * through it shows up for every reader.
     */
    private ArrayList<Country> countryCodes;
    /**
     * The name keeps its underscore, and its accessors follow it as getCurrent_country and
     * setCurrent_country.
     */
    private Country current_country;
    private AutocompleteSessionToken autocompleteSessionToken;
    /**
     * Null means no trip is held, and clear sets it back to null.
     */
    private String tripNumber;
    private String currencyCode;
    private String providerId;
    /**
     * Status codes are kept as the ints the server sends. clear sets each one to 0, so code that
     * tests them after clear sees 0 rather than a value left over from the last trip.
     */
    private int isProviderAccepted;
    private int isTripEnd;
    private int isTripCanceled;
    private int isProviderStatus;
    private int isProviderRated;
    private int isPromoUsed;
    private int tripType;
    private int paymentMode;
    private int vehiclePriceType;
    private boolean fixedRate;
    private boolean tip;
    private boolean favouriteProvider;
    /**
     * Addresses and coordinates are stored separately. Setting an address does not change its
     * latitude or longitude, so a caller that changes one has to keep the others in step.
     */
    private String srcAddress;
    private String destAddress;
    /**
     * After clear every coordinate is 0, so a cleared trip reads as a point at latitude 0,
     * longitude 0 rather than as missing.
     */
    private double srcLatitude;
    private double srcLongitude;
    private double destLatitude;
    private double destLongitude;
    /**
     * The provider's name, photo and car details, stored as strings; all of them are null after
     * clear.
     */
    private String providerFirstName;
    private String providerLastName;
    private String providerProfileImage;
    private String providerCarBrand;
    private String providerCarModel;
    private String providerCarColor;
    private String providerCarNumber;
    private String driverCarImage;
    /**
     * Stored as a String, not a number. A caller doing arithmetic has to parse it and handle the
     * null that clear leaves.
     */
    private String rating;
    /**
     * Amounts are doubles, so sums carry binary rounding; for example, 0.1 + 0.2 gives
     * 0.30000000000000004. Format these values for display instead of comparing them with ==.
     */
    private double cancellationFee;
    private double priceForWaitingTime;
    /**
     * Whole-number counters; clear resets them to 0 along with the double time and distance
     * fields.
     */
    private int totalWaitTime;
    private int totalTime;
    private double totalDistance;
    private double time;
    private double distance;
    private int unit;
    private double total;
    /**
     * A single split payment request, the type that SettingsDetailsResponse and
     * SearchUseForPaymentSplitResponse also return; null after clear.
     */
    private SplitPaymentRequest splitPaymentRequest;
    /**
     * Stored by reference: setSplitPaymentUsers keeps the caller's own list. clear drops the
     * reference rather than emptying the list, so a caller still holding the list keeps its items.
     */
    private ArrayList<SplitPaymentRequest> splitPaymentUsers;

    /**
     * Returns the shared instance made at class load.
     */
    public static CurrentTrip getInstance() {
        return instance;
    }

    /**
     * Forgets the trip; the country list, the Places session and the rider's currency stay.
     */
    public void clear() {
        // Resets every per-trip field to its Java default (null, 0 or false), the same value a
        // fresh field holds, so after clear the getters read as if no trip had ever been set. A
        // per-trip field added later needs a line here too, or its value carries into the next
        // trip.
        tripNumber = null;
        providerId = null;
        isProviderAccepted = 0;
        isTripEnd = 0;
        isTripCanceled = 0;
        isProviderStatus = 0;
        isProviderRated = 0;
        isPromoUsed = 0;
        tripType = 0;
        paymentMode = 0;
        vehiclePriceType = 0;
        fixedRate = false;
        tip = false;
        favouriteProvider = false;
        srcAddress = null;
        destAddress = null;
        srcLatitude = 0;
        srcLongitude = 0;
        destLatitude = 0;
        destLongitude = 0;
        providerFirstName = null;
        providerLastName = null;
        providerProfileImage = null;
        providerCarBrand = null;
        providerCarModel = null;
        providerCarColor = null;
        providerCarNumber = null;
        driverCarImage = null;
        rating = null;
        cancellationFee = 0;
        priceForWaitingTime = 0;
        totalWaitTime = 0;
        totalTime = 0;
        totalDistance = 0;
        time = 0;
        distance = 0;
        unit = 0;
        total = 0;
        splitPaymentRequest = null;
        splitPaymentUsers = null;
    }

    /**
     * Plain accessors with no checks: the setters accept null and any number, and the getters
     * return the stored objects themselves, not copies.
     */
    public ArrayList<Country> getCountryCodes() { return countryCodes; }
    public void setCountryCodes(ArrayList<Country> value) { countryCodes = value; }
    public Country getCurrent_country() { return current_country; }
    public void setCurrent_country(Country value) { current_country = value; }
    public void setAutocompleteSessionToken(AutocompleteSessionToken value) { autocompleteSessionToken = value; }
    public String getTripNumber() { return tripNumber; }
    public void setTripNumber(String value) { tripNumber = value; }
    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String value) { currencyCode = value; }
    public String getProviderId() { return providerId; }
    public void setProviderId(String value) { providerId = value; }
    public int getIsProviderAccepted() { return isProviderAccepted; }
    public void setIsProviderAccepted(int value) { isProviderAccepted = value; }
    public int getIsTripEnd() { return isTripEnd; }
    public void setIsTripEnd(int value) { isTripEnd = value; }
    public int getIsTripCanceled() { return isTripCanceled; }
    public void setIsTripCanceled(int value) { isTripCanceled = value; }
    public int getIsProviderStatus() { return isProviderStatus; }
    public void setIsProviderStatus(int value) { isProviderStatus = value; }
    public int getIsProviderRated() { return isProviderRated; }
    public void setIsProviderRated(int value) { isProviderRated = value; }
    public int getIsPromoUsed() { return isPromoUsed; }
    public void setIsPromoUsed(int value) { isPromoUsed = value; }
    public int getTripType() { return tripType; }
    public void setTripType(int value) { tripType = value; }
    public int getPaymentMode() { return paymentMode; }
    public void setPaymentMode(int value) { paymentMode = value; }
    public int getVehiclePriceType() { return vehiclePriceType; }
    /**
     * The boolean getters use the is prefix (isFixedRate, isTip, isFavouriteProvider), while the
     * getters for the int flags keep the getIs form.
     */
    public boolean isFixedRate() { return fixedRate; }
    public void setFixedRate(boolean value) { fixedRate = value; }
    public boolean isTip() { return tip; }
    public void setTip(boolean value) { tip = value; }
    public boolean isFavouriteProvider() { return favouriteProvider; }
    public void setFavouriteProvider(boolean value) { favouriteProvider = value; }
    public String getSrcAddress() { return srcAddress; }
    public void setSrcAddress(String value) { srcAddress = value; }
    public String getDestAddress() { return destAddress; }
    public void setDestAddress(String value) { destAddress = value; }
    public double getSrcLatitude() { return srcLatitude; }
    public void setSrcLatitude(double value) { srcLatitude = value; }
    public double getSrcLongitude() { return srcLongitude; }
    public void setSrcLongitude(double value) { srcLongitude = value; }
    public double getDestLatitude() { return destLatitude; }
    public void setDestLatitude(double value) { destLatitude = value; }
    public double getDestLongitude() { return destLongitude; }
    public void setDestLongitude(double value) { destLongitude = value; }
    public String getProviderFirstName() { return providerFirstName; }
    public void setProviderFirstName(String value) { providerFirstName = value; }
    public String getProviderLastName() { return providerLastName; }
    public void setProviderLastName(String value) { providerLastName = value; }
    public String getProviderProfileImage() { return providerProfileImage; }
    public void setProviderProfileImage(String value) { providerProfileImage = value; }
    public String getProviderCarBrand() { return providerCarBrand; }
    public void setProviderCarBrand(String value) { providerCarBrand = value; }
    public String getProviderCarModel() { return providerCarModel; }
    public void setProviderCarModel(String value) { providerCarModel = value; }
    public String getProviderCarColor() { return providerCarColor; }
    public void setProviderCarColor(String value) { providerCarColor = value; }
    public String getProviderCarNumber() { return providerCarNumber; }
    public void setProviderCarNumber(String value) { providerCarNumber = value; }
    public String getDriverCarImage() { return driverCarImage; }
    public void setDriverCarImage(String value) { driverCarImage = value; }
    public String getRating() { return rating; }
    public void setRating(String value) { rating = value; }
    public double getCancellationFee() { return cancellationFee; }
    public void setCancellationFee(double value) { cancellationFee = value; }
    public double getPriceForWaitingTime() { return priceForWaitingTime; }
    public void setPriceForWaitingTime(double value) { priceForWaitingTime = value; }
    public int getTotalWaitTime() { return totalWaitTime; }
    public void setTotalWaitTime(int value) { totalWaitTime = value; }
    public int getTotalTime() { return totalTime; }
    public void setTotalTime(int value) { totalTime = value; }
    public double getTotalDistance() { return totalDistance; }
    public void setTotalDistance(double value) { totalDistance = value; }
    public double getTime() { return time; }
    public void setTime(double value) { time = value; }
    public double getDistance() { return distance; }
    public void setDistance(double value) { distance = value; }
    public int getUnit() { return unit; }
    public void setUnit(int value) { unit = value; }
    public double getTotal() { return total; }
    public void setTotal(double value) { total = value; }
    public SplitPaymentRequest getSplitPaymentRequest() { return splitPaymentRequest; }
    public void setSplitPaymentRequest(SplitPaymentRequest value) { splitPaymentRequest = value; }
    public ArrayList<SplitPaymentRequest> getSplitPaymentUsers() { return splitPaymentUsers; }
    public void setSplitPaymentUsers(ArrayList<SplitPaymentRequest> value) { splitPaymentUsers = value; }
}
