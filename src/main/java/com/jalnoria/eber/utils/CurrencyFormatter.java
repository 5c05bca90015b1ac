package com.jalnoria.eber.utils;

import java.text.NumberFormat;
import java.util.Currency;

public class CurrencyFormatter {
    private static final CurrencyFormatter instance = new CurrencyFormatter();

    public static CurrencyFormatter getInstance() {
        return instance;
    }

    /**
     * Formats amounts in the device locale with the symbol of the given ISO currency code (the
     * locale's own currency when the code is null).
     */
    public NumberFormat getCurrencyFormat(String currencyCode) {
        // A new format is made on each call, so the caller may change it freely. An unknown code,
        // or "", makes Currency.getInstance throw IllegalArgumentException.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        if (currencyCode != null) {
            format.setCurrency(Currency.getInstance(currencyCode));
        }
        return format;
    }
}
