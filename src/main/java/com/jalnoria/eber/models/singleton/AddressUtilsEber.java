package com.jalnoria.eber.models.singleton;

/**
 * Reached by every screen as BaseActivity.addressUtils; no screen reads anything from it.
 */
public class AddressUtilsEber {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AddressUtilsEber instance = new AddressUtilsEber();

    public static AddressUtilsEber getInstance() {
        return instance;
    }
}
