/*
 * Package-scoped alias for View.OnFocusChangeListener that declares no methods of its own.
 */
package com.solretix.challenge;

import android.view.View;

interface ViewFocusChangeListener extends View.OnFocusChangeListener {
}
