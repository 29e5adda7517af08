/*
 * Stand-in for the promotional ad service, which is not part of this project and is not rebuilt
 * here: it takes the calls MyApp makes and shows no ads.
 */
package com.galvolix.appspromoad;

import android.content.Context;

public class PromoAdManager {
    private static PromoAdManager instance;

    public static synchronized PromoAdManager getInstance(Context context) {
        if (instance == null) instance = new PromoAdManager();
        return instance;
    }

    public void init(Context context) {
    }
}
