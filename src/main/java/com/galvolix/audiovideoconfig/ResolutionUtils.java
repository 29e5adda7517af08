/*
 * Parses "WxH" size text into a Point, ignoring case and spaces around each side, and gives null
 * rather than throwing on anything else.
 */
package com.galvolix.audiovideoconfig;

import android.graphics.Point;

public final class ResolutionUtils {
    private ResolutionUtils() {}

    /**
     * The size in "WxH" text ("1920x1080" gives (1920, 1080)), or null when the text isn't one.
     */
    public static Point parseResolution(String resolution) {
        if (resolution == null) return null;
        String[] sides = resolution.trim().toLowerCase().split("x");
        // "1920x1080x1" gives three sides, and "1920x" gives one, so both return null.
        if (sides.length != 2) return null;
        try {
            return new Point(Integer.parseInt(sides[0].trim()), Integer.parseInt(sides[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
