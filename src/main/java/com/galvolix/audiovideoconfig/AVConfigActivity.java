/*
 * The caller's option map travels as a serializable extra, and whether the screen is read-only is
 * derived from the request code. onCreate builds one label and one text field per key, in sorted
 * key order, and keeps each field under its key. On Save only the trimmed, non-empty values are
 * gathered and encoded as a uri string that becomes the result's data. The caller decodes that
 * string with AVConfigUtils.parseOptions.
 */
package com.galvolix.audiovideoconfig;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolix.videotomp3audioconverter.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shows the options of one output, labelled. Started for a result it lets the user change them
 * and Save returns RESULT_OK with the options as the data (AVConfigUtils.formatOptions); empty
 * fields are left out, so those options keep the value they had. With request code -1 the
 * options are only shown.
 */
public class AVConfigActivity extends AppCompatActivity {
    private static final String EXTRA_OPTIONS = "EXTRA_OPTIONS";
    private static final String EXTRA_READ_ONLY = "EXTRA_READ_ONLY";

    /**
     * Filled once in onCreate and read by the Save listener, so its keys are exactly the keys
     * passed to start.
     */
    private final Map<String, EditText> fields = new HashMap<>();

    /**
     * The int and the boolean are not read by this screen.
     */
    public static void start(Activity activity, int unusedType, Map args, boolean unusedFlag, int requestCode) {
        Intent intent = new Intent(activity, AVConfigActivity.class);
        // Copied into a HashMap because an Intent extra needs a Serializable, and the raw Map
        // parameter type does not promise one.
        intent.putExtra(EXTRA_OPTIONS, (Serializable) new HashMap(args));
        intent.putExtra(EXTRA_READ_ONLY, requestCode == -1);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_config);
        // Defaults to read-only when the extra is missing, so a screen started without start()
        // cannot save.
        boolean readOnly = getIntent().getBooleanExtra(EXTRA_READ_ONLY, true);
        // The TreeMap sorts the keys, so the fields always appear in the same order, e.g.
        // ARG_AUDIO_CHANNEL before ARG_BITRATE.
        Map<String, String> options = new TreeMap<>((Map) getIntent().getSerializableExtra(EXTRA_OPTIONS));
        LinearLayout container = findViewById(R.id.options_container);
        for (Map.Entry<String, String> option : options.entrySet()) {
            TextView label = new TextView(this);
            // Label example: ARG_AUDIO_SAMPLE_RATE becomes "audio sample rate".
            label.setText(option.getKey().replaceFirst("^ARG_", "").replace('_', ' ').toLowerCase());
            container.addView(label);
            EditText field = new EditText(this);
            field.setText(option.getValue());
            field.setEnabled(!readOnly);
            container.addView(field);
            fields.put(option.getKey(), field);
        }
        View save = findViewById(R.id.save_button);
        save.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> result = new HashMap<>();
                for (Map.Entry<String, EditText> field : fields.entrySet()) {
                    String value = field.getValue().getText().toString().trim();
                    if (!value.isEmpty()) result.put(field.getKey(), value);
                }
                setResult(RESULT_OK, new Intent().setData(Uri.parse(AVConfigUtils.formatOptions(result))));
                finish();
            }
        });
    }
}
