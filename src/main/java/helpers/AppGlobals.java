/*
 * Holds two process-wide Bundles that init fills. The shared one names the notification channel
 * after AppConfig's app name, and the convert one names the ffmpeg program to run. Both getters
 * return null until init has run.
 */
package helpers;

import android.content.Context;
import android.os.Bundle;

import config.AppConfig;

/**
 * The configs that ConvertActivity hands to the picker and converter screens. Set up by init,
 * after AppConfig.init.
 */
public final class AppGlobals {
    /** Shared config: the notification channel that the converter posts on. */
    public static final String ARG_NOTIFICATION_CHANNEL = "ARG_NOTIFICATION_CHANNEL";
    /** Convert config: the ffmpeg program that runs the conversions and the probe. */
    public static final String ARG_FFMPEG = "ARG_FFMPEG";

    /**
     * The getters hand out these very instances, so a change made by any caller is seen by every
     * later reader.
     */
    private static Bundle sharedConfig, convertConfig;

    private AppGlobals() {}

    public static void init(Context context) {
        sharedConfig = new Bundle();
        sharedConfig.putString(ARG_NOTIFICATION_CHANNEL, AppConfig.getAppName());
        convertConfig = new Bundle();
        convertConfig.putString(ARG_FFMPEG, "ffmpeg");
    }

    public static Bundle getSharedConfig() {
        return sharedConfig;
    }

    public static Bundle getConvertConfig() {
        return convertConfig;
    }
}
