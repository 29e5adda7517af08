/*
 * Forwards straight to ConvertActivity and finishes, so back from that screen does not return to
 * an empty launcher screen.
 */
package com.galvolix.videotomp3audioconverter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: sets the convert flow going and closes.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, ConvertActivity.class));
        finish();
    }
}
