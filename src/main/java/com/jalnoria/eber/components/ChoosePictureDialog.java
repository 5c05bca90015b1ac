/*
 * Shows a full-width dialog with a camera icon and a gallery icon. The dialog has no title bar, a
 * transparent background and no dimming. Each tap goes to the subclass through one of two abstract
 * callbacks.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.cabe.rider.R;

public abstract class ChoosePictureDialog extends Dialog implements View.OnClickListener {
    private final ImageView cameraIcon;
    private final ImageView galleryIcon;

    public ChoosePictureDialog(Context context) {
        super(context);
        // The title feature has to be requested before setContentView installs the window decor,
        // or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_picture);
        cameraIcon = findViewById(R.id.ivCamera);
        galleryIcon = findViewById(R.id.ivGallery);
        galleryIcon.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A dim amount of zero leaves the screen behind the dialog at full brightness, so only the
        // layout's own drawing marks the dialog.
        getWindow().setDimAmount(0f);
    }

    public abstract void onCameraClicked();

    public abstract void onGalleryClicked();

    @Override
    public void onClick(View v) {
        // Both icons share this listener, so the view id picks the callback; any other id is
        // ignored.
        int id = v.getId();
        if (id == R.id.ivCamera) {
            onCameraClicked();
        } else if (id == R.id.ivGallery) {
            onGalleryClicked();
        }
    }
}
