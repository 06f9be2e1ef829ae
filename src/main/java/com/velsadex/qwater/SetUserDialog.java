/*
 * Dialog for managing child users stored in Configs and DataController. Page 0 lists up to three
 * children plus an add row. Tapping a child or the add row sets mCurPage to 1 and sets
 * mEditChildIndex, and update rebuilds the chosen page. Page 1 shows one child's icon, name and
 * twelve icon choices, and offers removal behind a confirm step; entering it with a negative index
 * creates a new child. Name edits go through STextInputActivity, and each saved change calls
 * Params.upload. Tapping the title closes page 0, or returns from page 1 to page 0.
 */
package com.velsadex.qwater;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.dialog.SDialogBase;

public class SetUserDialog extends SDialogBase {
    private static final String TAG = "SetUserDialog";
    private static final boolean DEBUG = false;

    private OnEventListener mOnEventListener;

    /**
     * 0 is the child list and 1 the edit page; update treats any other value as 0.
     */
    private int mCurPage = 0;
    /**
     * Configs index of the child being edited. On the edit page, -1 means add a new child, and
     * setupPage2 replaces it with the index that was created.
     */
    private int mEditChildIndex = -1;
    /**
     * The index the name editor was opened for, read later by its result callback; a negative
     * value means the main user's name.
     */
    private int mEditNameIndex = -1;

    public interface OnEventListener {
        void onDismiss();
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_set_user;
    }

    @Override
    protected void setupViews(Dialog dlg) {
        mCurPage = 0;
        mEditChildIndex = -1;
        dlg.findViewById(R.id.usr_dlg_lay_title).setOnClickListener(v -> {
            if (mCurPage == 0) {
                dismiss();
            } else {
                mCurPage = 0;
                update(dlg);
            }
        });
        // Each row maps its display slot (0, 1 or 2) to a child user index through Configs before
        // opening the edit page.
        dlg.findViewById(R.id.usr_dlg_lay_child1).setOnClickListener(v -> {
            mCurPage = 1;
            mEditChildIndex = Configs.getChildUserIndex(0);
            update(dlg);
        });
        dlg.findViewById(R.id.usr_dlg_lay_child2).setOnClickListener(v -> {
            mCurPage = 1;
            mEditChildIndex = Configs.getChildUserIndex(1);
            update(dlg);
        });
        dlg.findViewById(R.id.usr_dlg_lay_child3).setOnClickListener(v -> {
            mCurPage = 1;
            mEditChildIndex = Configs.getChildUserIndex(2);
            update(dlg);
        });
        // -1 tells setupPage2 to create a child when the edit page is built.
        dlg.findViewById(R.id.usr_dlg_lay_add).setOnClickListener(v -> {
            mCurPage = 1;
            mEditChildIndex = -1;
            update(dlg);
        });
        // Reads mEditChildIndex at tap time, after setupPage2 may already have replaced -1 with a
        // newly added child's index.
        dlg.findViewById(R.id.usr_dlg_lay_child_name).setOnClickListener(view -> openNameEditor(mEditChildIndex));
        // Removal takes two taps: this swaps the remove button for the confirm row, and cancel
        // swaps them back.
        dlg.findViewById(R.id.usr_dlg_stb_child_remove).setOnClickListener(view -> {
            dlg.findViewById(R.id.usr_dlg_stb_child_remove).setVisibility(View.GONE);
            dlg.findViewById(R.id.usr_dlg_lay_remove_confirm).setVisibility(View.VISIBLE);
        });
        dlg.findViewById(R.id.usr_dlg_stb_cancel).setOnClickListener(view -> {
            dlg.findViewById(R.id.usr_dlg_stb_child_remove).setVisibility(View.VISIBLE);
            dlg.findViewById(R.id.usr_dlg_lay_remove_confirm).setVisibility(View.GONE);
        });
        // The child is removed from Configs first, so the current user read just after reflects
        // Configs once the child is gone. DataController drops the same index and then takes that
        // user.
        dlg.findViewById(R.id.usr_dlg_stb_confirm).setOnClickListener(view -> {
            Configs.removeChild(mEditChildIndex);
            DataController dc = DataController.getInstance(getContext());
            dc.removeUser(mEditChildIndex);
            dc.setCurUser(Configs.getCurUser());
            mCurPage = 0;
            update(dlg);
        });
        update(dlg);
    }

