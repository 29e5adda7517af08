package res;

import com.galvolix.videotomp3audioconverter.R;

/**
 * The app's string resources under the names that app.ui reads.
 */
public final class StringIds {
    public static final int toolbarTitle = R.string.toolbar_title;

    private StringIds() {}
}
