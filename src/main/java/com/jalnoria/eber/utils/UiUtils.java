/*
 * Static helpers that screens call for dialogs, toasts, code-to-text lookups, number and date
 * text, bitmaps and the dialer. The only shared state is the single progress dialog held in a
 * static field. showProgressDialog first dismisses whatever that field holds, and
 * dismissProgressDialog always empties it, so paired calls from different screens act on the same
 * slot. Error and message codes become text through a string resource looked up by name, falling
 * back to the raw code.
 */
package com.jalnoria.eber.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.text.HtmlCompat;

import com.cabe.rider.R;

import java.text.DecimalFormat;
import java.util.TimeZone;

public class UiUtils {
    /**
     * One progress dialog for the whole app: showing a new one closes the one before.
     */
    private static Dialog progressDialog;

    public static void showProgressDialog(Context context) {
        // Closing the previous dialog first keeps at most one on screen; without it an older
        // dialog would stay open with nothing left holding it to dismiss.
        dismissProgressDialog();
        // A finishing activity can no longer show a window, so nothing is shown, and the slot
        // stays null after the dismissal above.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new Dialog(context);
        progressDialog.setContentView(new ProgressBar(context));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later dismiss does not act on a
        // dialog left from an earlier screen.
        progressDialog = null;
    }

    /**
     * Shows a failure message; the code is not shown (callers pass 0).
     */
    public static void showMessageDialog(Context context, int code, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The text of an error code is the string resource error_code_&lt;code&gt;, or the code itself
     * when there is none.
     */
    public static void showErrorCode(int code, Context context) {
        showToast(codeText(context, "error_code_", String.valueOf(code)), context);
    }

    /**
     * The text of a message code is the string resource message_code_&lt;code&gt;, or the code
     * itself when there is none.
     */
    public static void showMessageCode(String code, Context context) {
        showToast(codeText(context, "message_code_", code), context);
    }

    private static String codeText(Context context, String prefix, String code) {
        // The resource name is built from prefix and code: prefix error_code_ with code 405 looks
        // up error_code_405. getIdentifier returns 0 when no such string exists, and then the code
        // text itself is shown.
        int id = context.getResources().getIdentifier(prefix + code, "string",
                context.getPackageName());
        return id != 0 ? context.getString(id) : code;
    }

    public static boolean isLengthOutOfRange(String text, int min, int max) {
        // Both bounds are inclusive: with min 6 and max 20, lengths 6 through 20 are in range and
        // 5 or 21 are out. A null text throws.
        return text.length() < min || text.length() > max;
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The day with its English ordinal suffix, e.g. 1st, 2nd, 3rd, 11th, 22nd.
     */
    public static String getOrdinalSuffix(int day) {
        // Numbers ending in 11, 12 or 13 take th whatever their last digit, so 11 gives 11th and
        // 112 gives 112th, while 21 falls through to the switch and gives 21st.
        if (day % 100 >= 11 && day % 100 <= 13) {
            return day + "th";
        }
        switch (day % 10) {
            case 1:
                return day + "st";
            case 2:
                return day + "nd";
            case 3:
                return day + "rd";
            default:
                return day + "th";
        }
    }

    public static String trimmedAddress(String address) {
        return address == null ? null : address.trim();
    }

    /**
     * The distance a base price covers, e.g. " for the first 2 km".
     */
    public static String buildFirstDistanceText(Context context, double distance, String unit) {
        // The 0.## pattern shows at most two decimals and drops trailing zeros, so 2.0 prints as 2
        // and 2.456 as 2.46.
        return context.getString(R.string.text_for_first_distance,
                new DecimalFormat("0.##").format(distance), unit);
    }

    /**
     * Unit 1 is kilometres, any other unit miles.
     */
    public static String getUnitString(Context context, int unit) {
        return context.getString(unit == 1 ? R.string.text_unit_km : R.string.text_unit_mile);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports a width or height of zero or less; the minimum
        // of 1 keeps createBitmap from being given a size it rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableResToBitmap(Context context, int drawableRes) {
        return drawableToBitmap(AppCompatResources.getDrawable(context, drawableRes));
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static void dialPhone(Activity activity, String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }
}
