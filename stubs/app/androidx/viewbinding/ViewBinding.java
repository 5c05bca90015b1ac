package androidx.viewbinding;

import android.view.View;

/** Stand-in for androidx.databinding:viewbinding's ViewBinding (not served); Stripe's card widget implements it. */
public interface ViewBinding {
    View getRoot();
}
