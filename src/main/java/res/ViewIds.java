package res;

import com.galvolix.videotomp3audioconverter.R;

/**
 * The app's view ids under the names that app.ui reads.
 */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;

    private ViewIds() {}
}
