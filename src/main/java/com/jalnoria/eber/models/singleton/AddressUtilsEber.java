package com.jalnoria.eber.models.singleton;

/**
 * The app-wide address holder that every screen reaches as BaseActivity.addressUtils.
 */
public class AddressUtilsEber {
    private static final AddressUtilsEber instance = new AddressUtilsEber();

    public static AddressUtilsEber getInstance() {
        return instance;
    }
}
