/*
 * Robolectric tests of the app's dialog classes, each shown over a bare Activity that uses
 * AppTheme. Each test subclasses a dialog and makes its callbacks append to the shared calls list.
 * It then clicks, types or touches inside the dialog and compares the list, in order, with the
 * callbacks it expects. Callbacks that are not of interest are left empty, so calls records only
 * what the test checks.
 */
package com.jalnoria.eber.components;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.google.gson.Gson;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ParseContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    /**
     * Each callback's value in the order it fired; a fresh instance is made for each test, so the
     * list starts empty.
     */
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any dialog is created, so every dialog inflates under the app's theme.
        activity.setTheme(R.style.AppTheme);
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void bigLabelDialogWithoutNoLabelOffersOnlyYes() {
        // An empty fourth label hides the No button, leaving Yes as the only choice.
        BigLabelDialog dialog = new BigLabelDialog(activity, "Exit", "Sure?", "Yes", "") {
            @Override
            public void onYesClicked() {
                calls.add("yes");
            }

            @Override
            public void onNoClicked() {
                calls.add("no");
            }
        };
        dialog.show();
        assertEquals("Exit", text(dialog, R.id.tvDialogLabel));
        assertEquals(View.GONE, dialog.findViewById(R.id.btnNo).getVisibility());
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(Arrays.asList("yes"), calls);
    }

    @Test
    public void verifyPaymentDialogSendsReferenceAndEnteredValue() {
        // "otp" is used as the key for the entered value, and "ref-1" as the reference.
        VerifyPaymentDialog dialog = new VerifyPaymentDialog(activity, "otp", "ref-1") {
            @Override
            public void sendVerification(HashMap<String, Object> map) {
                calls.add(map);
            }
        };
        dialog.show();
        ((EditText) dialog.findViewById(R.id.etRequiredParam)).setText(" 1234 ");
        dialog.findViewById(R.id.btnSubmit).performClick();
        HashMap<String, Object> expected = new HashMap<>();
        expected.put("reference", "ref-1");
        expected.put("otp", "1234");
        assertEquals(Arrays.asList(expected), calls);
    }

    @Test
    public void cancelReasonDialogReportsCheckedReasonAndShowsFee() {
        // The fee string is shown after a "Cancellation fee: " prefix.
        CancelReasonDialog dialog = new CancelReasonDialog(activity, Arrays.asList("Late", "Changed plans"), "$2.00") {
            @Override
            public void onReasonSelected(String reason) {
                calls.add(reason);
            }

            @Override
            public void onCancelClick() {
                calls.add("close");
            }
        };
        dialog.show();
        // Running the looper lets the reason list lay out its rows before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Cancellation fee: $2.00", text(dialog, R.id.tvCancelFee));
        // Cancel with no reason checked records nothing. After the second reason is checked,
        // Cancel reports "Changed plans", and Close then reports "close".
        dialog.findViewById(R.id.btnCancelTrip).performClick();
        RecyclerView reasons = dialog.findViewById(R.id.rcvCancelReason);
        reasons.getChildAt(1).findViewById(R.id.rbReason).performClick();
        dialog.findViewById(R.id.btnCancelTrip).performClick();
        dialog.findViewById(R.id.btnClose).performClick();
        assertEquals(Arrays.asList("Changed plans", "close"), calls);
    }

    @Test
    public void existingDialogsOpenWithTheirLayouts() {
        // The last label is shown on the enable button, and only its callback adds to calls in
        // this test.
        EnableDisableDialog enableDialog = new EnableDisableDialog(activity, "No internet", "Exit", "Settings") {
            @Override
            public void onDisableClicked() {
            }

            @Override
            public void onEnableClicked() {
                calls.add("enable");
            }
        };
        enableDialog.show();
        assertEquals("Settings", text(enableDialog, R.id.btnEnable));
        enableDialog.findViewById(R.id.btnEnable).performClick();

        NotificationDialog notificationDialog = new NotificationDialog(activity, "Waiting") {
            @Override
            public void onCloseClicked() {
            }
        };
        notificationDialog.show();
        // Text set after show replaces the message shown.
        notificationDialog.setMessage("Code 12");
        assertEquals("Code 12", text(notificationDialog, R.id.tvNotifyMessage));

        // As with BigLabelDialog, an empty no-label hides btnNo.
        PaymentFailedDialog failedDialog = new PaymentFailedDialog(activity, "Failed", "Retry?", "Pay", "", "") {
            @Override
            public void onYesClicked() {
            }

            @Override
            public void onNoClicked() {
            }

            @Override
            public void onPayByOtherPayment() {
            }
        };
        failedDialog.show();
        assertEquals(View.GONE, failedDialog.findViewById(R.id.btnNo).getVisibility());

        // With the flags false and true, the email field is hidden and the SMS field is shown.
        VerifyDetailDialog detailDialog = new VerifyDetailDialog(activity, false, true) {
            @Override
            public void onVerifyCancelled() {
            }

            @Override
            public void onVerify(EditText etEmailVerify, EditText etSMSVerify) {
            }
        };
        detailDialog.show();
        assertEquals(View.GONE, detailDialog.findViewById(R.id.etEmailVerify).getVisibility());
        assertEquals(View.VISIBLE, detailDialog.findViewById(R.id.etSMSVerify).getVisibility());

        LanguageDialog languageDialog = new LanguageDialog(activity) {
            @Override
            public void onLanguageSelected(String name, String code) {
            }
        };
        languageDialog.show();
        // The language dialog builds its list from its own data and shows two rows.
        assertEquals(2, ((RecyclerView) languageDialog.findViewById(R.id.rcvCountryCode)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("enable"), calls);
    }

    @Test
    public void countryCodeDialogReportsTappedRowOfFilteredList() {
        // Two countries, Canada (+1) and India (+91), parsed the way server data would be.
        Country[] countries = new Gson().fromJson("[{\"country_name\":\"Canada\",\"country_phone_code\":\"+1\"},"
                + "{\"country_name\":\"India\",\"country_phone_code\":\"+91\"}]", Country[].class);
        CountryCodeDialog dialog = new CountryCodeDialog(activity, new ArrayList<>(Arrays.asList(countries))) {
            @Override
            public void onCountrySelected(int position, ArrayList<Country> list) {
                calls.add(list.get(position).getCountryPhoneCode());
            }
        };
        dialog.show();
        ((EditText) dialog.findViewById(R.id.etCountrySearch)).setText("ind");
        ShadowLooper.idleMainLooper();
        RecyclerView list = dialog.findViewById(R.id.rcvCountryCode);
        View row = list.getChildAt(0);
        // The tap is sent through the list as a down and an up touch event at the row's centre.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The position refers to the filtered list, so the result is India's +91, not Canada's +1.
        assertEquals(Arrays.asList("+91"), calls);
    }

    @Test
    public void splitRequestDialogSetsChosenPaymentModeOnceAccepted() {
        // Sets up the number formats that turn the total 12.5 into "12.50".
        ParseContent.getInstance().initFormats();
        SplitPaymentRequest request = new Gson().fromJson(
                "{\"first_name\":\"Asha\",\"last_name\":\"K\",\"total\":12.5,\"status\":1}", SplitPaymentRequest.class);
        // The request is on CurrentTrip only while the dialog is built and is cleared before show,
        // so the text shown comes from what the constructor read.
        CurrentTrip.getInstance().setSplitPaymentRequest(request);
        SplitPaymentRequestDialog dialog = new SplitPaymentRequestDialog(activity) {
            @Override
            public void onAccept() {
                calls.add(request.getPaymentMode());
            }

            @Override
            public void onDecline() {
            }
        };
        CurrentTrip.getInstance().setSplitPaymentRequest(null);
        dialog.show();
        assertEquals("Asha K asks you to split the fare of 12.50", text(dialog, R.id.tvDialogMessage));
        dialog.findViewById(R.id.rbCash).performClick();
        dialog.findViewById(R.id.btnAccept).performClick();
        // Choosing cash before accepting sets payment mode "1" on the request.
        assertEquals(Arrays.asList("1"), calls);
    }
}
