/*
 * Stores and reads the app's persistent settings as static accessors over the inherited preference
 * store sSp, using each CFG constant's name as the key. One owner (USER_ME) and up to three child
 * slots are tracked, and each child slot is switched on by its own availability flag. Names,
 * avatar indexes and daily goals are kept per slot, and getCurUser decides which slot the
 * current-user goal accessors act on. Four drink pads each keep a cup icon id and a volume, which
 * Cup interprets. Most setters check their input and return without writing when a value is out of
 * range, and every write goes through Editor.apply().
 */
package com.velsadex.qwater;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;

import com.velsadex.slib.info.SConfigsBase;

public class Configs extends SConfigsBase {
    private static final String TAG = "Configs";
    public static final String FONT_TITLE_NUMBER = "open_sans_bold.ttf";
    public static final String FONT_SUB_NUMBER = "antonio_bold.ttf";
    public static final int NAME_LENGTH_MAX = 16;
    public static final int NAME_MAX_LENGTH = 15;

    /**
     * User indexes: 0 is the owner and 1 to 3 are child slots; USER_MAX (4) is the exclusive upper
     * bound that setCurUser checks.
     */
    public static final int USER_ME = 0;
    public static final int USER_CHILD1 = 1;
    public static final int USER_CHILD2 = 2;
    public static final int USER_CHILD3 = 3;
    public static final int USER_MAX = 4;

    /**
     * Avatar drawables, indexed by the value getChildIcon returns; the T table and
     * CHILD_TITLE_STRING_RES_IDS must keep the same order, because the same index is looked up in
     * all three.
     */
    private static final int[] CHILD_ICON_DRAWABLE_RES_IDS = {
            R.drawable.img_avatar_girl1,
            R.drawable.img_avatar_boy1,
            R.drawable.img_avatar_girl2,
            R.drawable.img_avatar_boy2,
            R.drawable.img_avatar_girl3,
            R.drawable.img_avatar_boy3,
            R.drawable.img_avatar_grandma,
            R.drawable.img_avatar_grandpa,
            R.drawable.img_avatar_mom,
            R.drawable.img_avatar_dad,
            R.drawable.img_avatar_cat,
            R.drawable.img_avatar_dog
    };
    /**
     * Second drawable for each avatar, at the same index as its entry above; getChildIconTResId
     * clamps with CHILD_ICON_MAX, which is taken from the first table, so both tables need equal
     * length.
     */
    private static final int[] CHILD_ICON_T_DRAWABLE_RES_IDS = {
            R.drawable.img_avatar_girl1_t,
            R.drawable.img_avatar_boy1_t,
            R.drawable.img_avatar_girl2_t,
            R.drawable.img_avatar_boy2_t,
            R.drawable.img_avatar_girl3_t,
            R.drawable.img_avatar_boy3_t,
            R.drawable.img_avatar_grandma_t,
            R.drawable.img_avatar_grandpa_t,
            R.drawable.img_avatar_mom_t,
            R.drawable.img_avatar_dad_t,
            R.drawable.img_avatar_cat_t,
            R.drawable.img_avatar_dog_t
    };
    /**
     * 12 with the current table, so setChildIcon accepts 0 to 11.
     */
    public static final int CHILD_ICON_MAX = CHILD_ICON_DRAWABLE_RES_IDS.length;
    /**
     * Title string for each avatar index: indexes 0 to 5 all share R.string.child and 6 to 11 give
     * a family or pet title, e.g. index 8 gives R.string.mom.
     */
    private static final int[] CHILD_TITLE_STRING_RES_IDS = {
            R.string.child,
            R.string.child,
            R.string.child,
            R.string.child,
            R.string.child,
            R.string.child,
            R.string.grandma,
            R.string.grandpa,
            R.string.mom,
            R.string.dad,
            R.string.kitty,
            R.string.puppy
    };
    /**
     * Bounds that setUserGoal and setChildGoal enforce, e.g. 950 or 9100 is dropped while 1000 and
     * 9000 are stored; neither setter checks GOAL_STEP.
     */
    public static final int GOAL_MIN = 1000;
    public static final int GOAL_MAX = 9000;
    public static final int GOAL_STEP = 100;

