package resources;

import com.galvolix.videotomp3audioconverter.R;

/**
 * The app's view ids under the names that EnVideoView reads.
 */
public final class IdRes {
    public static final int bottom_bar = R.id.bottom_bar;
    public static final int play_pause_button = R.id.play_pause_button;
    public static final int trim_button = R.id.trim_button;
    public static final int top_bar = R.id.top_bar;
    public static final int current_time = R.id.current_time;
    public static final int seek_bar = R.id.seek_bar;
    public static final int trim_duration = R.id.trim_duration;
    public static final int video_view = R.id.video_view;

    private IdRes() {}
}