    @Override
    public void onDismiss(SDialogBase dlg) {
        super.onDismiss(dlg);

        if (mOnEventListener != null) {
            mOnEventListener.onDismiss();
        }
    }

    /**
     * Returns early on null, which covers the name editor callback passing getDialog() if that
     * yields null. Sets the button text to close on page 0 and OK on page 1, shows only that
     * page's layout, and rebuilds it.
     */
    private void update(Dialog dlg) {
        if (dlg == null) {
            return;
        }

        TextView tvButton = dlg.findViewById(R.id.usr_dlg_tv_button);

        String btnText;
        String title;
        switch (mCurPage) {
            default:
            case 0:
                // Only page 0 sets the title here; on page 1 the icon loop sets it to the selected
                // icon's title.
                TextView tvTitle = dlg.findViewById(R.id.usr_dlg_tv_title);
                title = dlg.getContext().getString(R.string.help_remind);
                tvTitle.setText(title);
                btnText = dlg.getContext().getString(R.string.slib_close);
                dlg.findViewById(R.id.usr_dlg_lay1).setVisibility(View.VISIBLE);
                dlg.findViewById(R.id.usr_dlg_lay2).setVisibility(View.GONE);
                setupPage1(dlg);
                break;
            case 1:
                btnText = dlg.getContext().getString(R.string.slib_ok);
                dlg.findViewById(R.id.usr_dlg_lay1).setVisibility(View.GONE);
                dlg.findViewById(R.id.usr_dlg_lay2).setVisibility(View.VISIBLE);
                setupPage2(dlg);
                break;
        }
        tvButton.setText(btnText);
    }

    /**
     * Shows one row per existing child, up to three, with each icon resolved through getChildIcon
     * and then getChildIconTResId. With no children the blank rows show instead. For example,
     * childNum 2 shows rows 1 and 2, hides row 3 and the blank rows, and shows the add row.
     */
    private void setupPage1(Dialog dlg) {
        int childNum = Configs.getChildNum();
        if (childNum >= 1) {
            int userIndex = Configs.getChildUserIndex(0);
            int iconId = Configs.getChildIcon(userIndex);
            int resId = Configs.getChildIconTResId(iconId);
            ImageView iv = dlg.findViewById(R.id.usr_dlg_iv_child1_icon);
            iv.setImageResource(resId);
            String name = Configs.getChildName(userIndex);
            TextView tv = dlg.findViewById(R.id.usr_dlg_tv_child1_name);
            tv.setText(name);
            dlg.findViewById(R.id.usr_dlg_lay_child1).setVisibility(View.VISIBLE);
            dlg.findViewById(R.id.usr_dlg_lay_blank_line).setVisibility(View.GONE);
            dlg.findViewById(R.id.usr_dlg_lay_blank).setVisibility(View.GONE);
        } else {
            dlg.findViewById(R.id.usr_dlg_lay_child1).setVisibility(View.GONE);
            dlg.findViewById(R.id.usr_dlg_lay_blank_line).setVisibility(View.VISIBLE);
            dlg.findViewById(R.id.usr_dlg_lay_blank).setVisibility(View.VISIBLE);
        }
        if (childNum >= 2) {
            int userIndex = Configs.getChildUserIndex(1);
            int iconId = Configs.getChildIcon(userIndex);
            int resId = Configs.getChildIconTResId(iconId);
            ImageView iv = dlg.findViewById(R.id.usr_dlg_iv_child2_icon);
            iv.setImageResource(resId);
            String name = Configs.getChildName(userIndex);
            TextView tv = dlg.findViewById(R.id.usr_dlg_tv_child2_name);
            tv.setText(name);
            dlg.findViewById(R.id.usr_dlg_lay_child2_line).setVisibility(View.VISIBLE);
            dlg.findViewById(R.id.usr_dlg_lay_child2).setVisibility(View.VISIBLE);
        } else {
            dlg.findViewById(R.id.usr_dlg_lay_child2_line).setVisibility(View.GONE);
            dlg.findViewById(R.id.usr_dlg_lay_child2).setVisibility(View.GONE);
        }
        if (childNum >= 3) {
            int userIndex = Configs.getChildUserIndex(2);
            int iconId = Configs.getChildIcon(userIndex);
            int resId = Configs.getChildIconTResId(iconId);
            ImageView iv = dlg.findViewById(R.id.usr_dlg_iv_child3_icon);
            iv.setImageResource(resId);
            String name = Configs.getChildName(userIndex);
            TextView tv = dlg.findViewById(R.id.usr_dlg_tv_child3_name);
            tv.setText(name);
            dlg.findViewById(R.id.usr_dlg_lay_child3_line).setVisibility(View.VISIBLE);
            dlg.findViewById(R.id.usr_dlg_lay_child3).setVisibility(View.VISIBLE);
            // With three children the add row and its divider are hidden, so page 0 offers no way
            // to add a fourth.
            dlg.findViewById(R.id.usr_dlg_lay_add_line).setVisibility(View.GONE);
            dlg.findViewById(R.id.usr_dlg_lay_add).setVisibility(View.GONE);
        } else {
            dlg.findViewById(R.id.usr_dlg_lay_child3_line).setVisibility(View.GONE);
            dlg.findViewById(R.id.usr_dlg_lay_child3).setVisibility(View.GONE);
            dlg.findViewById(R.id.usr_dlg_lay_add_line).setVisibility(View.VISIBLE);
            dlg.findViewById(R.id.usr_dlg_lay_add).setVisibility(View.VISIBLE);
        }
    }

