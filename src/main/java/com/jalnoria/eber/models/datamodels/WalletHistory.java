/*
 * Reuses RedeemPointHistory's fields and parcel reading through super(in), adding its own CREATOR
 * so Android rebuilds a WalletHistory, not the base type, from a Parcel.
 */
package com.jalnoria.eber.models.datamodels;

import android.os.Parcel;

/**
 * A wallet history entry; it carries the same keys as RedeemPointHistory.
 */
public class WalletHistory extends RedeemPointHistory {

    protected WalletHistory(Parcel in) {
        super(in);
    }

    public static final Creator<WalletHistory> CREATOR = new Creator<WalletHistory>() {
        @Override
        public WalletHistory createFromParcel(Parcel in) {
            return new WalletHistory(in);
        }

        @Override
        public WalletHistory[] newArray(int size) {
            return new WalletHistory[size];
        }
    };
}
