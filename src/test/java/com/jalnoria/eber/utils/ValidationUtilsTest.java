/*
 * Checks two input rules on a Robolectric application: password errors are compared with the app's
 * string resources, and a phone number's length is tested against minimum and maximum lengths
 * stored in PreferenceHelper.
 */
package com.jalnoria.eber.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cabe.rider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidationUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void passwordIsRequiredAndNeedsSixCharacters() {
        // An empty password and a five-character one give different messages, so the missing case
        // is told apart from the too-short one; six characters is the first valid length.
        assertEquals(context.getString(R.string.msg_enter_password),
                ValidationUtils.validatePassword(context, "").getErrorMsg());
        assertEquals(context.getString(R.string.msg_enter_valid_password),
                ValidationUtils.validatePassword(context, "12345").getErrorMsg());
        assertTrue(ValidationUtils.validatePassword(context, "123456").isValid());
    }

    @Test
    public void phoneLengthMustLieWithinTheServerLimits() {
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);
        preferences.putMinimumPhoneNumberLength(8);
        preferences.putMaximumPhoneNumberLength(10);
        // Reading the limits back through the getters also checks that the stored values
        // round-trip.
        int min = preferences.getMinimumPhoneNumberLength();
        int max = preferences.getMaximumPhoneNumberLength();

        // With min 8 and max 10 both ends are inclusive: 7 digits is out, 8 and 10 are in, 11 is
        // out.
        assertTrue(UiUtils.isLengthOutOfRange("1234567", min, max));
        assertFalse(UiUtils.isLengthOutOfRange("12345678", min, max));
        assertFalse(UiUtils.isLengthOutOfRange("1234567890", min, max));
        assertTrue(UiUtils.isLengthOutOfRange("12345678901", min, max));
    }
}
