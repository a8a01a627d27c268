/*
 * A PopupWindow that inflates pop_menu_more, finds its list and fills it from mItems through
 * MenuAdapter. The dimming comes in a pair: showAsDropDown sets the activity window's alpha to
 * 0.7, and the dismiss listener sets it back to 1 however the popup closed. Items are best added
 * with addItems before the menu is shown, since the adapter is never told of changes to mItems.
 */
package com.app.bookstore.weight.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.bookstore.R;

import java.util.ArrayList;

/**
 * A drop-down menu of icon and title rows in a PopMenuMoreListView; the activity behind it is dimmed
 * while it shows. A tap reports the row and closes the menu.
 */
public class PopMenuMore extends PopupWindow {

    private Context mContext;
    private Activity mActivity;
    private ArrayList<PopMenuMoreItem> mItems = new ArrayList<>();
    private OnItemSelectedListener mListener;

    public interface OnItemSelectedListener {
        void selected(View view, PopMenuMoreItem item, int position);
    }

    public PopMenuMore(Context context, Activity activity) {
        // The final true makes the popup focusable, so the back key and outside touches reach it.
        // WRAP_CONTENT sizes the popup to its list.
        super(LayoutInflater.from(context).inflate(R.layout.pop_menu_more, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        mActivity = activity;
        // setOutsideTouchable needs a background drawable to close the popup when the user taps
        // outside it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        PopMenuMoreListView listView = getContentView().findViewById(R.id.lv_pop_menu);
        listView.setAdapter(new MenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu closes before the listener runs, so the window is already undimmed when
                // the caller acts. The position indexes mItems directly.
                dismiss();
                if (mListener != null) {
                    mListener.selected(view, mItems.get(position), position);
                }
            }
        });
        // Restoring the alpha here covers every way of closing: a row tap, an outside tap and the
        // back key.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    public void addItems(ArrayList<PopMenuMoreItem> items) {
        // Each call appends, so passing the same list twice shows every row twice.
        mItems.addAll(items);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Only this overload dims the window. The other showAsDropDown and showAtLocation variants
     * show the menu without dimming.
     */
    @Override
    public void showAsDropDown(View anchor) {
        setBackgroundAlpha(0.7f);
        super.showAsDropDown(anchor);
    }

    private void setBackgroundAlpha(float alpha) {
        // This is the alpha of the whole activity window: 0.7 while the menu shows and 1 after it
        // closes.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and only its icon and title are set again.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_pop_menu, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.iv_menu_icon)).setImageResource(mItems.get(position).resId);
            ((TextView) convertView.findViewById(R.id.tv_menu_title)).setText(mItems.get(position).text);
            return convertView;
        }
    }
}