    private void setupPage2(Dialog dlg) {
        // Each visit starts with the remove button shown and the confirm row hidden, discarding
        // any half-finished removal.
        dlg.findViewById(R.id.usr_dlg_stb_child_remove).setVisibility(View.VISIBLE);
        dlg.findViewById(R.id.usr_dlg_lay_remove_confirm).setVisibility(View.GONE);

        int childNum = Configs.getChildNum();

        ImageView ivIcon = dlg.findViewById(R.id.usr_dlg_iv_child_icon);
        TextView tvName = dlg.findViewById(R.id.usr_dlg_tv_child_name);

        final String name;
        int curIconId = 0;
        // A negative index means add. When fewer than three children exist, a child is created in
        // Configs, registered with DataController under a child user id, given an empty name and
        // icon 0, and uploaded. mEditChildIndex then holds the returned index, so as long as that
        // is non-negative, the rebuilds after an icon tap don't add again.
        if (mEditChildIndex < 0) {
            name = "";
            if (childNum < 3) {
                mEditChildIndex = Configs.addChild();
                // User id of the new child: -1, -2 or -3
                int userId = DataController.USER_ID_CHILD3;
                // Starts at the child-3 id and switches only if Configs returned the first or
                // second child slot.
                if (mEditChildIndex == Configs.USER_CHILD1) {
                    userId = DataController.USER_ID_CHILD1;
                } else if (mEditChildIndex == Configs.USER_CHILD2) {
                    userId = DataController.USER_ID_CHILD2;
                }
                DataController dc = DataController.getInstance(getContext());
                dc.addUser(mEditChildIndex, userId);
                Configs.setChildName(mEditChildIndex, "");
                Configs.setChildIcon(mEditChildIndex, 0);
                Params.upload(getActivity());
            }
        } else {
            name = Configs.getChildName(mEditChildIndex);
            curIconId = Configs.getChildIcon(mEditChildIndex);
        }
        // curIconId stays 0 for a newly added child, so the first icon is highlighted.
        int iconResId = Configs.getChildIconTResId(curIconId);
        ivIcon.setImageResource(iconResId);

        String nameTip = name;
        // An empty name shows the no-name text instead; the stored name stays empty.
        if (nameTip.isEmpty()) {
            nameTip = dlg.getContext().getString(R.string.no_name_yet);
        }
        tvName.setText(nameTip);

        ImageView[] ivIcons = new ImageView[12];
        ivIcons[0] = dlg.findViewById(R.id.usr_dlg_iv_child_icon1);
        ivIcons[1] = dlg.findViewById(R.id.usr_dlg_iv_child_icon2);
        ivIcons[2] = dlg.findViewById(R.id.usr_dlg_iv_child_icon3);
        ivIcons[3] = dlg.findViewById(R.id.usr_dlg_iv_child_icon4);
        ivIcons[4] = dlg.findViewById(R.id.usr_dlg_iv_child_icon5);
        ivIcons[5] = dlg.findViewById(R.id.usr_dlg_iv_child_icon6);
        ivIcons[6] = dlg.findViewById(R.id.usr_dlg_iv_child_icon7);
        ivIcons[7] = dlg.findViewById(R.id.usr_dlg_iv_child_icon8);
        ivIcons[8] = dlg.findViewById(R.id.usr_dlg_iv_child_icon9);
        ivIcons[9] = dlg.findViewById(R.id.usr_dlg_iv_child_icon10);
        ivIcons[10] = dlg.findViewById(R.id.usr_dlg_iv_child_icon11);
        ivIcons[11] = dlg.findViewById(R.id.usr_dlg_iv_child_icon12);
        TextView tvTitle = dlg.findViewById(R.id.usr_dlg_tv_title);
        // Highlights the icon equal to curIconId and clears the background of the rest. Each tap
        // stores that index as the child's icon, uploads, and calls update, which rebuilds this
        // page so the highlight moves.
        for (int i = 0; i < 12; i++) {
            if (i == curIconId) {
                ivIcons[i].setBackgroundResource(R.drawable.xml_item_sel_bg);
                tvTitle.setText(dlg.getContext().getString(Configs.getChildTitleResId(i)));
            } else {
                ivIcons[i].setBackground(null);
            }
            // Copied into a final local so each listener keeps its own index.
            final int iconIndex = i;
            ivIcons[i].setOnClickListener(view -> {
                String title = view.getContext().getString(Configs.getChildTitleResId(iconIndex));
                tvTitle.setText(title);
                Configs.setChildIcon(mEditChildIndex, iconIndex);
                Params.upload(getActivity());
                update(dlg);
            });
        }
    }

