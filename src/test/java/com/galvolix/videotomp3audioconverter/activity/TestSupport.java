/*
 * Helpers shared by the activity and profile tests. media and video make real files by running the
 * ffmpeg program, so it must be on the PATH. open grants the media permissions, starts
 * ConvertActivity through the remote action, and waits on the main looper until the probe has
 * loaded the file or shown an error. prepare, saveDialog and save then drive the loaded activity
 * step by step, and arguments reads the ffmpeg command that save hands to the conversion screen.
 */
package com.galvolix.videotomp3audioconverter.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.VideoView;
import android.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.galvolix.videotomp3audioconverter.R;

import org.robolectric.Robolectric;

import ffmpeg.ConvertCommand;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Media made with the ffmpeg program, and ConvertActivity loading it as the app does.
 */
public final class TestSupport {
    /**
     * The action ConvertActivity answers to when opened with a file URI from outside; with no URI
     * it finishes.
     */
    static final String REMOTE = "com.galvolix.videotomp3audioconverter.ACTION_REMOTE_CONVERT";

    private TestSupport() {}

    /** Runs ffmpeg with the arguments and the output file last. */
    public static File media(String name, String... arguments) throws Exception {
        // Each call gets a new temporary folder, so files of the same name never overwrite one
        // another.
        File out = new File(Files.createTempDirectory("media").toFile(), name);
        // -v error limits ffmpeg's messages to errors and -y lets it write over the output; any
        // non-zero exit code fails the test.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(arguments));
        command.add(out.getPath());
        assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
        return out;
    }

    /** 5 s of 160x120 video with AAC sound. */
    static File video() throws Exception {
        return media("clip.mp4", "-f", "lavfi", "-i", "testsrc=duration=5:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=5", "-c:v", "mpeg4", "-c:a", "aac", "-shortest");
    }

    /** Runs the main looper until the condition holds, for 30 s at most. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time. The probe runs on another thread, so each round idles
        // the main looper to run what it posted, then sleeps 20 ms to give it time.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Grants the two media-read permissions to the test application; Robolectric starts each test
     * without them.
     */
    static void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    /** ConvertActivity opened on the file through the remote action, probed and loaded. */
    static ConvertActivity open(File file) throws InterruptedException {
        grantMedia();
        final ConvertActivity activity = Robolectric.buildActivity(ConvertActivity.class,
                new Intent(REMOTE).setData(Uri.fromFile(file))).setup().get();
        // Stops on either a loaded duration or an error dialog, so failing files can be opened
        // too.
        waitUntil(() -> activity.mVideoView.getTotalDuration() > 0 || activity.alertDialog != null);
        return activity;
    }

    /** The player reports prepared, as the media player would. */
    static void prepare(android.app.Activity activity, int durationMs) throws Exception {
        VideoView video = activity.findViewById(R.id.video_view);
        // The shadow media player needs media info registered for a data source before it can be
        // prepared; "clip" is only a key shared by these lines.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("clip");
        player.prepare();
        // The VideoView shadow keeps its own duration, which is set apart from the player's.
        shadowOf(video).setDuration(durationMs);
        // Calls the prepared listener the app set on the VideoView, as real preparation would.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The save dialog that the convert button opens. */
    static AlertDialog saveDialog(ConvertActivity activity) {
        activity.mConvert.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Saves under the name and title and gives the conversion screen's intent. */
    static Intent save(ConvertActivity activity, String name, String title) {
        AlertDialog dialog = saveDialog(activity);
        ((EditText) dialog.findViewById(R.id.save_file_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.save_title)).setText(title);
        // Pressing save starts the conversion screen, whose intent is returned for inspection.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The ffmpeg arguments of the first job that the conversion screen is given. */
    static List<String> arguments(Intent convert) throws Exception {
        // Reads private fields by reflection: the jobs extra's jobs list, then the first job's
        // command; renaming either field breaks this helper.
        Object jobs = convert.getSerializableExtra("jobs");
        Field list = jobs.getClass().getDeclaredField("jobs");
        list.setAccessible(true);
        Object job = ((List) list.get(jobs)).get(0);
        Field command = job.getClass().getDeclaredField("command");
        command.setAccessible(true);
        return ((ConvertCommand) command.get(job)).getArguments();
    }
}
