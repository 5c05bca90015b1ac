/*
 * Applies an app language to a context: setLocale picks the language, falling back through the
 * supported codes in R.array.language_code to English. It sets that language as the process
 * default and on the resources' configuration, then returns a wrapper around the same context.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.cabe.rider.R;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper setLocale(Context context, String language) {

        Resources res = context.getResources();
        // Change locale settings in the app.
        Configuration configuration = res.getConfiguration();
        Locale deviceLocal = configuration.locale;

        // The fallback runs only for an empty language that differs from the device language; any
        // other value is applied as given.
        if (!deviceLocal.getLanguage().equals(language)) {
            if (TextUtils.isEmpty(language)) {
                // Use the device language if it is supported, otherwise English
                TypedArray arrays = context.getResources().obtainTypedArray(R.array.language_code);
                String tempLang = "en";
                // A device language found in the list is also saved as the preferred code;
                // otherwise English is used and not saved.
                for (int i = 0; i < arrays.length(); i++) {
                    if (TextUtils.equals(arrays.getString(i), deviceLocal.getLanguage())) {
                        tempLang = deviceLocal.getLanguage();
                        PreferenceHelper.getInstance(context).putLanguageCode(tempLang);
                    }
                }
                arrays.recycle();
                language = tempLang;
            }
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        configuration.locale = locale;
        // Layout direction follows the locale, so right-to-left languages mirror the layouts.
        configuration.setLayoutDirection(locale);
        // Changes the shared Resources in place, so the new locale reaches everything that uses
        // them, not only the returned wrapper.
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return new LocaleContextWrapper(context);
    }
}