    private static final boolean DEBUG = false;

    /**
     * Loads from the assets folder "fonts/", so getFont(context, FONT_SUB_NUMBER) reads
     * "fonts/antonio_bold.ttf".
     */
    public static Typeface getFont(Context context, String fontName) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    /**
     * Hands the context straight to the base class load; nothing in this method touches child
     * titles.
     */
    public static void loadChildTitle(Context context) {
        load(context);
    }

    public static int getCurUser() {
        // Returns 0 (USER_ME) until setCurUser has stored a value.
        return sSp.getInt(CFG.CUR_USER.toString(), USER_ME);
    }

    public static void setCurUser(int user) {
        // Only 0 to 3 are stored; any other value leaves the current user unchanged.
        if (user < USER_ME || user >= USER_MAX) return;
        SharedPreferences.Editor edit = sSp.edit();
        edit.putInt(CFG.CUR_USER.toString(), user);
        edit.apply();
    }

    /**
     * Picks a child slot relative to borrowUser. From USER_ME it gives the first available child,
     * or USER_CHILD1 when none is available. From USER_CHILD1 it gives USER_CHILD2 if children 1
     * and 2 are both available, else USER_CHILD3 if that slot is available, else USER_CHILD2.
     * Every other input gives USER_CHILD3. E.g. borrowUser 1 with only child 3 available yields 3.
     */
    public static int getChildUserIndex(int borrowUser) {
        if (borrowUser == USER_ME) {
            if (child1Available()) return USER_CHILD1;
            if (child2Available()) return USER_CHILD2;
            if (child3Available()) return USER_CHILD3;
            return USER_CHILD1;
        }
        if (borrowUser == USER_CHILD1) {
            if (child1Available() && child2Available()) return USER_CHILD2;
            if (child3Available()) return USER_CHILD3;
            return USER_CHILD2;
        }
        return USER_CHILD3;
    }

    /**
     * Switches on the lowest free slot and returns its index, e.g. with child 1 on and child 2 off
     * it returns 2; returns -1 when all three slots are taken.
     */
    public static int addChild() {
        if (!child1Available()) {
            setChild1Available(true);
            return USER_CHILD1;
        }
        if (!child2Available()) {
            setChild2Available(true);
            return USER_CHILD2;
        }
        if (!child3Available()) {
            setChild3Available(true);
            return USER_CHILD3;
        }
        return -1;
    }

    public static void removeChild(int user) {
        // The current user is reset to the owner first, so getCurUser does not keep pointing at a
        // slot that has been switched off; passing USER_ME or an unknown value clears no flag.
        if (getCurUser() == user) setCurUser(USER_ME);
        if (user == USER_CHILD1) setChild1Available(false);
        else if (user == USER_CHILD2) setChild2Available(false);
        else if (user == USER_CHILD3) setChild3Available(false);
    }

    /**
     * Counts the enabled flags, giving 0 to 3, without regard to which slots they belong to.
     */
    public static int getChildNum() {
        int num = 0;
        if (child1Available()) num++;
        if (child2Available()) num++;
        if (child3Available()) num++;
        return num;
    }

    /**
     * Each slot reads false until addChild or its setter enables it.
     */
    static boolean child1Available() {
        return sSp.getBoolean(CFG.CHILD1_AVAILABLE.toString(), false);
    }

    static void setChild1Available(boolean available) {
        SharedPreferences.Editor edit = sSp.edit();
        edit.putBoolean(CFG.CHILD1_AVAILABLE.toString(), available);
        edit.apply();
    }

    static boolean child2Available() {
        return sSp.getBoolean(CFG.CHILD2_AVAILABLE.toString(), false);
    }

    static void setChild2Available(boolean available) {
        SharedPreferences.Editor edit = sSp.edit();
        edit.putBoolean(CFG.CHILD2_AVAILABLE.toString(), available);
        edit.apply();
    }

    static boolean child3Available() {
        return sSp.getBoolean(CFG.CHILD3_AVAILABLE.toString(), false);
    }

