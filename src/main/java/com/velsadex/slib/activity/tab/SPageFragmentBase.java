package com.velsadex.slib.activity.tab;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A page of STabsActivityBase. The view is inflated from the layout given to the constructor;
 * init() runs once it exists, update() whenever the page is shown or resumed.
 */
public abstract class SPageFragmentBase extends Fragment {
    private static final String TAG = "SPageFragmentBase";
    private static final boolean DEBUG = false;

    public SPageFragmentBase(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log("onViewCreated " + getClass().getSimpleName());
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pages beside the current one are resumed too; only the shown one is refreshed.
        if (getActivity() instanceof STabsActivityBase
                && ((STabsActivityBase) getActivity()).isCurrentPage(this)) {
            update();
        }
    }

    @Override
    public void onDestroyView() {
        onRelease();
        super.onDestroyView();
    }

    protected abstract void init();

    public void update() {
    }

    public void onRelease() {
    }

    public void onTopBtnClick() {
    }

    public <T extends View> T findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
