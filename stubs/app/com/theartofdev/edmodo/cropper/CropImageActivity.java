package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the image cropper library's crop screen (not served): it crops nothing and hands the
 * picture's uri straight back, or result code 204 with an error when it was given no picture.
 */
public class CropImageActivity extends Activity {
    static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
        } else {
            setResult(204, new Intent().putExtra(EXTRA_ERROR, new IllegalArgumentException("No picture to crop")));
        }
        finish();
    }
}
