/*
 * Draws one weekday header cell: a weekday name from STimestamp, centered below a small top
 * margin, between background and foreground hooks for subclasses. update() derives the cell's day
 * from a base value plus the weekday index, sets the name and the selection flag, and calls the
 * one-argument update() hook. It installs a click listener only when selectable() allows it, which
 * by default means week mode.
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

import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.utils.SScreen;

public class SCalendarWeekView extends View {
    private static final String TAG = "SCalendarWeekView";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
    }

    public interface EventHandler {
        void onSelected(int dow, int depoch);
    }

    private boolean mLayoutPending;

    private String mTxt = "";
    protected boolean selected = false;
    private boolean mWeekMode = false;
    private int mDepochSel = STimestamp.depNull();

    protected TextPaint textPaint;

    /**
     * Set by update() as base + dow and read by the click listener at click time.
     */
    protected int depoch = STimestamp.depNull();
    protected final Rect rect = new Rect();

    private EventHandler mEventHandler;

    public SCalendarWeekView(Context context) {
        this(context, null);
    }

    public SCalendarWeekView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SCalendarWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SCalendarWeekView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        // Null or empty text draws nothing.
        if (mTxt != null && !mTxt.isEmpty()) {
            float marginTop = getTxtMarginTop();
            float hR = h - marginTop;
            Paint.FontMetrics m = textPaint.getFontMetrics();
            // Centers the text in the area below the top margin: with h 40, margin 4, ascent -12
            // and descent 4, hR is 36 and the baseline is 8+4+18-4 = 26.
            float offset = (m.descent-m.ascent)/2 + marginTop + hR/2 - m.descent;
            can.drawText(mTxt, w/2, offset, textPaint);
        }
    }

    public void drawFg(Canvas can, float w, float h) {
    }

    public String getText() {
        return mTxt;
    }

    /**
     * Can be overridden; 4 dp by default.
     */
    public float getTxtMarginTop() {
        return SScreen.dpToPx(4);
    }

    public void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(SScreen.dpToPx(12));
        int calTxtColor = ContextCompat.getColor(getContext(), R.color.colorCalWeekText);
        textPaint.setColor(calTxtColor);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onDraw(Canvas canvas) {
        final float w = getWidth();
        final float h = getHeight();

        drawBg(canvas, w, h);
        drawTxt(canvas, w, h);
        drawFg(canvas, w, h);
    }

    public void update(int base, int dow) {
        // For example, base 100 and dow 3 give 103.
        depoch = base + dow;
        // The name depends on mWeekMode as well as on dow.
        String text = STimestamp.getWeekdayName(dow, mWeekMode);
        // Outside week mode a header cell is never marked selected.
        if (mWeekMode) {
            selected = isSelected(depoch);
        } else {
            selected = false;
        }
        setText(text);
        update(dow);

        // Re-evaluated on every update, so a change of week mode alters clickability only at the
        // next update() call.
        if (selectable()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEventHandler != null)
                        mEventHandler.onSelected(dow, depoch);
                }
            });
        } else {
            // Removes any listener left from an earlier update, so the handler is no longer
            // called.
            setOnClickListener(null);
        }
        invalidate();
    }

    public void update(int dow) {
    }

    public boolean inFuture(int depoch) {
        int curr = STimestamp.getDepoch();
        return (curr < depoch);
    }

    public boolean inPast(int depoch) {
        int curr = STimestamp.getDepoch();
        return (curr > depoch);
    }

    public boolean isWeekMode() {
        return mWeekMode;
    }

    /**
     * Hook for subclasses; by default only week mode allows clicks.
     */
    public boolean selectable() {
        return mWeekMode;
    }

    public void setWeekMode(boolean mode) {
        // Only redraws; the text, the selection and the click listener are recomputed on the next
        // update().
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
        // Does not redraw; the selection flag reflects the new value at the next update().
        mDepochSel = depoch;
    }
}
