/*
 * Stores the app's ResLoader, which supplies resource ids for notification icons and strings, in a
 * single static slot that each setResLoader call overwrites.
 */
package com.velsadex.slib.core;

/**
 * Holds the app's notification resources for the library.
 */
public class SNotifyController {
    private static final String TAG = "SNotifyController";

    public interface ResLoader {
        int getSmallIconId();

        int getLargeIconId();

        int getDefaultTitleStrId();

        int getDefaultContentStrId(String target);
    }

    private static ResLoader sResLoader;

    public static void setResLoader(ResLoader resLoader) {
        sResLoader = resLoader;
    }
}
