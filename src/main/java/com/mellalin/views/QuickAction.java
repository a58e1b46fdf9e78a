/*
 * Builds a popup whose content is a LinearLayout track holding one clickable TextView row per
 * added ActionItem, in the order added. A click on a row reports its position and action id to the
 * listener, when one is set, and then dismisses the popup. show places the popup as a drop-down
 * below the given anchor view.
 */
package com.mellalin.views;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup of ActionItems shown as a drop-down of a view.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context mContext;
    private final PopupWindow mWindow;
    private final LinearLayout mTrack;
    private final List<ActionItem> mItems = new ArrayList<ActionItem>();
    private OnActionItemClickListener mListener;

    public QuickAction(Context context, int orientation) {
        mContext = context;
        mTrack = new LinearLayout(context);
        mTrack.setOrientation(orientation);

        // WRAP_CONTENT lets the window take the size of its rows.
        mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Together these let a touch outside the popup or the back key close it, and let the popup
        // take focus from the screen below.
        mWindow.setOutsideTouchable(true);
        mWindow.setFocusable(true);
    }

    public void addActionItem(ActionItem item) {
        // Read before the add, so pos is the new item's index, the same one getActionItem takes.
        final int pos = mItems.size();
        final int actionId = item.getActionId();
        mItems.add(item);

        // 10dp in pixels; at density 2.0 this is 20 pixels on each side and between icon and text.
        int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        TextView row = new TextView(mContext);
        row.setText(item.getTitle());
        row.setTextColor(Color.DKGRAY);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(QuickAction.this, pos, actionId);
                }
                // Dismisses after every click, whether or not a listener is set.
                dismiss();
            }
        });
        mTrack.addView(row);
    }

    public ActionItem getActionItem(int position) {
        // An index outside 0..count-1 makes the list throw IndexOutOfBoundsException.
        return mItems.get(position);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }

    public boolean isShown() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
