/*
 * Describes one drink cup as an icon id plus a volume in ml, and maps icon ids to drawables. Ids
 * index DRAWABLE_RES_IDS: 0 to 2 are the built-in small, middle and big cups, with default volumes
 * of 150, 250 and 400 ml, and the rest are decorated cups. getMl rounds the stored volume and uses
 * the icon's own default when the volume is 0, which is what Configs.getPadMl returns for a pad
 * with no stored volume.
 */
package com.velsadex.qwater;

import android.util.Log;

class Cup {
    private static final String TAG = "Cup";

    /**
     * Set in the static block to the table length of 46 entries, so valid ids are 0 to 45.
     */
    static final int ICON_ID_MAX;
    private static final int ML_DEFAULT = 250;
    private static final int[] DRAWABLE_RES_IDS = {
            R.drawable.img_cup_small,
            R.drawable.img_cup_middle,
            R.drawable.img_cup_big,
            R.drawable.img_cup1_bear_b,
            R.drawable.img_cup1_bear_gr,
            R.drawable.img_cup1_bear_p,
            R.drawable.img_cup2_bear_b,
            R.drawable.img_cup2_bear_gr,
            R.drawable.img_cup2_bear_p,
            R.drawable.img_cup1_fish_b,
            R.drawable.img_cup1_fish_gr,
            R.drawable.img_cup1_fish_p,
            R.drawable.img_cup2_fish_b,
            R.drawable.img_cup2_fish_gr,
            R.drawable.img_cup2_fish_p,
            R.drawable.img_cup1_flower_b,
            R.drawable.img_cup1_flower_gr,
            R.drawable.img_cup1_flower_p,
            R.drawable.img_cup2_flower_b,
            R.drawable.img_cup2_flower_gr,
            R.drawable.img_cup2_flower_p,
            R.drawable.img_cup1_rabit_b,
            R.drawable.img_cup1_rabit_gr,
            R.drawable.img_cup1_rabit_p,
            R.drawable.img_cup2_rabit_b,
            R.drawable.img_cup2_rabit_gr,
            R.drawable.img_cup2_rabit_p,
            R.drawable.img_cup1_star_b,
            R.drawable.img_cup1_star_gr,
            R.drawable.img_cup1_star_p,
            R.drawable.img_cup2_star_b,
            R.drawable.img_cup2_star_gr,
            R.drawable.img_cup2_star_p,
            R.drawable.img_cup3_catclaw_gr,
            R.drawable.img_cup3_catclaw_p,
            R.drawable.img_cup2_claw_b,
            R.drawable.img_cup2_claw_p,
            R.drawable.img_cup1_milktea_b,
            R.drawable.img_cup1_juice_gr,
            R.drawable.img_cup1_coffee_p,
            R.drawable.img_cup2_beer_b,
            R.drawable.img_cup2_beer_gr,
            R.drawable.img_cup1_coke_p,
            R.drawable.img_cup1_coke_b,
            R.drawable.img_cup1_wine_p,
            R.drawable.img_cup2_wine_gr
    };

    static final int ICON_ID_DEF_SMALL = 0;
    static final int ICON_ID_DEF_MIDDLE = 1;
    static final int ICON_ID_DEF_BIG = 2;
    private static final int ML_DEF_SMALL = 150;
    private static final int ML_DEF_MIDDLE = 250;
    private static final int ML_DEF_BIG = 400;

    /**
     * Id ranges within the table: the first list runs from 3 to 32 (40 - 8) and the new list from
     * 33 to 45, which ends at the last table index.
     */
    static final int ICON_ID_LIST_START = ICON_ID_DEF_BIG + 1;
    static final int ICON_ID_LIST_END = 40 - 8;
    static final int ICON_ID_NEW_LIST_START = ICON_ID_LIST_END + 1;
    static final int ICON_ID_NEW_LIST_END = ICON_ID_LIST_END + 13;

    static final int ML_MIN = 100;
    static final int ML_MAX = 1200;
    static final int ML_STEP = 10;
    static final int ML_USE_DEFAULT = 0;

    private static final boolean DEBUG = false;

    static {
        ICON_ID_MAX = DRAWABLE_RES_IDS.length;
    }

    int iconId = ICON_ID_DEF_SMALL;
    int ml = ML_USE_DEFAULT;

    int getDrawableRes() {
        return getDrawableRes(iconId);
    }

    /**
     * A negative id, such as CupItem.ICON_EMPTY, returns resource 0, meaning no drawable; an id
     * past the table falls back to the small cup at index 0.
     */
    static int getDrawableRes(int icon) {
        if (icon < 0) return 0;
        if (icon >= ICON_ID_MAX) icon = 0;
        return DRAWABLE_RES_IDS[icon];
    }

    int getMl() {
        // Rounds toward zero to a multiple of ML_STEP, then clamps, e.g. 255 becomes 250, -15
        // becomes -10 and then 0, and 1300 becomes 1200; the rounded value replaces the field.
        ml = (ml / ML_STEP) * ML_STEP;
        if (ml < 0) ml = 0;
        if (ml > ML_MAX) ml = ML_MAX;

        // A stored value of 0 means the default volume of the icon, which is not saved back
        if (ml == 0) {
            switch (iconId) {
                // default shares the middle-cup branch, so any decorated cup with a volume of 0
                // reports 250 ml.
                default:
                case ICON_ID_DEF_MIDDLE:
                    return ML_DEFAULT;

                case ICON_ID_DEF_BIG:
                    return ML_DEF_BIG;

                case ICON_ID_DEF_SMALL:
                    return ML_DEF_SMALL;
            }
        }
        return ml;
    }

    /**
     * Copies both fields, with ml as stored rather than the value getMl would return.
     */
    void copyTo(Cup destCup) {
        destCup.iconId = iconId;
        destCup.ml = ml;
    }

    /**
     * Every non-negative id shares one background; a negative id returns 0.
     */
    static int getBgDrawableRes(int iconId) {
        if (iconId < 0) return 0;
        return R.drawable.img_cup_bg;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
