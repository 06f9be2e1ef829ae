package com.velsadex.slib.activity.tab;

/**
 * One tab of STabsActivityBase: title text and bar colour, nav icons and name, and the title
 * bar's button icon (0 = none).
 */
public class STabPageInfo {
    public int titleResId;
    public int titleColorResId;
    public int pageBgIconResId;
    public int pageHiIconResId;
    public int tabNameResId;
    public int pageTopBtnResId;
}