    static void setChild3Available(boolean available) {
        SharedPreferences.Editor edit = sSp.edit();
        edit.putBoolean(CFG.CHILD3_AVAILABLE.toString(), available);
        edit.apply();
    }

    public static int getUserId() {
        // Returns -1 until setUserId stores a value.
        return sSp.getInt(CFG.USER_ID.toString(), -1);
    }

    public static void setUserId(int userId) {
        SharedPreferences.Editor edit = sSp.edit();
        edit.putInt(CFG.USER_ID.toString(), userId);
        edit.apply();
    }

    /**
     * Routes to the owner's goal or to the current child's goal, so the result follows whatever
     * setCurUser last stored.
     */
    public static int getCurUserGoal() {
        int curUser = getCurUser();
        if (curUser == USER_ME) return getUserGoal();
        return getChildGoal(curUser);
    }

    public static void setCurUserGoal(int goal) {
        int curUser = getCurUser();
        if (curUser == USER_ME) setUserGoal(goal);
        else setChildGoal(curUser, goal);
    }

    public static String getUserName() {
        return sSp.getString(CFG.USER_NAME.toString(), "");
    }

    public static void setUserName(String name) {
        SharedPreferences.Editor edit = sSp.edit();
        edit.putString(CFG.USER_NAME.toString(), name);
        edit.apply();
    }

    static int getUserGoal() {
        // Returns 1800 when nothing is stored; the child default in getChildGoal is 1400.
        return sSp.getInt(CFG.USER_GOAL.toString(), 1800);
    }

    static void setUserGoal(int goal) {
        if (goal < GOAL_MIN || goal > GOAL_MAX) return;
        SharedPreferences.Editor edit = sSp.edit();
        edit.putInt(CFG.USER_GOAL.toString(), goal);
        edit.apply();
    }

    /**
     * Clamps the avatar index into the title table, e.g. -2 reads index 0 and 15 reads index 11.
     */
    static int getChildTitleResId(int icon) {
        if (icon < 0) icon = 0;
        if (icon >= CHILD_TITLE_STRING_RES_IDS.length) icon = CHILD_TITLE_STRING_RES_IDS.length - 1;
        return CHILD_TITLE_STRING_RES_IDS[icon];
    }

    /**
     * A child's title follows its chosen avatar, so a child with avatar 10 gets R.string.kitty.
     */
    static int getChildTitle(int user) {
        return getChildTitleResId(getChildIcon(user));
    }

    /**
     * Only slots 1 to 3 have a name key; getUserName reads the owner's name, and any other value
     * returns an empty string.
     */
    public static String getChildName(int user) {
        String key;
        if (user == USER_CHILD1) key = CFG.CHILD_NAME_1.toString();
        else if (user == USER_CHILD2) key = CFG.CHILD_NAME_2.toString();
        else if (user == USER_CHILD3) key = CFG.CHILD_NAME_3.toString();
        else return "";
        return sSp.getString(key, "");
    }

    public static void setChildName(int user, String name) {
        String key;
        if (user == USER_CHILD1) key = CFG.CHILD_NAME_1.toString();
        else if (user == USER_CHILD2) key = CFG.CHILD_NAME_2.toString();
        else if (user == USER_CHILD3) key = CFG.CHILD_NAME_3.toString();
        else return;

        SharedPreferences.Editor edit = sSp.edit();
        edit.putString(key, name);
        edit.apply();
    }

    /**
     * Clamps like getChildTitleResId but against CHILD_ICON_MAX, so any passed index maps to an
     * entry in the table.
     */
    public static int getChildIconResId(int icon) {
        if (icon < 0) icon = 0;
        if (icon >= CHILD_ICON_MAX) icon = CHILD_ICON_MAX - 1;
        return CHILD_ICON_DRAWABLE_RES_IDS[icon];
    }

    public static int getChildIconTResId(int icon) {
        if (icon < 0) icon = 0;
        if (icon >= CHILD_ICON_MAX) icon = CHILD_ICON_MAX - 1;
        return CHILD_ICON_T_DRAWABLE_RES_IDS[icon];
    }

