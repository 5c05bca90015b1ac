package com.jalnoria.eber.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;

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
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void bigLabelDialogWithoutNoLabelOffersOnlyYes() {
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
        ShadowLooper.idleMainLooper();
        assertEquals("Cancellation fee: $2.00", text(dialog, R.id.tvCancelFee));
        dialog.findViewById(R.id.btnCancelTrip).performClick();
        RecyclerView reasons = dialog.findViewById(R.id.rcvCancelReason);
        reasons.getChildAt(1).findViewById(R.id.rbReason).performClick();
        dialog.findViewById(R.id.btnCancelTrip).performClick();
        dialog.findViewById(R.id.btnClose).performClick();
        assertEquals(Arrays.asList("Changed plans", "close"), calls);
    }

    @Test
    public void existingDialogsOpenWithTheirLayouts() {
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
        notificationDialog.setMessage("Code 12");
        assertEquals("Code 12", text(notificationDialog, R.id.tvNotifyMessage));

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

        VerifyAccountDialog accountDialog = new VerifyAccountDialog(activity, "Password", "Ok", "Cancel", "Hint", true) {
            @Override
            public void onDisablePasswordClicked() {
            }

            @Override
            public void onPasswordSubmitted(EditText editText) {
            }

            @Override
            public void onForgotPasswordClicked() {
            }
        };
        accountDialog.show();
        new ChoosePictureDialog(activity) {
            @Override
            public void onCameraClicked() {
            }

            @Override
            public void onGalleryClicked() {
            }
        }.show();
        assertTrue(accountDialog.isShowing());
        assertEquals(Arrays.asList("enable"), calls);
    }
}
