/*
 * Base class for fragments, where each subclass supplies a layout id and two hooks. onCreateView
 * inflates the layout and builds a loading dialog, onViewCreated calls initView, and
 * onActivityCreated calls initData, so views are set up before data loading begins. Helpers find
 * views, start activity screens with optional extras, and post error toasts to the UI thread.
 */
package com.app.bookstore.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.bookstore.R;
import com.app.bookstore.dialog.DlgLoadding;
import com.app.bookstore.util.ToastUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;
    public DlgLoadding dlgLoadding;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(setLayout(), null);
        // mContext is set in onAttach, which runs before onCreateView, so the dialog gets the host
        // context.
        dlgLoadding = new DlgLoadding(mContext);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }


    abstract protected int setLayout();

    abstract protected void initData();

    abstract protected void initView();

    /**
     * Searches the fragment's root view, which getView returns only after onCreateView; for
     * earlier lookups use the overload that takes a view.
     */
    protected <T extends View> T fvbi(int id) {
        return getView().findViewById(id);
    }

    protected <T extends View> T fvbi(View view, int id) {
        return view.findViewById(id);
    }

    protected void toClass(Context context, Class<? extends BaseActivity> cls) {
        toClass(context, cls, null);
    }

    protected void toClass(Context context, Class<? extends BaseActivity> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Returns the fully qualified class name, which differs for each subclass.
     */
    public String getStaticTag() {
        return getClass().getName();
    }

    /**
     * Posts to the UI thread so that network callbacks on worker threads can call it; the fragment
     * must be attached to an activity.
     */
    protected void connectError(final String strMsg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dlgLoadding.DlgLoadding("");
                ToastUtils.showToast(strMsg);
            }
        });
    }

    protected void connectError() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ToastUtils.showToast(getString(R.string.network_error));
            }
        });
    }
}
