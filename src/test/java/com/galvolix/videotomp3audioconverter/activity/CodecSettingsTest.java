/*
 * Robolectric tests of ConvertActivity's output settings and of AVConfigUtils. The codec choice is
 * spread over three radio groups that must act as one. Changed settings travel through
 * AVConfigActivity's result back into the ffmpeg arguments that TestSupport.save captures. The
 * default options per extension, their argument form and the option-string round trip are checked
 * on their own.
 */
package com.galvolix.videotomp3audioconverter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvolix.audiovideoconfig.AVConfigActivity;
import com.galvolix.audiovideoconfig.AVConfigUtils;
import com.galvolix.videotomp3audioconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CodecSettingsTest {
    private static void select(ConvertActivity activity, int id) {
        // Clicks the view with that id as a user tap would, so the activity's listeners run.
        activity.findViewById(id).performClick();
    }

    private static String settingsText(ConvertActivity activity) {
        // The settings button's label follows the codec: view_settings while copy is chosen,
        // change once an encoder is chosen.
        return ((Button) activity.findViewById(R.id.change_settings_btn)).getText().toString();
    }

    @Test
    public void choosingInOneGroupClearsTheOthers() throws Exception {
        ConvertActivity activity = TestSupport.open(TestSupport.video());
        RadioGroup main = activity.mMainCodecGroup, first = activity.mFirstCodecGroup, second = activity.mSecondCodecGroup;
        assertEquals(R.id.copy_codec, main.getCheckedRadioButtonId());
        assertEquals(activity.getString(R.string.view_settings), settingsText(activity));

        select(activity, R.id.m4a_codec);
        // -1 is RadioGroup's value for no checked button, so picking m4a in the first group must
        // clear copy from the main group.
        assertEquals(-1, main.getCheckedRadioButtonId());
        assertEquals(R.id.m4a_codec, first.getCheckedRadioButtonId());
        assertEquals(activity.getString(R.string.change), settingsText(activity));
        select(activity, R.id.wav_codec);
        assertEquals(-1, first.getCheckedRadioButtonId());
        assertEquals(R.id.wav_codec, second.getCheckedRadioButtonId());
        select(activity, R.id.mp3_codec);
        assertEquals(-1, second.getCheckedRadioButtonId());
        assertEquals(R.id.mp3_codec, main.getCheckedRadioButtonId());

        // An mp2 stream in mkv is a case where copy is not offered: its button is hidden and mp3
        // is checked instead.
        ConvertActivity unknown = TestSupport.open(TestSupport.media("mp2.mkv", "-f", "lavfi", "-i", "sine=duration=2", "-c:a", "mp2"));
        assertEquals(View.GONE, unknown.findViewById(R.id.copy_codec).getVisibility());
        assertEquals(R.id.mp3_codec, unknown.mMainCodecGroup.getCheckedRadioButtonId());
    }

    private static AVConfigActivity settingsScreen(Intent intent) {
        return Robolectric.buildActivity(AVConfigActivity.class, intent).setup().get();
    }

    private static EditText field(AVConfigActivity screen, String label) {
        LinearLayout options = screen.findViewById(R.id.options_container);
        // The container alternates a label TextView and an EditText, so labels sit at even indexes
        // with each field right after its label. A missing label fails the test with that label's
        // name.
        for (int i = 0; i < options.getChildCount(); i += 2) {
            if (((TextView) options.getChildAt(i)).getText().toString().equals(label)) return (EditText) options.getChildAt(i + 1);
        }
        throw new AssertionError("no field " + label);
    }

    @Test
    public void changedSettingsReachTheCommandAndCopyIsReadOnly() throws Exception {
        File video = TestSupport.video();
        // The activity is started with the REMOTE action and the file as data. Before the file is
        // read, it asks for a result with request code 1002.
        ConvertActivity waiting = Robolectric.buildActivity(ConvertActivity.class,
                new Intent(TestSupport.REMOTE).setData(Uri.fromFile(video))).setup().get();
        assertEquals(1002, shadowOf(waiting).getNextStartedActivityForResult().requestCode);
        // nothing to show or trim before the file is read
        waiting.mChangeOutSettings.performClick();
        waiting.mVideoView.triggerTrimClick();
        assertNull(shadowOf(waiting).getNextStartedActivityForResult());

        ConvertActivity activity = TestSupport.open(video);
        select(activity, R.id.mp3_codec);
        activity.mChangeOutSettings.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1000 marks the settings screen started for a result, which is how an
        // encoder such as mp3 is edited.
        assertEquals(1000, request.requestCode);
        AVConfigActivity screen = settingsScreen(request.intent);
        assertEquals("libmp3lame", field(screen, "audio codec").getText().toString());
        field(screen, "bitrate").setText("192");
        field(screen, "audio sample rate").setText("");
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // receiveResult delivers the settings screen's result intent to the convert activity's
        // onActivityResult, since the two activities are built separately here.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        List<String> arguments = TestSupport.arguments(TestSupport.save(activity, "loud", ""));
        // The bitrate typed as 192 reaches the command with k added, as -b:a 192k.
        assertTrue(arguments.toString(), arguments.containsAll(Arrays.asList("-b:a", "192k")));
        // the emptied field keeps its value
        assertEquals("44100", arguments.get(arguments.indexOf("-ar") + 1));

        ConvertActivity copy = TestSupport.open(video);
        copy.mChangeOutSettings.performClick();
        // With copy chosen, the settings screen is started without asking for a result and is
        // read-only: its codec field is disabled and Save is hidden.
        AVConfigActivity shown = settingsScreen(shadowOf(copy).getNextStartedActivity());
        assertFalse(field(shown, "audio codec").isEnabled());
        assertEquals(View.GONE, shown.findViewById(R.id.save_button).getVisibility());
        arguments = TestSupport.arguments(TestSupport.save(copy, "fast", ""));
        assertEquals("copy", arguments.get(arguments.indexOf("-acodec") + 1));
        // Copy keeps the stream as it is, so no bitrate option is passed.
        assertFalse(arguments.contains("-b:a"));
    }

    @Test
    public void defaultsArgumentsAndParsing() throws Exception {
        File sound = TestSupport.media("sound.wav", "-f", "lavfi", "-i", "sine=duration=1");
        for (String extension : new String[] {"mp3", "m4a", "ogg", "flac", "wav", "3gp"}) {
            List<String> command = new ArrayList<>(Arrays.asList("-i", sound.getPath()));
            // Each extension's defaults are turned into arguments and given to TestSupport.media
            // with the one-second tone as input, so every default set is used for an output file.
            command.addAll(AVConfigUtils.toArguments(AVConfigUtils.getDefaultOptions(extension, null)));
            TestSupport.media("out." + extension, command.toArray(new String[0]));
        }
        // Debian's ffmpeg has no AMR encoder to try these on
        assertEquals(Arrays.asList("-acodec", "libopencore_amrnb", "-b:a", "12.2k", "-ar", "8000", "-ac", "1"),
                AVConfigUtils.toArguments(AVConfigUtils.getDefaultOptions("amr", null)));
        // Options come out in the order codec, bitrate, sample rate, channels. flac's defaults
        // leave the bitrate out entirely.
        assertEquals(Arrays.asList("-acodec", "flac", "-ar", "44100", "-ac", "2"),
                AVConfigUtils.toArguments(AVConfigUtils.getDefaultOptions("flac", null)));
        // An extension with no defaults gives null rather than an empty set.
        assertNull(AVConfigUtils.getDefaultOptions("txt", null));

        Map<String, String> options = new HashMap<>();
        // A value holding a space, &, =, / and a non-ASCII letter, plus an empty value, must both
        // come back unchanged through formatOptions and parseOptions.
        options.put("ARG_AUDIO_CODEC", "a b&c=d/é");
        options.put("ARG_BITRATE", "");
        assertEquals(options, AVConfigUtils.parseOptions(AVConfigUtils.formatOptions(options)));
        // Null, and a string not in the option format, both parse to an empty map rather than
        // failing.
        assertTrue(AVConfigUtils.parseOptions(null).isEmpty());
        assertTrue(AVConfigUtils.parseOptions("mailto:nobody").isEmpty());
    }
}
