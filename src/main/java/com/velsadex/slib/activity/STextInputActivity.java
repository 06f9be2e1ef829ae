/*
 * A one-field text entry screen. The caller passes the title, initial text, hint and maximum
 * length as extras, and leaves a callback in a static slot. OK, cancel and back all end in done(),
 * which hands the answer to that callback once, clears the slot and finishes.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.velsadex.slib.R;

/**
 * A screen with one text field. OK hands result code 1 and the text (EXTRA_TEXT_INPUT_RESULT) to
 * the pending callback; cancel or back hands 0 and null.
 */
public class STextInputActivity extends SActivityBase {
    private static final String TAG = "STextInputActivity";
    private static final boolean DEBUG = false;

    public static final String EXTRA_TEXT_INPUT_RESULT = "EXTRA_TEXT_INPUT_RESULT";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_TEXT = "EXTRA_TEXT";
    private static final String EXTRA_HINT = "EXTRA_HINT";
    private static final String EXTRA_MAX_LENGTH = "EXTRA_MAX_LENGTH";

    /** The caller's callback, waiting for the screen's answer. */
    private static Callback sCallback;

    public interface Callback {
        void onResult(int resultCode, Intent data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_text_input);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.slib_ti_tv_title)).setText(intent.getStringExtra(EXTRA_TITLE));
        final EditText etText = findViewById(R.id.slib_ti_et_text);
        etText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(intent.getIntExtra(EXTRA_MAX_LENGTH, 100))});
        etText.setHint(intent.getStringExtra(EXTRA_HINT));
        // On recreation the EditText restores what the user typed, so the initial text is set only
        // on first creation.
        if (savedInstanceState == null) {
            etText.setText(intent.getStringExtra(EXTRA_TEXT));
            // Puts the cursor after the initial text.
            etText.setSelection(etText.getText().length());
        }
        findViewById(R.id.slib_ti_btn_ok).setOnClickListener(v ->
                done(1, new Intent().putExtra(EXTRA_TEXT_INPUT_RESULT, etText.getText().toString())));
        findViewById(R.id.slib_ti_btn_cancel).setOnClickListener(v -> done(0, null));
        // Routes back presses through done(), so back reports cancel like the cancel button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                done(0, null);
            }
        });
    }

    private void done(int resultCode, Intent data) {
        log("done " + resultCode);
        // The slot is cleared before the call, so a second done() from a quick double tap finds
        // null and calls nothing.
        Callback cb = sCallback;
        sCallback = null;
        if (cb != null) cb.onResult(resultCode, data);
        finish();
    }

    public static void startActivityForResult(Fragment fragment, String title, String text,
                                              String hint, int maxLength, Callback cb) {
        // There is one slot, so starting a second input before the first ends replaces the earlier
        // callback.
        sCallback = cb;
        // A plain start, not for result: the answer comes only through the callback.
        // requireContext throws if the fragment is detached.
        fragment.startActivity(new Intent(fragment.requireContext(), STextInputActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_TEXT, text)
                .putExtra(EXTRA_HINT, hint)
                .putExtra(EXTRA_MAX_LENGTH, maxLength));
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
