/*
 * Package-scoped alias for View.OnClickListener that declares no methods of its own.
 */
package com.solretix.challenge;

import android.view.View;

interface ViewClickListener extends View.OnClickListener {
}
