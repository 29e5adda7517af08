package resources;

import com.galvolix.videotomp3audioconverter.R;

/**
 * The app's layouts under the names that EnVideoView reads.
 */
public final class LayoutRes {
    public static final int en_video_view = R.layout.en_video_view;

    private LayoutRes() {}
}
