/*
 * Initializes the application once its process starts. It sets up the app configuration with a
 * name taken from the package string, then the shared helper globals, then the promo ad manager,
 * in that order.
 */
package com.galvolix.videotomp3audioconverter;

import android.app.Application;

import config.AppConfig;

public class MyApp extends Application {
    /**
     * Drops the first 13 characters ("com.galvolix.") of the package name, leaving "videotomp3audioconverter".
     */
    public static final String appName = "com.galvolix.videotomp3audioconverter".substring(13).toLowerCase();

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(this, appName);
        helpers.AppGlobals.init(this);
        com.galvolix.appspromoad.PromoAdManager.getInstance(this).init(this);
    }
}
