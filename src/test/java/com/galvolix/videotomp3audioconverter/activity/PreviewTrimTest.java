/*
 * Checks the preview around EnVideoView in ConvertActivity: prepare, play and pause, the fading
 * top bar, the player error, the trimmer round trip, and the view's range and sizing rules. The
 * player never really decodes here. TestSupport.prepare fakes the prepared callback with a set
 * duration, and each step then idles the main looper so posted work runs. The trimmer is a
 * separate activity whose result the test carries back to ConvertActivity by hand.
 */
package com.galvolix.videotomp3audioconverter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvolix.envideoview.EnVideoView;
import com.galvolix.videotomp3audioconverter.R;
import com.galvolix.videotrimmer.VidTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewTrimTest {
    /**
     * Gives the resource id the view's background was inflated from, so the play button's icon can
     * be compared with R.drawable ids.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Dispatches a down and an up 50 ms apart at the same point straight to the view, a tap that
     * makes the hidden bars show again.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void previewPlaysPausesFadesAndShowsThePlayerError() throws Exception {
        ConvertActivity activity = TestSupport.open(TestSupport.video());
        // A progress dialog is shown while the player prepares and is dismissed by the prepared
        // callback.
        Dialog preparing = ShadowDialog.getLatestDialog();
        assertTrue(preparing.isShowing());
        VideoView video = activity.findViewById(R.id.video_view);

        // On prepare the activity seeks to 200 ms and starts the trimmer for a result with request
        // code 1001.
        TestSupport.prepare(activity, 5000);
        assertFalse(preparing.isShowing());
        assertEquals(200, video.getCurrentPosition());
        ShadowActivity.IntentForResult trimmer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, trimmer.requestCode);
        assertEquals(VidTrimmer.class.getName(), trimmer.intent.getComponent().getClassName());

        View play = activity.findViewById(R.id.play_pause_button);
        View topBar = activity.findViewById(R.id.top_bar);
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.ic_pause, background(play));
        assertEquals(5000, ((SeekBar) activity.findViewById(R.id.seek_bar)).getMax());
        // Four seconds of playing with no touch hide the top bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.INVISIBLE, topBar.getVisibility());
        tap(activity.mVideoView);
        assertEquals(View.VISIBLE, topBar.getVisibility());
        play.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_play, background(play));

        // Firing the player's error listener hides the video and sets the view's duration to -1;
        // pressing play after that shows the error dialog instead of playing.
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(-1, activity.mVideoView.getDuration());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.video_error_message),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());

        // the trim range brings the video back; its prepare does not open the trimmer again
        activity.mVideoView.applyTrimRange(0, 5000);
        assertEquals(View.VISIBLE, video.getVisibility());
        // A second prepare after the trim range is applied starts no trimmer, so
        // getNextStartedActivityForResult gives null.
        TestSupport.prepare(activity, 5000);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void trimmedRangeComesBackAndShortOnesAreRefused() throws Exception {
        ConvertActivity activity = TestSupport.open(TestSupport.video());
        TestSupport.prepare(activity, 5000);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        VidTrimmer trimmer = Robolectric.buildActivity(VidTrimmer.class, request.intent).setup().get();
        SeekBar start = trimmer.findViewById(R.id.trim_start_bar), end = trimmer.findViewById(R.id.trim_end_bar);
        // 1000 to 1500 ms is only 500 ms, so Done toasts the too-short message, formatted with a
        // one-second minimum, and the trimmer stays open.
        start.setProgress(1000);
        end.setProgress(1500);
        trimmer.findViewById(R.id.trim_done).performClick();
        assertFalse(trimmer.isFinishing());
        assertEquals(trimmer.getString(R.string.trim_too_short, "00:00:01.0"), ShadowToast.getTextOfLatestToast());

        // 1000 to 4000 ms is long enough, so Done finishes with RESULT_OK and puts the range in
        // the result intent.
        end.setProgress(4000);
        trimmer.findViewById(R.id.trim_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        Intent result = shadowOf(trimmer).getResultIntent();
        // The result is relayed by hand; the view then plays 1000 to 4000 ms, a 3000 ms trim shown
        // as 00:03.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        EnVideoView view = activity.mVideoView;
        assertEquals(1000, view.getStartPosition());
        assertEquals(4000, view.getEndPosition());
        assertEquals(3000, view.getTrimDuration());
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.trim_duration)).getText().toString());
    }

    @Test
    public void trimRangeDurationRangeAndAspectRatioRules() throws Exception {
        // A plain Activity with the convert layout tests EnVideoView on its own, without
        // ConvertActivity's loading.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        plain.setContentView(R.layout.activity_convert);
        EnVideoView played = plain.findViewById(R.id.layout_surface_view);
        played.setVideoPath("clip.mp4");
        TestSupport.prepare(plain, 5000); // with no range given, the player's duration is the range
        assertRange(played, 0, 5000);
        assertEquals(5000, ((SeekBar) plain.findViewById(R.id.seek_bar)).getMax());

        EnVideoView view = Robolectric.buildActivity(Activity.class).setup().get()
                .getLayoutInflater().inflate(R.layout.activity_convert, null).findViewById(R.id.layout_surface_view);
        // A trim range set before any duration is known is not applied, so the end stays 0; a
        // duration range with total 0 leaves the total at 0.
        view.setTrimRange(1000, 2000);
        assertEquals(0, view.getEndPosition()); // no duration yet
        view.setDurationRange(0, 0, 5000);
        assertEquals(0, view.getTotalDuration());

        // With a total of 10000, the range 2000 to 15000 ends up as 0 to 10000, while 8000 to
        // 12000 keeps its start and stops at 10000.
        view.setDurationRange(10000, 2000, 15000);
        assertRange(view, 0, 10000);
        view.setDurationRange(10000, 8000, 12000);
        assertRange(view, 8000, 10000);
        // setTrimRange clamps -1 and 15000 to 0 and 10000, and replaces an end before the start
        // (3000 to 2000) with the total. A range inside the total, 2000 to 6000, is kept.
        view.setTrimRange(-1, 15000);
        assertRange(view, 0, 10000);
        view.setTrimRange(3000, 2000);
        assertRange(view, 3000, 10000);
        view.setTrimRange(2000, 6000);
        assertRange(view, 2000, 6000);

        // With the default ratio the width leads: 1080 wide gives 1080 × 9 / 16 = 607.5, cut to
        // 607 high, though 1920 was allowed. A ratio of 0 turns this off so the full 1920 is used,
        // and a negative ratio throws IllegalArgumentException.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertEquals(1080, view.getMeasuredWidth());
        assertEquals(607, view.getMeasuredHeight());
        view.setAspectRatio(0);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertEquals(1920, view.getMeasuredHeight());
        try {
            view.setAspectRatio(-1);
            throw new AssertionError("a negative ratio was taken");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Checks both ends of the view's current range, in milliseconds.
     */
    private static void assertRange(EnVideoView view, int start, int end) {
        assertEquals(start, view.getStartPosition());
        assertEquals(end, view.getEndPosition());
    }
}