    /**
     * Returns an avatar index, not a resource id, to be resolved with getChildIconResId or
     * getChildIconTResId; an unset slot or an invalid user gives 0, the first avatar.
     */
    public static int getChildIcon(int user) {
        String key;
        if (user == USER_CHILD1) key = CFG.CHILD_ICON_1.toString();
        else if (user == USER_CHILD2) key = CFG.CHILD_ICON_2.toString();
        else if (user == USER_CHILD3) key = CFG.CHILD_ICON_3.toString();
        else return 0;

        return sSp.getInt(key, 0);
    }

    public static void setChildIcon(int user, int icon) {
        String key;
        if (user == USER_CHILD1) key = CFG.CHILD_ICON_1.toString();
        else if (user == USER_CHILD2) key = CFG.CHILD_ICON_2.toString();
        else if (user == USER_CHILD3) key = CFG.CHILD_ICON_3.toString();
        else return;

        // The readers clamp, but this setter rejects out-of-range indexes, so it never stores an
        // index outside the avatar tables.
        if (icon < 0 || icon >= CHILD_ICON_MAX) return;
        SharedPreferences.Editor edit = sSp.edit();
        edit.putInt(key, icon);
        edit.apply();
    }

    /**
     * Returns 1400 for a slot with no stored goal and for any value that is not a child slot.
     */
    static int getChildGoal(int user) {
        String key;
        if (user == USER_CHILD1) key = CFG.CHILD_GOAL_1.toString();
        else if (user == USER_CHILD2) key = CFG.CHILD_GOAL_2.toString();
        else if (user == USER_CHILD3) key = CFG.CHILD_GOAL_3.toString();
        else return 1400;

        return sSp.getInt(key, 1400);
    }

    static void setChildGoal(int user, int goal) {
        String key;
        if (user == USER_CHILD1) key = CFG.CHILD_GOAL_1.toString();
        else if (user == USER_CHILD2) key = CFG.CHILD_GOAL_2.toString();
        else if (user == USER_CHILD3) key = CFG.CHILD_GOAL_3.toString();
        else return;

        if (goal < GOAL_MIN || goal > GOAL_MAX) return;

        SharedPreferences.Editor edit = sSp.edit();
        edit.putInt(key, goal);
        edit.apply();
    }

    /**
     * Pads 0 to 2 default to the built-in cup ids 0, 1 and 2 (Cup.ICON_ID_DEF_*). Pad 3 defaults
     * to CupItem.ICON_EMPTY (-1), and so does an unknown pad.
     */
    public static int getPadIcon(int pad) {
        String key;
        int defValue;
        if (pad == 0) {
            key = CFG.PAD_ICON_1.toString();
            defValue = Cup.ICON_ID_DEF_SMALL;
        } else if (pad == 1) {
            key = CFG.PAD_ICON_2.toString();
            defValue = Cup.ICON_ID_DEF_MIDDLE;
        } else if (pad == 2) {
            key = CFG.PAD_ICON_3.toString();
            defValue = Cup.ICON_ID_DEF_BIG;
        } else if (pad == 3) {
            key = CFG.PAD_ICON_4.toString();
            defValue = CupItem.ICON_EMPTY;
        } else return CupItem.ICON_EMPTY;

        return sSp.getInt(key, defValue);
    }

    public static void setPadIcon(int pad, int iconId) {
        String key;
        if (pad == 0) key = CFG.PAD_ICON_1.toString();
        else if (pad == 1) key = CFG.PAD_ICON_2.toString();
        else if (pad == 2) key = CFG.PAD_ICON_3.toString();
        else if (pad == 3) key = CFG.PAD_ICON_4.toString();
        else return;

        // Ids below 0 or above Cup.ICON_ID_MAX are ignored, so CupItem.ICON_EMPTY (-1) cannot be
        // written through this setter.
        if (iconId < 0 || iconId > Cup.ICON_ID_MAX) return;

        SharedPreferences.Editor edit = sSp.edit();
        edit.putInt(key, iconId);
        edit.apply();
    }

