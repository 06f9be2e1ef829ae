/*
 * Draws one day cell of a calendar grid: a text label centered in the view, between background and
 * foreground hooks that subclasses can override. The five-argument update() works out from the
 * page's month whether the day belongs to it. It then sets the label and the selection flag, calls
 * the three-argument update() hook, and installs a click listener that reports either a selection
 * or a blank-cell click to the EventHandler. Selection, range and week-mode state are set by the
 * owner through setters and take effect on the next update() or draw.
 */
package com.velsadex.slib.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.utils.SText;

public class SCalendarCellView extends View {
    private static final String TAG = "SCalendarCellView";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
    }

    public interface EventHandler {
        void onSelected(int depoch, int row, int column);
        void onBlankClicked(int depoch, int row, int column);
    }

    /**
     * True while the view has no width yet, so that setupViews() runs once from the layout
     * listener when the width first becomes positive.
     */
    private boolean mLayoutPending;

    protected String mTxt = "";
    protected boolean selected = false;
    private boolean mWeekMode = false;
    /**
     * STimestamp.depNull() marks a bound as unset, and inRange() treats an unset bound as no limit
     * on that side.
     */
    private int mMinDepoch = STimestamp.depNull();
    private int mMaxDepoch = STimestamp.depNull();
    private int mDepochSel = STimestamp.depNull();

    protected TextPaint textPaint;

    private final Rect mRect = new Rect();

    private EventHandler mEventHandler;

    public SCalendarCellView(Context context) {
        this(context, null);
    }

    public SCalendarCellView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SCalendarCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SCalendarCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        //make all initialization here
        initPaints();
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener((view, l, t, r, b, oL, oT, oR, oB) -> {
            if (mLayoutPending) {
                if (getWidth() > 0) {
                    mLayoutPending = false;
                    setupViews();
                }
            }
        });
    }

    private void setupViews() {
        //Note that here we can get
        //width/height/paddingLeft/paddingRight/paddingTop/paddingBottom of this view
    }

    public void drawBg(Canvas can, float w, float h) {
    }

    public void drawTxt(Canvas can, float w, float h) {
        Paint.FontMetrics m = textPaint.getFontMetrics();
        // Baseline that centers the text box vertically. Ascent is negative, so with ascent -12,
        // descent 4 and h 40 the baseline is 8+20-4 = 24, and the glyphs span 12 to 28, centered
        // on 20.
        float offset = (m.descent-m.ascent)/2 + h/2 - m.descent;
        // Horizontal centering comes from Paint.Align.CENTER at w/2.
        can.drawText(mTxt, w/2, offset, textPaint);
    }

    public void drawFg(Canvas can, float w, float h) {
    }

    public void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(SScreen.dpToPx(14));
        textPaint.setColor(0xff4a4a4a);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onDraw(Canvas canvas) {
        final float w = getWidth();
        final float h = getHeight();

        // Order matters: the background hook draws first and the foreground hook last, on top of
        // the label.
        drawBg(canvas, w, h);
        drawTxt(canvas, w, h);
        drawFg(canvas, w, h);
    }

    public void update(int pageMonthBegin, int depoch, int row, int column, int monthBegin) {
        log("SCalendarPage cell mDepochSel: " + mDepochSel);

        boolean inCurrentMonth = (pageMonthBegin == monthBegin);
        log("SCalendarPage cell pageMonthBegin: " + pageMonthBegin);
        log("SCalendarPage cell inCurrentMonth: " + inCurrentMonth);
        // A cell outside the page's month is only marked selected in week mode.
        selected = (mWeekMode || inCurrentMonth) && isSelected(depoch);
        if (!mWeekMode && !inCurrentMonth) {
            setText("");
        } else {
            // Day number within the month; for example, depoch = monthBegin+4 gives 5.
            setText(SText.getNumberString(depoch-monthBegin+1));
        }
        // Subclass hook; its argument order is depoch, pageMonthBegin, monthBegin, unlike this
        // method's.
        update(depoch, pageMonthBegin, monthBegin);

        // Replaced on every update. The listener captures this call's depoch, row, column and
        // month flag, so a click reports the values of the latest update.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeekMode || inCurrentMonth) {
                    // A day of this page that selectable() refuses is ignored, while a day from
                    // another month goes to onBlankClicked whatever selectable() says.
                    if (selectable(depoch)) {
                        if (mEventHandler != null)
                            mEventHandler.onSelected(depoch, row, column);
                    }
                } else {
                    if (mEventHandler != null)
                        mEventHandler.onBlankClicked(depoch, row, column);
                }
            }
        });
        invalidate();
    }

    /**
     * Hook for subclasses; every day is selectable by default.
     */
    public boolean selectable(int depoch) {
        return true;
    }

    public void update(int depoch, int pageMonthBegin, int monthBegin) {
    }

    public boolean inFuture(int depoch) {
        int curr = STimestamp.getDepoch();
        return (curr < depoch);
    }

    public boolean inPast(int depoch) {
        int curr = STimestamp.getDepoch();
        return (curr > depoch);
    }

    /**
     * Both bounds are inclusive: with min 10 and max 20, the values 10 and 20 pass and 21 fails.
     * An unset bound sets no limit.
     */
    public boolean inRange(int depoch) {
        boolean notBeforeMin = true;
        boolean notAfterMax = true;

        if (!STimestamp.isDepNull(mMinDepoch))
            if (depoch < mMinDepoch)
                notBeforeMin = false;
        if (!STimestamp.isDepNull(mMaxDepoch))
            if (depoch > mMaxDepoch)
                notAfterMax = false;

        return (notBeforeMin && notAfterMax);
    }

    public boolean isWeekMode() {
        return mWeekMode;
    }

    public void setRange(int minDepoch, int maxDepoch) {
        mMinDepoch = minDepoch;
        mMaxDepoch = maxDepoch;
    }

    public void setWeekMode(boolean mode) {
        // Only redraws; the label and selection are recomputed on the next update().
        mWeekMode = mode;
        invalidate();
    }

    public void setText(String text) {
        // A null text is ignored and the previous label is kept.
        if (text != null)
            mTxt = text;
    }

    public void setEventHandler(EventHandler eh) {
        mEventHandler = eh;
    }

    public boolean isSelected(int depoch) {
        return (mDepochSel == depoch);
    }

    public boolean isToday(int depoch) {
        int today = STimestamp.getDepoch();
        return (today == depoch);
    }

    public void setDepochSel(int depoch) {
        // Does not redraw. isSelected() sees the new value at once, but the selection flag changes
        // only on the next update().
        mDepochSel = depoch;
    }
}
