/*
 * Represents one provider's bid on a trip, filled by Gson from JSON and passable between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must read and write the
 * fields in one fixed order. compareTo orders bids by asking price, so a sorted list puts the
 * cheapest first.
 */
package com.jalnoria.eber.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Bids implements Parcelable, Comparable<Bids> {

    @SerializedName("trip_id")
    private String tripId;
    @SerializedName("unique_id")
    private int uniqueId;
    @SerializedName("provider_id")
    private String providerId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
    private String picture;
    @SerializedName("is_favourite_provider")
    private boolean isFavouriteProvider;
    /**
     * Primitive fields such as this price, uniqueId, status and rate read as 0 when their keys are
     * absent.
     */
    @SerializedName("ask_bid_price")
    private double askBidPrice;
    @SerializedName("bid_at")
    private String bidAt;
    @SerializedName("bid_end_at")
    private String bidEndAt;
    @SerializedName("status")
    private int status;
    @SerializedName("currency")
    private String currency;
    @SerializedName("rate")
    private double rate;


    /**
     * Restores a bid from a Parcel written by writeToParcel. Each read consumes the next value, so
     * reordering or adding a field here without the same change there shifts every later value
     * into the wrong field.
     */
    protected Bids(Parcel in) {
        tripId = in.readString();
        uniqueId = in.readInt();
        providerId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        picture = in.readString();
        // The flag travels as a byte: writeToParcel stores 1 or 0, and any non-zero byte reads
        // back as true.
        isFavouriteProvider = in.readByte() != 0;
        askBidPrice = in.readDouble();
        bidAt = in.readString();
        bidEndAt = in.readString();
        status = in.readInt();
        currency = in.readString();
        rate = in.readDouble();
    }

    /**
     * Android uses this static field to rebuild bids from a Parcel, and newArray lets it allocate
     * typed arrays of the requested size.
     */
    public static final Creator<Bids> CREATOR = new Creator<Bids>() {
        @Override
        public Bids createFromParcel(Parcel in) {
            return new Bids(in);
        }

        @Override
        public Bids[] newArray(int size) {
            return new Bids[size];
        }
    };

    public double getAskBidPrice() {
        return askBidPrice;
    }

    public String getBidAt() {
        return bidAt;
    }

    public String getBidEndAt() {
        return bidEndAt;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public String getProviderId() {
        return providerId;
    }

    public double getRate() {
        return rate;
    }

    public int getStatus() {
        return status;
    }

    public String getTripId() {
        return tripId;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public boolean isFavouriteProvider() {
        return isFavouriteProvider;
    }

    public void setAskBidPrice(double askBidPrice) {
        this.askBidPrice = askBidPrice;
    }

    public void setBidAt(String bidAt) {
        this.bidAt = bidAt;
    }

    public void setBidEndAt(String bidEndAt) {
        this.bidEndAt = bidEndAt;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFavouriteProvider(boolean favouriteProvider) {
        isFavouriteProvider = favouriteProvider;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Returns 0 because the bid holds no file descriptors or other special objects in its Parcel
     * form.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same sequence as the Parcel constructor: string, int, four strings, byte, double, two
     * strings, int, string, double.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tripId);
        dest.writeInt(uniqueId);
        dest.writeString(providerId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(picture);
        dest.writeByte((byte) (isFavouriteProvider ? 1 : 0));
        dest.writeDouble(askBidPrice);
        dest.writeString(bidAt);
        dest.writeString(bidEndAt);
        dest.writeInt(status);
        dest.writeString(currency);
        dest.writeDouble(rate);
    }

    /**
     * Compares only askBidPrice with Double.compare, so bids at 12.5 and 10.0 sort as 10.0 then
     * 12.5, and two bids at the same price compare as 0 whatever their other fields; a null
     * argument throws NullPointerException.
     */
    @Override
    public int compareTo(Bids bids) {
        return Double.compare(this.getAskBidPrice(), bids.getAskBidPrice());
    }
}
