/*
 * Holds one country's name, dialling code and allowed phone-number lengths, read from JSON by Gson
 * through the annotated keys and passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the four fields in the same order, or values land in the
 * wrong fields.
 */
package com.jalnoria.eber.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Country implements Parcelable {
    @SerializedName("country_name")
    private String countryName;
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    @SerializedName("phone_number_length")
    private int phoneNumberLength;
    @SerializedName("phone_number_min_length")
    private int phoneNumberMinLength;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: two strings, then two ints.
     */
    protected Country(Parcel in) {
        countryName = in.readString();
        countryPhoneCode = in.readString();
        phoneNumberLength = in.readInt();
        phoneNumberMinLength = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild Country objects and arrays from a Parcel.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryName);
        dest.writeString(countryPhoneCode);
        dest.writeInt(phoneNumberLength);
        dest.writeInt(phoneNumberMinLength);
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public int getPhoneNumberLength() {
        return phoneNumberLength;
    }

    public int getPhoneNumberMinLength() {
        return phoneNumberMinLength;
    }

    /**
     * These two setters let a caller override the lengths after parsing; the parcel then carries
     * whatever values are set.
     */
    public void setPhoneNumberLength(int phoneNumberLength) {
        this.phoneNumberLength = phoneNumberLength;
    }

    public void setPhoneNumberMinLength(int phoneNumberMinLength) {
        this.phoneNumberMinLength = phoneNumberMinLength;
    }
}
