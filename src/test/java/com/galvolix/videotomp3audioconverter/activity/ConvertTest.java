/*
 * Robolectric tests of the convert path, from ConvertActivity through the save dialog to
 * MultiConvertActivity, with the real ffmpeg program doing the work. trimmed and run are the
 * shared steps: trimmed answers the trim request, and run waits until a conversion is over. The
 * tests check the saved file's length and title, the notification, a failing job, and the exact
 * argument list.
 */
package com.galvolix.videotomp3audioconverter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;
import com.galvolix.videotomp3audioconverter.R;

import ffmpeg.ConvertCommand;
import helpers.AppGlobals;
import helpers.MediaUtils;
import probe.MediaProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    private static ConvertActivity trimmed(File video, int start, int length) throws Exception {
        ConvertActivity activity = TestSupport.open(video);
        TestSupport.prepare(activity, 5000);
        // The request read here is answered with the trim start and the trim length in ms, as
        // extras that the activity reads back.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_TRIM_START_POSITION", start).putExtra("EXTRA_TRIM_TIME", length));
        return activity;
    }

    private static MultiConvertActivity run(Intent intent) throws InterruptedException {
        MultiConvertActivity screen = Robolectric.buildActivity(MultiConvertActivity.class, intent).setup().get();
        // run treats the home button turning visible as the end of the conversion.
        TestSupport.waitUntil(() -> screen.findViewById(R.id.convert_home).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String status(MultiConvertActivity screen) {
        return ((TextView) screen.findViewById(R.id.convert_status)).getText().toString();
    }

    @Test
    public void trimmedMp3IsSavedWithItsTitleAndRejectedCommandsFail() throws Exception {
        ConvertActivity activity = trimmed(TestSupport.video(), 1000, 3000);
        activity.findViewById(R.id.mp3_codec).performClick();
        AlertDialog dialog = TestSupport.saveDialog(activity);
        EditText name = dialog.findViewById(R.id.save_file_name);
        // The suggested name is 15 hex digits, a dash and a number.
        assertTrue(name.getText().toString(), name.getText().toString().matches("[0-9a-f]{15}-\\d+"));
        // A lone space trims to an empty name, so Save is refused.
        name.setText(" ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.file_name_empty), name.getError().toString());
        // a second click within a second opens no other dialog
        assertSame(dialog, TestSupport.saveDialog(activity));

        name.setText("song");
        ((EditText) dialog.findViewById(R.id.save_title)).setText("My Title");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving starts MultiConvertActivity and finishes the convert screen. run then builds that
        // screen from the recorded intent.
        Intent convert = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        MultiConvertActivity screen = run(convert);
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Video To Mp3 Audio Converter/song.mp3");
        assertEquals(screen.getString(R.string.convert_saved, out.getPath()), status(screen));
        String report = MediaProbe.report("ffmpeg", out.getPath());
        // Trimming 3000 ms from a start of 1000 ms gives a three-second file, and the typed title
        // ends up in its tags.
        assertTrue(report, report.contains("Duration: 00:00:03.0"));
        assertTrue(report, report.matches("(?s).*title\\s+: My Title.*"));
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification carries the app's own small icon.
        assertEquals(R.drawable.video_to_mp3_notification, shadowOf(notifications).getAllNotifications().get(0).getSmallIcon().getResId());
        screen.findViewById(R.id.convert_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A job built by hand with an encoder name that ffmpeg doesn't know, so the conversion
        // must end in the failure status.
        MultiConvertActivity.ConvertJobs jobs = MultiConvertActivity.ConvertJobs.create();
        jobs.add(new ConvertCommand.Builder().addOption("-i", out.getPath()).addOption("-acodec", "no_such_encoder")
                .setOutput(out.getParent() + "/bad.mp3").build(), out.getParent() + "/bad.mp3", 3000, "bad");
        MultiConvertActivity failed = run(MultiConvertActivity.createIntent(activity, MainActivity.class, 0,
                AppGlobals.getSharedConfig(), AppGlobals.getConvertConfig(), jobs));
        // Formatting convert_failed with an empty string gives the text that comes before the
        // error message.
        assertTrue(status(failed), status(failed).startsWith(failed.getString(R.string.convert_failed, "")));
    }

    @Test
    public void commandOrderTrimValuesAndSaveFields() throws Exception {
        File video = TestSupport.video();
        ConvertActivity activity = trimmed(video, 1450, 2050);
        List<String> arguments = TestSupport.arguments(TestSupport.save(activity, "cut", ""));
        // The last argument is the output path, here cut.m4a in the app's folder under Music,
        // since the default copy codec gives an m4a output.
        String output = arguments.get(arguments.size() - 1);
        assertTrue(output, output.endsWith("/Music/Video To Mp3 Audio Converter/cut.m4a"));
        assertTrue(new File(output).getParentFile().isDirectory());
        // A start of 1450 ms becomes -ss 00:00:01.45 through formatTime, and a length of 2050 ms
        // becomes -t 2.05 in seconds.
        assertEquals(Arrays.asList("-y", "-threads", "" + Runtime.getRuntime().availableProcessors(), "-i", video.getPath(),
                "-vn", "-ss", "00:00:01.45", "-acodec", "copy", "-t", "2.05", "-metadata", "title=cut",
                "-metadata", "artist=", "-metadata", "album=", "-strict", "experimental", output), arguments);

        assertEquals("00:01:23.04", MediaUtils.formatTime("HH:mm:ss.SS", 83045));
        // 83045 keeps the leading zero of 045, and 83456 shows that the fraction is cut, not
        // rounded to .46.
        assertEquals("00:01:23.45", MediaUtils.formatTime("HH:mm:ss.SS", 83456));

        ConvertActivity whole = TestSupport.open(video);
        arguments = TestSupport.arguments(TestSupport.save(whole, "all", "Whole"));
        // Untrimmed, there is no start offset, and -t carries the whole length, 5.0 seconds.
        assertFalse(arguments.contains("-ss"));
        assertEquals("5.0", arguments.get(arguments.indexOf("-t") + 1));
        // title is the first -metadata option, so the typed title Whole appears right after it.
        assertEquals("title=Whole", arguments.get(arguments.indexOf("-metadata") + 1));
    }
}