    /**
     * A negative childIndex edits the main user's name; otherwise it edits that child's name. The
     * result callback accepts only resultCode 1 with non-null data, then saves the returned text,
     * uploads and redraws the current page.
     */
    private void openNameEditor(int childIndex) {
        String name = childIndex < 0 ? Configs.getUserName() : Configs.getChildName(childIndex);
        // Stored in a field so the callback, which runs later, uses the index this editor was
        // opened for.
        mEditNameIndex = childIndex;
        STextInputActivity.startActivityForResult(this, getString(R.string.set_name), name,
                getString(R.string.name_hint), Configs.NAME_MAX_LENGTH, (resultCode, data) -> {
                    if (resultCode == 1) {
                        if (data != null) {
                            String newName = data.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
                            if (mEditNameIndex < 0) {
                                Configs.setUserName(newName);
                            } else {
                                Configs.setChildName(mEditNameIndex, newName);
                            }
                            Params.upload(getActivity());
                            update(getDialog());
                        }
                    }
                });
    }

    private void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * Lets the base class create the dialog, and through onShowDialog attaches the listener that
     * is told when the dialog is dismissed.
     */
    public static void showDialog(SActivityBase activity, OnEventListener onEventListener) {
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                return new SetUserDialog();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                SetUserDialog userDialog = (SetUserDialog) dialog;
                userDialog.setOnEventListener(onEventListener);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    private static void log(String msg) {
    }
}
