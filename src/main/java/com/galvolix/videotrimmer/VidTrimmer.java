/*
 * Two seek bars, each ranging over 0..totalDuration in ms, hold the start and the end. Any move
 * redraws the start, end and length labels through updateLabels. The bars do not constrain each
 * other, so the end can fall below the start. The length is then negative and shown with a minus
 * sign, and the button refuses it whenever the minimum is 0 or more.
 */
package com.galvolix.videotrimmer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolix.videotomp3audioconverter.R;

import helpers.MediaUtils;

/**
 * Lets the user set a start and an end inside 0..totalDuration. The button returns RESULT_OK with
 * EXTRA_TRIM_START_POSITION and EXTRA_TRIM_TIME (the length), both in ms; a length under the
 * minimum, or over the maximum when that is above 0, is refused and the screen stays.
 */
public class VidTrimmer extends AppCompatActivity {
    public static final String EXTRA_TRIM_START_POSITION = "EXTRA_TRIM_START_POSITION";
    public static final String EXTRA_TRIM_TIME = "EXTRA_TRIM_TIME";

    private SeekBar startBar, endBar;
    private TextView startLabel, endLabel, lengthLabel;

    /**
     * The path is not read by this screen.
     */
    public static Intent createIntent(Context context, String path, int totalDuration, int minDuration, int maxDuration,
                                      int start, int end, String buttonText, String title) {
        // Every value goes in as a plain extra that onCreate reads back by the same key, so
        // renaming a key means changing both places.
        return new Intent(context, VidTrimmer.class)
                .putExtra("path", path)
                .putExtra("totalDuration", totalDuration)
                .putExtra("minDuration", minDuration)
                .putExtra("maxDuration", maxDuration)
                .putExtra("start", start)
                .putExtra("end", end)
                .putExtra("buttonText", buttonText)
                .putExtra("title", title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vid_trimmer);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.trim_title)).setText(intent.getStringExtra("title"));
        startLabel = findViewById(R.id.trim_start_label);
        endLabel = findViewById(R.id.trim_end_label);
        lengthLabel = findViewById(R.id.trim_length_label);
        startBar = findViewById(R.id.trim_start_bar);
        endBar = findViewById(R.id.trim_end_bar);
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateLabels();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // A missing total gives 0, which fixes both bars at 0 and the length at 0.
        int total = intent.getIntExtra("totalDuration", 0);
        startBar.setMax(total);
        endBar.setMax(total);
        // SeekBar clamps an out-of-range start or end into 0..max.
        startBar.setProgress(intent.getIntExtra("start", 0));
        endBar.setProgress(intent.getIntExtra("end", total));
        // Listeners are attached after the first positions are set, so setup does not fire them;
        // updateLabels is called once by hand instead.
        startBar.setOnSeekBarChangeListener(update);
        endBar.setOnSeekBarChangeListener(update);
        updateLabels();

        Button done = findViewById(R.id.trim_done);
        done.setText(intent.getStringExtra("buttonText"));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int length = endBar.getProgress() - startBar.getProgress();
                // A missing maximum defaults to -1, which turns the upper check off. A missing
                // minimum defaults to 0, which still refuses negative lengths.
                int min = intent.getIntExtra("minDuration", 0), max = intent.getIntExtra("maxDuration", -1);
                // Example: min 1000 and max 30000 ms, with the bars at 5000 and 40000, give a
                // length of 35000, which is refused as too long.
                if (length < min || (max > 0 && length > max)) {
                    // When both checks fail the too-short message wins; the too-long text is built
                    // only when max > 0.
                    String message = length < min ? getString(R.string.trim_too_short, format(min)) : getString(R.string.trim_too_long, format(max));
                    Toast.makeText(VidTrimmer.this, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_TRIM_START_POSITION, startBar.getProgress())
                        .putExtra(EXTRA_TRIM_TIME, length));
                finish();
            }
        });
    }

    private void updateLabels() {
        startLabel.setText(getString(R.string.trim_start, format(startBar.getProgress())));
        endLabel.setText(getString(R.string.trim_end, format(endBar.getProgress())));
        lengthLabel.setText(getString(R.string.trim_length, format(endBar.getProgress() - startBar.getProgress())));
    }

    private static String format(int ms) {
        // formatTime always gets a non-negative value and the sign is added here, so -1500 ms
        // shows as "-" followed by 1500 ms formatted.
        return ms < 0 ? "-" + MediaUtils.formatTime("HH:mm:ss.S", -ms) : MediaUtils.formatTime("HH:mm:ss.S", ms);
    }
}
