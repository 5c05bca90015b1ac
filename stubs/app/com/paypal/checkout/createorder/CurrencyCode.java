package com.paypal.checkout.createorder;

/** Stand-in for PayPal Checkout's currency codes (the SDK is not served): the currencies PayPal takes. */
public enum CurrencyCode {
    AUD, BRL, CAD, CHF, CNY, CZK, DKK, EUR, GBP, HKD, HUF, ILS, INR, JPY, MXN, MYR, NOK, NZD, PHP, PLN, RUB, SEK, SGD,
    THB, TWD, USD
}
