/*
 * Carries one redeem-point or wallet history entry, filled by Gson from JSON through the
 * @SerializedName keys and passed between Android components as a Parcelable. writeToParcel
 * flattens the fields in a fixed order, and CREATOR rebuilds an object by handing the Parcel to
 * the protected constructor, which reads them back in that same order. Timestamps stay as the raw
 * strings from the JSON, and the getters and setters read and write the fields directly with no
 * checks.
 */
package com.jalnoria.eber.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RedeemPointHistory implements Parcelable{

	@SerializedName("wallet_comment_id")
	private int walletCommentId;
	@SerializedName("unique_id")
	private int uniqueId;
	@SerializedName("user_unique_id")
	private int userUniqueId;
	@SerializedName("from_amount")
	private double fromAmount;
	@SerializedName("to_currency_code")
	private String toCurrencyCode;
	@SerializedName("created_at")
	private String createdAt;
	@SerializedName("current_rate")
	private double currentRate;
	@SerializedName("wallet_status")
	private int walletStatus;
	@SerializedName("added_wallet")
	private double addedWallet;
	@SerializedName("total_wallet_amount")
	private double totalWalletAmount;
	@SerializedName("from_currency_code")
	private String fromCurrencyCode;
	@SerializedName("user_type")
	private int userType;
	@SerializedName("updated_at")
	private String updatedAt;
	@SerializedName("user_id")
	private String userId;
	/**
	 * The JSON key "_id" maps here, kept apart from the numeric unique_id and user_unique_id
	 * fields.
	 */
	@SerializedName("_id")
	private String id;
	@SerializedName("country_id")
	private String countryId;
	@SerializedName("wallet_amount")
	private double walletAmount;
	@SerializedName("wallet_description")
	private String walletDescription;
	@SerializedName("added_redeem_point")
	private int addedRedeemPoint;
	@SerializedName("redeem_point_description")
	private String redeemPointDescription;
	@SerializedName("total_redeem_point")
	private int totalRedeemPoint;

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them; a Parcel carries no
	 * field names, so moving or adding a read on only one side shifts every later value, for
	 * example an int read landing on the bytes of the following double.
	 */
	protected RedeemPointHistory(Parcel in) {
		walletCommentId = in.readInt();
		uniqueId = in.readInt();
		userUniqueId = in.readInt();
		fromAmount = in.readDouble();
		// readString gives back null where writeString wrote null, so a string missing from the
		// JSON stays null after the round trip.
		toCurrencyCode = in.readString();
		createdAt = in.readString();
		currentRate = in.readDouble();
		walletStatus = in.readInt();
		addedWallet = in.readDouble();
		totalWalletAmount = in.readDouble();
		fromCurrencyCode = in.readString();
		userType = in.readInt();
		updatedAt = in.readString();
		userId = in.readString();
		id = in.readString();
		countryId = in.readString();
		walletAmount = in.readDouble();
		walletDescription = in.readString();
		addedRedeemPoint = in.readInt();
		redeemPointDescription = in.readString();
		totalRedeemPoint = in.readInt();
	}

	/**
	 * Android rebuilds instances from a Parcel through this field, which must be public, static
	 * and named CREATOR for the framework to find it.
	 */
	public static final Creator<RedeemPointHistory> CREATOR = new Creator<RedeemPointHistory>() {
		@Override
		public RedeemPointHistory createFromParcel(Parcel in) {
			return new RedeemPointHistory(in);
		}

		@Override
		public RedeemPointHistory[] newArray(int size) {
			// Returns an array of the requested size holding only nulls, for the Parcel code to
			// fill.
			return new RedeemPointHistory[size];
		}
	};

	/**
	 * Returns 0 because no field is a file descriptor, the only special content this flag reports.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all 21 fields in declaration order, ints and doubles as primitives and strings
	 * possibly null; flags is unused because nothing nested is written. Any new field needs a
	 * write here and a read in the constructor at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(walletCommentId);
		dest.writeInt(uniqueId);
		dest.writeInt(userUniqueId);
		dest.writeDouble(fromAmount);
		dest.writeString(toCurrencyCode);
		dest.writeString(createdAt);
		dest.writeDouble(currentRate);
		dest.writeInt(walletStatus);
		dest.writeDouble(addedWallet);
		dest.writeDouble(totalWalletAmount);
		dest.writeString(fromCurrencyCode);
		dest.writeInt(userType);
		dest.writeString(updatedAt);
		dest.writeString(userId);
		dest.writeString(id);
		dest.writeString(countryId);
		dest.writeDouble(walletAmount);
		dest.writeString(walletDescription);
		dest.writeInt(addedRedeemPoint);
		dest.writeString(redeemPointDescription);
		dest.writeInt(totalRedeemPoint);
	}

	/**
	 * From here down the accessors touch fields directly; a key absent from the JSON leaves its
	 * number at 0 and its string at null, which these getters return unchanged.
	 */
	public int getAddedRedeemPoint() {
		return addedRedeemPoint;
	}

	public double getAddedWallet() {
		return addedWallet;
	}

	public String getCountryId() {
		return countryId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public double getCurrentRate() {
		return currentRate;
	}

	public double getFromAmount() {
		return fromAmount;
	}

	public String getFromCurrencyCode() {
		return fromCurrencyCode;
	}

	public String getId() {
		return id;
	}

	public String getRedeemPointDescription() {
		return redeemPointDescription;
	}

	public String getToCurrencyCode() {
		return toCurrencyCode;
	}

	public int getTotalRedeemPoint() {
		return totalRedeemPoint;
	}

	public double getTotalWalletAmount() {
		return totalWalletAmount;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getUserId() {
		return userId;
	}

	public int getUserType() {
		return userType;
	}

	public int getUserUniqueId() {
		return userUniqueId;
	}

	public double getWalletAmount() {
		return walletAmount;
	}

	public int getWalletCommentId() {
		return walletCommentId;
	}

	public String getWalletDescription() {
		return walletDescription;
	}

	public int getWalletStatus() {
		return walletStatus;
	}

	/**
	 * Setters do no validation; whatever they store is what writeToParcel sends, since it reads
	 * the fields at write time.
	 */
	public void setAddedRedeemPoint(int addedRedeemPoint) {
		this.addedRedeemPoint = addedRedeemPoint;
	}

	public void setAddedWallet(double addedWallet) {
		this.addedWallet = addedWallet;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setCurrentRate(double currentRate) {
		this.currentRate = currentRate;
	}

	public void setFromAmount(double fromAmount) {
		this.fromAmount = fromAmount;
	}

	public void setFromCurrencyCode(String fromCurrencyCode) {
		this.fromCurrencyCode = fromCurrencyCode;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRedeemPointDescription(String redeemPointDescription) {
		this.redeemPointDescription = redeemPointDescription;
	}

	public void setToCurrencyCode(String toCurrencyCode) {
		this.toCurrencyCode = toCurrencyCode;
	}

	public void setTotalRedeemPoint(int totalRedeemPoint) {
		this.totalRedeemPoint = totalRedeemPoint;
	}

	public void setTotalWalletAmount(double totalWalletAmount) {
		this.totalWalletAmount = totalWalletAmount;
	}

	public void setUniqueId(int uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setUserUniqueId(int userUniqueId) {
		this.userUniqueId = userUniqueId;
	}

	public void setWalletAmount(double walletAmount) {
		this.walletAmount = walletAmount;
	}

	public void setWalletCommentId(int walletCommentId) {
		this.walletCommentId = walletCommentId;
	}

	public void setWalletDescription(String walletDescription) {
		this.walletDescription = walletDescription;
	}

	public void setWalletStatus(int walletStatus) {
		this.walletStatus = walletStatus;
	}
}
