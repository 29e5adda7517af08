/*
 * Wraps a VideoView in a frame that plays only a trimmed span of the video. The frame adds fading
 * top and bottom bars, a seek bar, a play/pause button and an optional trim button. Loading a path
 * clears the prepared flag and reinstalls wrapper listeners that pass MediaPlayer prepared and
 * error events to listener lists. On the first load, the internal prepared listener sets the
 * duration range and reapplies the trim range. While playing, a handler polls the position every
 * 10 ms, moves the seek bar (whose progress counts from the trim start) and pauses at the trim
 * end. An error drops the VideoView reference until a new path is set or applyTrimRange reloads
 * the stored URI, and onMeasure keeps the frame at its aspect ratio, 16:9 by default.
 */
package com.galvolix.envideoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.galvolix.videotomp3audioconverter.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class EnVideoView extends FrameLayout {
    LinearLayout bottomBar;
    LinearLayout topBar;
    SeekBar seekBar;
    VideoView videoView;
    /**
     * Width-to-height ratio enforced in onMeasure; zero turns that sizing off, and setAspectRatio
     * rejects negatives.
     */
    private double aspectRatio = 16f / 9f;
    ImageView playPauseButton;
    ImageView trimButton;
    TextView currentTimeView;
    TextView trimDurationView;
    /**
     * The wrapper listeners from setupVideoListeners call these lists in order; the internal
     * listener is kept in each list once, and the add methods refuse duplicates.
     */
    private List<MediaPlayer.OnPreparedListener> preparedListeners = new ArrayList<>();
    private List<MediaPlayer.OnErrorListener> errorListeners = new ArrayList<>();
    /**
     * Set by the first onPrepared after each load and cleared by setVideoURI; seekTo and seek-bar
     * drags are ignored while it is false.
     */
    private boolean prepared = false;
    /**
     * When true, the next play first seeks to startPosition; it is set on listener setup, at the
     * trim end and on completion, and cleared by play or a user seek.
     */
    private boolean needsSeekToStart = true;
    /**
     * durationKnown starts false and is set only by setDurationRange; until then setTrimRange and
     * applyTrimRange do nothing.
     */
    private boolean durationKnown, controlsVisible = true;
    private Uri videoUri;
    /**
     * All in milliseconds; lowerBound is only ever set to 0, and maxDuration and totalDuration
     * both take the duration passed to setDurationRange.
     */
    private int startPosition, endPosition, totalDuration, maxDuration, lowerBound;
    private final ProgressHandler progressHandler = new ProgressHandler(this);
    private ObjectAnimator topBarAnimator, bottomBarAnimator;
    /**
     * Carries the delayed auto-hide of the controls; showControls and hideControls remove any
     * pending hide before acting.
     */
    private Handler handler = new Handler();
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls(1000);
        }
    };
    private MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            handlePrepared(player);
        }
    };
    /**
     * Drops the VideoView after a playback error so play, seek and position calls treat the video
     * as missing, and leaves the controls shown with the seek bar reset and disabled.
     */
    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            if (videoView != null) {
                videoView.setVisibility(View.INVISIBLE);
            }
            // With the field null, togglePlayback shows an error dialog and getDuration returns
            // -1; applyTrimRange or a new path finds the view again.
            videoView = null;
            progressHandler.removeMessages(ProgressHandler.MSG_UPDATE_PROGRESS);
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updateTimeLabels();
            // A zero duration shows the bars at once, and with no video the button gets the play
            // icon.
            showControls(0);
            return true;
        }
    };

    public EnVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private boolean isControlsVisible() {
        return controlsVisible;
    }

    /**
     * Starts the trimmed span: seeks to the trim start when flagged, starts position polling and
     * schedules the bars to hide after two seconds. The seek is dropped unless the video is
     * prepared, since seekTo checks that.
     */
    private void play() {
        if (videoView == null)
            return;
        if (needsSeekToStart) {
            needsSeekToStart = false;
            seekTo(startPosition);
        }
        progressHandler.sendEmptyMessage(ProgressHandler.MSG_UPDATE_PROGRESS);
        handler.postDelayed(hideControlsRunnable, 2000);
        videoView.start();
        playPauseButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pause));
    }

    /**
     * Fades both bars out over the given milliseconds only while the video plays and they are
     * shown; when nothing plays it makes sure they are visible instead, so a paused video keeps
     * its controls.
     */
    private void hideControls(int duration) {
        handler.removeCallbacks(hideControlsRunnable);
        if (videoView == null || !videoView.isPlaying()) {
            if (!isControlsVisible())
                showControls(0);
            return;
        } else if (!isControlsVisible())
            return;
        // Any fade still running is stopped so two animators never drive the same alpha.
        if (topBarAnimator != null)
            topBarAnimator.cancel();
        if (bottomBarAnimator != null)
            bottomBarAnimator.cancel();
        // The flag flips before the fade starts, so a tap during the fade shows the bars again.
        controlsVisible = false;
        topBarAnimator = ObjectAnimator.ofFloat(topBar, "alpha", 1, 0).setDuration(duration);
        topBarAnimator.addListener(new AnimatorListenerAdapter() {
            // Whether cancelled or finished, the bar is hidden only while the video still plays.

            @Override
            public void onAnimationCancel(Animator animation) {
                if (videoView != null)
                    if (videoView.isPlaying())
                        topBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (videoView != null) {
                    if (videoView.isPlaying())
                        topBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        bottomBarAnimator = ObjectAnimator.ofFloat(bottomBar, "alpha", 1, 0).setDuration(duration);
        bottomBarAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                if (videoView != null) {
                    if (videoView.isPlaying())
                        bottomBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (videoView != null) {
                    if (videoView.isPlaying())
                        bottomBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        topBarAnimator.start();
        bottomBarAnimator.start();
    }

    /**
     * Pauses or plays, but when an error has dropped the VideoView it tells the user instead, with
     * a dialog that needs an Activity context.
     */
    private void togglePlayback() {

        if (videoView == null) {

            final Context context = getContext();
            try {

                // The cast throws if the view was built from a non-Activity context; the catch
                // then shows a centred toast instead.
                Dialog dialog = new AlertDialog.Builder(((Activity) context), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setTitle(R.string.video_error_title)
                        .setMessage(R.string.video_error_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .create();
                // No dialog is shown on a finishing Activity.
                if (!((Activity) context).isFinishing())
                    dialog.show();
            } catch (Exception e) {
                Toast toast = Toast.makeText(context.getApplicationContext(), R.string.video_error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return;
        }
        if (videoView.isPlaying())
            pausePlayback();
        else
            play();
    }

    /**
     * On the first prepare, with no duration set yet, it makes the whole video the trim range.
     * Example: a 10000 ms video gets 0 to 10000. Either way, it reapplies the current range, which
     * resets the seek bar maximum and moves its progress to the trim start.
     */
    private void handlePrepared(MediaPlayer player) {
        // The wrapper listener has already set prepared; only a dropped video view stops here.
        if (videoView == null)
            return;
        if (!durationKnown)
            setDurationRange(player.getDuration(), 0, player.getDuration());
        setTrimRange(startPosition, endPosition);
        updateTimeLabels();
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour up, dropping the part below a
     * second. Example: 3725000 becomes 3725 s, so 5 seconds, 62 % 60 = 2 minutes and 1 hour,
     * giving 1:02:05; 65000 gives 01:05.
     */
    private String formatTime(int timeMs) {
        timeMs /= 1000;
        int seconds = timeMs % 60;
        int minutes = timeMs / 60 % 60;
        int hours = timeMs / 3600;
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.US);
        return hours > 0 ?
                formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Inflates the layout into this frame, finds the controls, installs the video listeners and
     * wires seek, tap and button input; the trim button stays hidden until a trim listener is set.
     */
    private void initViews() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.en_video_view, this);
        bottomBar = view.findViewById(R.id.bottom_bar);

        playPauseButton = view.findViewById(R.id.play_pause_button);
        trimButton = view.findViewById(R.id.trim_button);
        topBar = view.findViewById(R.id.top_bar);
        currentTimeView = view.findViewById(
                R.id.current_time);

        seekBar = view.findViewById(R.id.seek_bar);
        trimDurationView = view.findViewById(R.id.trim_duration);
        setupVideoListeners();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                handleSeekProgress(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging cancels the auto-hide so the bars stay while the user seeks.
                handler.removeCallbacks(hideControlsRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The drag stopped polling; polling and the auto-hide restart here only if the
                // video still plays.
                if (videoView != null && videoView.isPlaying()) {
                    progressHandler.sendEmptyMessage(ProgressHandler.MSG_UPDATE_PROGRESS);
                    handler.postDelayed(hideControlsRunnable, 2000);
                }
            }
        });
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleControls();
                return true;
            }
        });
        // Every touch is consumed and fed to the detector, so only a single tap acts, toggling the
        // controls.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        trimButton.setVisibility(GONE);
    }

    /**
     * Moves the seek bar to a playback position. Reaching or passing the trim end pauses, flags
     * the next play to restart from the trim start and clamps the position. Example: with start
     * 2000 and end 8000, position 5000 gives progress 3000, and position 8100 pauses and gives
     * 6000.
     */
    private void updateProgress(int position) {
        if (position >= endPosition) {
            pausePlayback();
            needsSeekToStart = true;
            position = endPosition;
        }
        // A disabled seek bar, as after an error, keeps its reset progress.
        if (seekBar.isEnabled())
            seekBar.setProgress(position - startPosition);
        updateTimeLabels();
    }

    /**
     * Turns a user drag into a seek within the trim range; programmatic changes and input before
     * prepare are ignored. Polling stops so it cannot overwrite the dragged value.
     */
    private void handleSeekProgress(int progress, boolean fromUser) {
        if (!prepared || !fromUser)
            return;
        // Seek bar progress is relative to the start of the trim range
        int position = startPosition + progress;
        progressHandler.removeMessages(ProgressHandler.MSG_UPDATE_PROGRESS);
        // Example with start 2000 and end 8000: progress 0 gives 2000 and clears needsSeekToStart;
        // progress 6000 gives 8000, where updateProgress pauses; progress 3000 seeks to 5000, and
        // the next play continues there.
        if (position <= startPosition) {
            updateProgress(startPosition);
            position = startPosition;
            needsSeekToStart = false;
        } else if (position >= endPosition) {
            updateProgress(endPosition);
            position = endPosition;
        } else {
            needsSeekToStart = false;
            updateTimeLabels();
        }
        seekTo(position);
    }

    /**
     * Pauses the video if it is playing.
     */
    public void pauseVideo() {
        pausePlayback();
    }

    /**
     * Does nothing unless the video is playing. showControls runs while the video still plays, so
     * it sets the pause icon and queues an auto-hide. The play icon is set after the pause, and
     * the queued hide then finds the video paused and leaves the bars visible.
     */
    private void pausePlayback() {
        if (videoView != null && videoView.isPlaying()) {
            progressHandler.removeMessages(ProgressHandler.MSG_UPDATE_PROGRESS);
            showControls(0);
            videoView.pause();
            playPauseButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_play));
        }
    }

    /**
     * Refreshes the play/pause icon and, while playing, restarts the two-second auto-hide. It then
     * fades hidden bars in over the given milliseconds; bars already shown only get the icon and
     * timer update.
     */
    private void showControls(int duration) {
        handler.removeCallbacks(hideControlsRunnable);
        if (videoView != null && videoView.isPlaying()) {
            handler.postDelayed(hideControlsRunnable, 2000);
            playPauseButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pause));
        } else {
            playPauseButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_play));
        }
        if (isControlsVisible())
            return;
        if (topBarAnimator != null)
            topBarAnimator.cancel();
        if (bottomBarAnimator != null)
            bottomBarAnimator.cancel();
        controlsVisible = true;
        // Visibility must be restored before the fade-in, since a finished hide leaves the bar
        // INVISIBLE.
        topBar.setVisibility(VISIBLE);
        topBarAnimator = ObjectAnimator.ofFloat(topBar, "alpha", 0, 1).setDuration(duration);
        topBarAnimator.start();
        bottomBar.setVisibility(VISIBLE);
        bottomBarAnimator = ObjectAnimator.ofFloat(bottomBar, "alpha", 0, 1).setDuration(duration);
        bottomBarAnimator.start();
    }

    /**
     * At the end of the file the controls fade in, and the next play restarts from the trim start.
     */
    private void onPlaybackCompleted() {
        showControls(500);
        needsSeekToStart = true;
    }

    /**
     * Finds the VideoView again, which also restores the field after an error, and installs
     * wrapper listeners that call every listener in the lists. Removing before adding keeps the
     * internal listener in each list once.
     */
    private void setupVideoListeners() {
        needsSeekToStart = true;
        videoView = findViewById(R.id.video_view);
        errorListeners.remove(internalErrorListener);
        errorListeners.add(internalErrorListener);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                for (MediaPlayer.OnErrorListener listener : errorListeners) {
                    if (listener != null) {
                        listener.onError(player, what, extra);
                    }
                }
                // Returning true marks the error handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;

            }
        });
        preparedListeners.remove(internalPreparedListener);
        preparedListeners.add(internalPreparedListener);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                Log.i("TotalDuration::", player.getDuration() + "");
                // Only the first prepare after a load is passed on, and setVideoURI clears the
                // flag. The flag is set before the listeners run so that their seeks are accepted.
                if (prepared)
                    return;
                prepared = true;

                for (MediaPlayer.OnPreparedListener listener : preparedListeners)
                    if (listener != null)
                        listener.onPrepared(player);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                onPlaybackCompleted();
            }
        });

    }

    /**
     * Shows the position relative to the trim start, read from the seek bar, and the trim length.
     * Example: progress 3000 with a 2000 to 8000 range shows 00:03 and 00:06.
     */
    private void updateTimeLabels() {
        currentTimeView.setText(formatTime(seekBar.getProgress()));
        trimDurationView.setText(formatTime(endPosition - startPosition));
    }

    /**
     * A tap fades over half a second either way, though hideControls keeps the bars shown when
     * nothing plays.
     */
    private void toggleControls() {
        if (isControlsVisible())
            hideControls(500);
        else
            showControls(500);
    }

    /**
     * Sets the playable trim range once the duration is known. If the video view
     * was dropped after an error, it is set up again and the video reloaded.
     *
     * @param start Start position (in millis)
     * @param end   End position (in millis)
     */
    public void applyTrimRange(int start, int end) {
        if (!durationKnown)
            return;
        setTrimRange(start, end);
        // prepared stays true after an error, and only the error listener sets videoView to null,
        // so this reloads the stored URI only after a failed playback.
        if (prepared && videoView == null) {
            seekBar.setEnabled(true);
            setupVideoListeners();
            videoView.setVisibility(View.VISIBLE);
            setVideoURI(videoUri);
        }
    }

    /**
     * Sets the lower bound and the trim maxDuration for this view. If the trim
     * range is out of the provided duration range, it will automatically be
     * adjusted to fall inside the range.
     *
     * @param duration The duration of the video (in millis)
     * @param start    Start position (in millis)
     * @param end      End position (in millis)
     */
    public void setDurationRange(int duration, int start, int end) {
        if (duration <= 0)
            return;
        // A requested span longer than the video falls back to the whole video. Example: duration
        // 10000 with 0 to 15000 becomes 0 to 10000; a span that fits is left for setTrimRange to
        // clamp.
        if (end - start > duration) {
            start = 0;
            end = duration;
        }
        lowerBound = 0;
        maxDuration = duration;
        totalDuration = maxDuration;
        durationKnown = true;
        setTrimRange(start, end);
    }

    /**
     * Sets the start and end positions, adjusting invalid ones, and updates the
     * seek bar and its position.
     *
     * @param start Start position (in millis)
     * @param end   End position (in millis)
     */

    public void setTrimRange(int start, int end) {
        if (!durationKnown)
            return;
        // Only out-of-range values change: a bad start becomes 0 and a bad end becomes
        // maxDuration. Example: with max 10000, 7000 to 5000 keeps start 7000 but sets end 10000,
        // and 3000 to 12000 becomes 3000 to 10000.
        if (start < lowerBound || start > maxDuration || start > end
                || end > maxDuration) {
            if (start < 0 || start > maxDuration)
                start = 0;
            if (start > end || end > maxDuration)
                end = maxDuration;
        }
        // The end is stored before the seek because seekTo checks the target against both bounds.
        // The assignment inside the call runs first, so the new start passes the check too.
        endPosition = end;
        if (startPosition != start)
            seekTo(startPosition = start);
        seekBar.setMax(endPosition - startPosition);
        // Resets the seek bar to the trim start; an empty range, with start equal to end, pauses
        // playback at once.
        updateProgress(startPosition);
    }


    /**
     * Adds a prepared listener once; it runs on the next prepare after a load, not for a load
     * already prepared.
     */
    public void addOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        if (listener != null && !preparedListeners.contains(listener)) {
            preparedListeners.add(listener);
        }
    }

    /**
     * Adds an error listener once; each receives every playback error, and its return value is
     * ignored.
     */
    public void addOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        if (onErrorListener != null && !errorListeners.contains(onErrorListener)) {
            errorListeners.add(onErrorListener);
        }
    }

    /**
     * Seeks only within the trim range and only once a prepared video is present; any other call
     * is dropped without notice.
     */
    public void seekTo(int value) {
        if (value >= startPosition && value <= endPosition && videoView != null && prepared)
            videoView.seekTo(value);
    }

    /**
     * Runs the trim button's click listener, if one is set.
     */
    public void triggerTrimClick() {
        trimButton.callOnClick();
    }

    /**
     * Starts loading a video. It clears prepared so the next prepare is passed on, re-enables the
     * seek bar, re-finds the VideoView and keeps the URI for a reload by applyTrimRange. A null
     * URI is ignored.
     */
    private void setVideoURI(Uri uri) {
        if (uri == null)
            return;
        prepared = false;
        seekBar.setEnabled(true);
        setupVideoListeners();
        videoView.setVisibility(VISIBLE);
        videoView.setVideoURI(uri);
        videoUri = uri;
        if (videoView != null) {
            // Asks the VideoView to seek 200 ms in before preparation completes; this call
            // bypasses the trim-range check in seekTo.
            videoView.seekTo(200);
            videoView.requestFocus();
        }
    }

    // Polls the playback position while the video plays.
    private static class ProgressHandler extends Handler {
        private static final int MSG_UPDATE_PROGRESS = 2;
        /**
         * The weak reference lets the view be collected while messages are still queued; once it
         * is gone, the ticks stop.
         */
        private final WeakReference<EnVideoView> owner;

        ProgressHandler(EnVideoView view) {
            owner = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            EnVideoView view = owner.get();
            if (view == null || view.videoView == null)
                return;
            // Each tick pushes the position into updateProgress and, while the video still plays,
            // queues the next tick 10 ms later, so pausing or reaching the trim end ends the loop.
            view.updateProgress(view.videoView.getCurrentPosition());
            if (view.videoView.isPlaying())
                sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 10);
        }
    }

    /**
     * Returns the VideoView's current playback position
     *
     * @return The video's current playback position
     */
    public int getCurrentPosition() {
        return videoView != null && prepared ? videoView.getCurrentPosition() : 0;
    }

    /**
     * Returns the video's duration
     *
     * @return The video's duration
     */
    public int getDuration() {
        // -1 means the VideoView was dropped after an error.
        if (videoView != null)
            return videoView.getDuration();
        return -1;
    }

    /**
     * @return The position where the play stops.
     */
    public int getEndPosition() {
        return endPosition;
    }

    /**
     * @return The position where the play starts
     */
    public int getStartPosition() {
        return startPosition;
    }

    /**
     * @return The duration of the video.
     */


    public int getTotalDuration() {
        // Holds the last duration given to setDurationRange, or 0 before that.
        return totalDuration;
    }

    /**
     * @return Trim duration, the difference between start and ending point.
     */
    public int getTrimDuration() {
        return endPosition - startPosition;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 0 leaves measuring to FrameLayout.
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Guards the division below when the height spec is 0.
            if (height <= 0) {
                height = 1;
            }
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            width -= horizontalPadding;
            height -= verticalPadding;
            double specAspectRatio = width / (double) height;
            // A positive deviation means the spec is narrower than the ratio, so the height
            // shrinks; a negative one means it is wider, so the width shrinks. Example: 16:9 in
            // 1080 by 1920 with no padding gives 1.778 / 0.5625 - 1 ≈ 2.16, so the height becomes
            // (int) 607.5 = 607.
            double aspectDeviation = aspectRatio / specAspectRatio - 1;
            // Within 1 % the incoming specs pass through unchanged.
            if (!(Math.abs(aspectDeviation) < 0.01)) {
                if (aspectDeviation > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                // Padding is added back, and both sizes are forced EXACTLY so FrameLayout uses
                // them.
                width += horizontalPadding;
                height += verticalPadding;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Negative ratios throw, 0 turns aspect sizing off, and any change triggers a new layout pass.
     */
    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0)
            throw new IllegalArgumentException();
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setOnTrimClickListener(OnClickListener onClickListener) {
        trimButton.setOnClickListener(onClickListener);
        // A null listener hides the trim button again.
        trimButton.setVisibility(onClickListener == null ? GONE : View.VISIBLE);
    }

    public void setVideoPath(String path) {
        // Treats the string as a local file path; null is ignored.
        if (path == null)
            return;
        setVideoURI(Uri.fromFile(new File(path)));
    }
}