    /**
     * The default, Cup.ML_USE_DEFAULT (0), makes Cup.getMl use the icon's own volume.
     */
    public static int getPadMl(int pad) {
        String key;
        if (pad == 0) key = CFG.PAD_ML_1.toString();
        else if (pad == 1) key = CFG.PAD_ML_2.toString();
        else if (pad == 2) key = CFG.PAD_ML_3.toString();
        else if (pad == 3) key = CFG.PAD_ML_4.toString();
        else return Cup.ML_USE_DEFAULT;

        return sSp.getInt(key, Cup.ML_USE_DEFAULT);
    }

    public static void setPadMl(int pad, int ml) {
        String key;
        if (pad == 0) key = CFG.PAD_ML_1.toString();
        else if (pad == 1) key = CFG.PAD_ML_2.toString();
        else if (pad == 2) key = CFG.PAD_ML_3.toString();
        else if (pad == 3) key = CFG.PAD_ML_4.toString();
        else return;

        // Accepts 100 to 1200 ml, so once a pad has a stored volume, Cup.ML_USE_DEFAULT (0) cannot
        // be written back here.
        if (ml < Cup.ML_MIN || ml > Cup.ML_MAX) return;

        SharedPreferences.Editor edit = sSp.edit();
        edit.putInt(key, ml);
        edit.apply();
    }

    public static int getCapUnit() {
        // Neither side checks the range: this returns 0 until a value is stored, and setCapUnit
        // stores any int.
        return sSp.getInt(CFG.CAP_UNIT.toString(), 0);
    }

    public static void setCapUnit(int unit) {
        SharedPreferences.Editor edit = sSp.edit();
        edit.putInt(CFG.CAP_UNIT.toString(), unit);
        edit.apply();
    }

    public static boolean isGuideOn() {
        // Reads true until setGuideOn(false) has been stored.
        return sSp.getBoolean(CFG.GUIDE_ON.toString(), true);
    }

    public static void setGuideOn(boolean guideOn) {
        SharedPreferences.Editor edit = sSp.edit();
        edit.putBoolean(CFG.GUIDE_ON.toString(), guideOn);
        edit.apply();
    }

    public static int getLastNotifyTime() {
        // Returns 0 until set; the value is kept as the int passed to setLastNotifyTime.
        return sSp.getInt(CFG.LAST_NOFITY_TIME.toString(), 0);
    }

    public static void setLastNotifyTime(int epochTime) {
        SharedPreferences.Editor edit = sSp.edit();
        edit.putInt(CFG.LAST_NOFITY_TIME.toString(), epochTime);
        edit.apply();
    }

    public static int getWeeklyReportNotifyDate() {
        return sSp.getInt(CFG.WEEKLY_REPORT_NOTIFY_DATE.toString(), 0);
    }

    public static void setWeeklyReportNotifyDate(int depoch) {
        SharedPreferences.Editor edit = sSp.edit();
        edit.putInt(CFG.WEEKLY_REPORT_NOTIFY_DATE.toString(), depoch);
        edit.apply();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /**
     * The default enum toString makes each constant's name its preference key, so renaming a
     * constant leaves earlier stored values under the old key, out of reach.
     */
    private enum CFG {
        CUR_USER,
        USER_ID,
        CHILD1_AVAILABLE,
        CHILD2_AVAILABLE,
        CHILD3_AVAILABLE,
        USER_NAME, USER_GOAL, USER_GOAL_UNIT,
        CHILD_NAME_1, CHILD_NAME_2, CHILD_NAME_3,
        CHILD_ICON_1, CHILD_ICON_2, CHILD_ICON_3,
        CHILD_GOAL_1, CHILD_GOAL_UNIT_1,
        CHILD_GOAL_2, CHILD_GOAL_UNIT_2,
        CHILD_GOAL_3, CHILD_GOAL_UNIT_3,
        PAD_ICON_1, PAD_ML_1, PAD_UNIT_1,
        PAD_ICON_2, PAD_ML_2, PAD_UNIT_2,
        PAD_ICON_3, PAD_ML_3, PAD_UNIT_3,
        PAD_ICON_4, PAD_ML_4, PAD_UNIT_4,
        CAP_UNIT,
        GUIDE_ON,
        LAST_NOFITY_TIME,
        WEEKLY_REPORT_NOTIFY_DATE,
    }
}
