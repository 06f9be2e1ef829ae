/*
 * Shows a summary page. The subclass fills it through update() and getInfoString() once its
 * onCreate has run. The share button hides parts of the page, renders the page to a PNG in the
 * cache, restores the hidden parts, and offers the file through a chooser as a content uri.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.velsadex.slib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A summary page (layout activity_share) that the share button renders to a PNG and shares as an
 * image through the library's FileProvider.
 */
public abstract class SShareActivityBase extends SActivityBase {
    private static final String TAG = "SShareActivityBase";
    private static final boolean DEBUG = false;

    /**
     * Request code sent by the static startActivityForResult helper below.
     */
    private static final int REQUEST_SHARE = 0x5348;

    protected abstract void update();

    protected abstract String getInfoString();

    protected abstract void hideBeforeShare();

    protected abstract void showAfterShare();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        findViewById(R.id.slib_share_btn_share).setOnClickListener((v) -> share());
    }

    // After the subclass's onCreate, which may set its fields after calling super.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        update();
        TextView tvInfo = findViewById(R.id.slib_share_tv_info);
        tvInfo.setText(getInfoString());
    }

    private void share() {
        hideBeforeShare();
        File file;
        // showAfterShare() runs in the finally block, so hidden views come back whether saving
        // succeeds or throws. On failure nothing is shared.
        try {
            file = savePage();
        } catch (IOException e) {
            log("save failed: " + e);
            return;
        } finally {
            showAfterShare();
        }
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".slib.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content uri without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.slib_share)));
    }

    private File savePage() throws IOException {
        View page = findViewById(R.id.slib_share_lay_page);
        // Laid out again so views hidden by hideBeforeShare() leave no gap.
        int w = page.getWidth() > 0 ? page.getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Exact width with an unspecified height makes the page report its full content height,
        // even when that is taller than the screen.
        page.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // A measured height of 0 becomes 1 because createBitmap rejects a zero dimension.
        int h = Math.max(1, page.getMeasuredHeight());
        page.layout(page.getLeft(), page.getTop(), page.getLeft() + w, page.getTop() + h);

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bmp));
        File dir = new File(getCacheDir(), "share");
        // A failed mkdirs becomes an IOException, which share() catches.
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        // The file name is fixed, so each share overwrites the previous image.
        File file = new File(dir, "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Frees the bitmap's pixels even if writing the file fails.
            bmp.recycle();
        }
        return file;
    }

    protected static void startActivityForResult(SActivityBase activity, Intent intent) {
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
