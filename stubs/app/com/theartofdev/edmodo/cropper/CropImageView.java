package com.theartofdev.edmodo.cropper;

/** Stand-in for the image cropper library's CropImageView (not served): only its guidelines setting is named. */
public final class CropImageView {
    public enum Guidelines {
        ON
    }
}
