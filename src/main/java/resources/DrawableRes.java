package resources;

import com.galvolix.videotomp3audioconverter.R;

/**
 * The app's drawables under the names that EnVideoView reads.
 */
public final class DrawableRes {
    public static final int ic_play = R.drawable.ic_play;
    public static final int ic_pause = R.drawable.ic_pause;

    private DrawableRes() {}
}
