/*
 * Callback with one no-argument method, so a lambda can implement it.
 */
package com.velsadex.slib.widget;

public interface SOnEffectPlaying {
    void finished();
}
