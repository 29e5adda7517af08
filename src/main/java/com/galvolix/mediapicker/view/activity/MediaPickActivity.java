/*
 * createIntent keeps only the class to return to. onCreate opens the document picker once.
 * onActivityResult passes the chosen uri on by starting that class anew, not as a result, and the
 * screen finishes in every case.
 */
package com.galvolix.mediapicker.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the system's document picker for one video or audio file, then starts the class it was
 * given with ARG_RETURN_DATA and the picked uri as the data, and closes. A cancelled pick just
 * closes.
 */
public class MediaPickActivity extends Activity {
    private static final String EXTRA_RETURN_CLASS = "EXTRA_RETURN_CLASS";
    private static final int REQUEST_PICK = 1;

    /**
     * The two ints, the extras and the shared config are not read by the picker.
     */
    public static Intent createIntent(Context context, int unusedMode, int unusedLimit, Class returnClass, Bundle unusedExtras, Bundle sharedConfig) {
        return new Intent(context, MediaPickActivity.class).putExtra(EXTRA_RETURN_CLASS, returnClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the picker is already open, so it is not started again; its answer
        // still comes to onActivityResult.
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"video/*", "audio/*"});
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, (Class) getIntent().getSerializableExtra(EXTRA_RETURN_CLASS))
                    .putExtra("ARG_RETURN_DATA", true)
                    .setData(data.getData())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
        finish();
    }
}
