package resources;

import com.galvolix.videotomp3audioconverter.R;

/**
 * The app's strings under the names that EnVideoView reads.
 */
public final class StringRes {
    public static final int video_error_title = R.string.video_error_title;
    public static final int video_error_message = R.string.video_error_message;
    public static final int video_error = R.string.video_error;

    private StringRes() {}
}
