/*
 * Gives drawer-hosted fragments a common base: onCreate caches the hosting MainDrawerActivity in
 * the protected activity field for subclasses, and onDestroy logs, instead of rethrowing, any
 * exception raised during framework teardown.
 */
package app.booking;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.utils.LogUtils;

public abstract class BaseDrawerFragment extends Fragment
        implements View.OnClickListener {
    public static String logTag = "a";
    protected
    MainDrawerActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainDrawerActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();


        } catch (Exception e) {
            LogUtils.logError(logTag, e);
        }
    }
}
