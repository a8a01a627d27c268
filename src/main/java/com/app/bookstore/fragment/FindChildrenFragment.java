/*
 * Shows one category-browsing page for a single gender value: a list of navigation entries beside
 * a container that holds one child fragment at a time. initData puts a fixed first entry in the
 * list, starts a POST request to Constant.FIND with the gender, and adds a ClassIfyFragment to the
 * container as the current child. The network callback parses two counts and two arrays into
 * fields, then posts message 1 or 2 to mHandler, which updates the views and passes the category
 * data to the first child. Tapping a list entry swaps children through switchFragment, and each
 * child it creates is cached in arrFragments by list position.
 */
package com.app.bookstore.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.app.bookstore.R;
import com.app.bookstore.base.BaseFragment;
import com.app.bookstore.bean.ClassIfyBean;
import com.app.bookstore.bean.NavListBean;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindChildrenFragment extends BaseFragment {
    private ListView lvClassIfy;
    private LinearLayout layMain;
    private RelativeLayout layErrorNetData;
    private View loadView, netErrorView;
    private ClassIfyItemAdapter adpClassIfy;
    /**
     * Gender value sent in the query string; it defaults to 1 and FragmenttoFragmentData replaces
     * it, so whatever value is held when initData runs goes into the first request.
     */
    private int miGenderType = 1;
    private List<ClassIfyBean> arrClassIfy;
    private List<NavListBean> arrNavList;
    /**
     * Read from the response's tcnt and ucnt fields and passed to ClassIfyFragment together with
     * the category list.
     */
    private int miTotal = 0, miAdd = 0;
    private ClassIfyFragment classIfyFragment;
    /**
     * Raw map from list position (the int is boxed to an Integer key) to the child created for it;
     * position 0 is only ever mapped to a ClassIfyFragment.
     */
    private HashMap arrFragments;
    private FragmentTransaction mTransaction;
    /**
     * The child shown in the container now; switchFragment hides it before showing the next one.
     */
    private BaseFragment currentFragment;
    /**
     * Applies the network result on the views: message 1 hides the loading and error views, shows
     * the main layout, attaches the adapter so the filled arrNavList is listed, and passes
     * categories and counts to the first child; message 2 hides loading and shows the error view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    loadView.setVisibility(View.GONE);
                    netErrorView.setVisibility(View.GONE);
                    layMain.setVisibility(View.VISIBLE);
                    lvClassIfy.setAdapter(adpClassIfy);
                    classIfyFragment.setFragmentData(arrClassIfy, miTotal, miAdd);
                    break;
                case 2:
                    loadView.setVisibility(View.GONE);
                    netErrorView.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected int setLayout() {
        return R.layout.fragment_findchildren;
    }

    @Override
    protected void initView() {
        loadView = fvbi(R.id.loadding);
        lvClassIfy = fvbi(R.id.lv_classify);
        layMain = fvbi(R.id.lay_main);
        netErrorView = fvbi(R.id.err_net);
        layErrorNetData = fvbi(R.id.lay_err_net);
        layErrorNetData.setOnClickListener(this);

        lvClassIfy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the fixed first entry and is served by ClassIfyFragment; every
                // other position gets its own RankingMultiplexFragment.
                if (position != 0) {
                    if (arrFragments.containsKey(position)) {
                        switchFragment(position, currentFragment, (BaseFragment) arrFragments.get(position));
                        currentFragment = (BaseFragment) arrFragments.get(position);
                    } else {
                        RankingMultiplexFragment rankingMultiplexFragment = new RankingMultiplexFragment();
                        arrFragments.put(position, rankingMultiplexFragment);
                        switchFragment(position, currentFragment, rankingMultiplexFragment);
                        // executePendingTransactions carries out the add at once, so the new child
                        // is already added when setItemId is called on it.
                        getChildFragmentManager().executePendingTransactions();
                        // Example: tapping position 3 uses arrNavList.get(3).getRid(), the third
                        // entry parsed from rks, because index 0 is the fixed entry.
                        rankingMultiplexFragment.setItemId("" + arrNavList.get(position).getRid(), miGenderType);
                        currentFragment = rankingMultiplexFragment;
                    }
                } else {
                    // If position 0 is cached, the existing category child is refreshed with the
                    // current list and counts; otherwise a new one is created and stored under 0.
                    if (arrFragments.containsKey(position)) {
                        classIfyFragment.setFragmentData(arrClassIfy, miTotal, miAdd);
                    } else {
                        classIfyFragment = new ClassIfyFragment();
                        arrFragments.put(0, classIfyFragment);
                    }
                    switchFragment(position, currentFragment, classIfyFragment);
                    currentFragment = classIfyFragment;
                }
                // Records the tapped row for the highlight in getView; notifyDataSetInvalidated
                // makes the list redraw its rows so the old highlight is cleared.
                adpClassIfy.setSelectedId(position);
                adpClassIfy.notifyDataSetInvalidated();
            }
        });

    }

    @Override
    protected void initData() {
        arrClassIfy = new ArrayList<>();
        arrNavList = new ArrayList<>();
        arrFragments = new HashMap();
        // The fixed first entry has only a name and no rid, and it always sits at position 0.
        NavListBean navListBean = new NavListBean();
        navListBean.setName("全部分类");
        arrNavList.add(navListBean);
        // 获取网络数据
        getNetData(miGenderType);
        // The adapter reads arrNavList directly, so it lists whatever entries the callback has
        // added by the time case 1 of mHandler attaches it.
        adpClassIfy = new ClassIfyItemAdapter();

        mTransaction = getChildFragmentManager().beginTransaction();
        //第一次进来加载全部分类Fragment
        classIfyFragment = new ClassIfyFragment();
        arrFragments.put(0, classIfyFragment);
        //这里放一个默认的Fragment进去
        currentFragment = classIfyFragment;
        // The first child is added without a tag, while switchFragment tags the children it adds;
        // for position 0 it therefore takes the isAdded branch and is only shown.
        mTransaction.add(R.id.lay_findchild, currentFragment).commit();
    }

    /**
     * Shows the loading view and sends a request with no body; the gender goes in the query
     * string, e.g. gender 2 gives Constant.FIND + "?gender=2".
     */
    private void getNetData(int genderType) {
        loadView.setVisibility(View.VISIBLE);
        layMain.setVisibility(View.GONE);
        String url = Constant.FIND + "?gender=" + genderType;
        OkHTTPManger.getInstance().postAsynBackString(url, null, new MyDataCallBack() {
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void requestSuccess(Object result) {
                String responseText = result.toString();
                if (!TextUtils.isEmpty(responseText)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseText);
                        // Only status 0 counts as success; any other status, a JSON error or an
                        // empty body ends in message 2 followed by connectError.
                        if (jsonObject.getInt("status") == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            miTotal = data.getInt("tcnt");
                            miAdd = data.getInt("ucnt");
                            JSONArray cs = data.getJSONArray("cs");
                            JSONArray rks = data.getJSONArray("rks");
                            ClassIfyBean bean;
                            NavListBean navBean;
                            // Each element of cs and rks is turned back into a string and read by
                            // Gson into a bean, then appended to the existing lists, so rks
                            // entries follow the fixed first nav entry.
                            for (int i = 0; i < cs.length(); i++) {
                                bean = new Gson().fromJson(cs.get(i).toString(), ClassIfyBean.class);
                                arrClassIfy.add(bean);
                            }
                            for (int a = 0; a < rks.length(); a++) {
                                navBean = new Gson().fromJson(rks.get(a).toString(), NavListBean.class);
                                arrNavList.add(navBean);
                            }
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(2);
                            connectError();
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(2);
                        connectError();
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(2);
                    connectError();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                mHandler.sendEmptyMessage(2);
                connectError();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping the error container sends the same request again with the current gender.
        switch (v.getId()) {
            case R.id.lay_err_net:
                getNetData(miGenderType);
                break;
        }
    }

    public void FragmenttoFragmentData(int genderType) {
        this.miGenderType = genderType;
    }

    class ClassIfyItemAdapter extends BaseAdapter {

        /**
         * Position of the highlighted row; it starts at 0, so the fixed first entry is highlighted
         * first.
         */
        private int intSelectedId = 0;

        @Override
        public int getCount() {
            return arrNavList.size();
        }

        @Override
        public Object getItem(int position) {
            // Item and id are both just the position; rows take their text from arrNavList by
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, so text size, gravity, text and colors are all set
                // again below, replacing what the previous position left.
                convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, null);
            }
            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            textView.setGravity(Gravity.CENTER);
            textView.setText(arrNavList.get(position).getName());
            // The selected row gets themeTextColor on white; every other row gets novel_text_color
            // on themeBgColor.
            if (position == intSelectedId) {
                textView.setTextColor(getContext().getColor(R.color.themeTextColor));
                textView.setBackgroundColor(mContext.getColor(android.R.color.white));
            } else {
                textView.setTextColor(getContext().getColor(R.color.novel_text_color));
                textView.setBackgroundColor(mContext.getColor(R.color.themeBgColor));
            }
            return convertView;
        }

        public void setSelectedId(int position) {
            intSelectedId = position;
        }
    }

    /**
     * Commits a fresh transaction that always hides from. If to is not added but the manager
     * already holds a fragment under its tag, to is only shown; otherwise to is added under
     * getStaticTag() + "_" + pos, e.g. suffix "_3" for position 3. A to that is already added is
     * simply shown.
     */
    public void switchFragment(int pos, final BaseFragment from, BaseFragment to) {
        mTransaction = getChildFragmentManager().beginTransaction();
        if (!to.isAdded()) { // 先判断是否被add过
            if (getChildFragmentManager().findFragmentByTag(to.getStaticTag() + "_" + pos) != null) {
                mTransaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            } else {
                mTransaction.hide(from).add(R.id.lay_findchild, to, to.getStaticTag() + "_" + pos).commit();
            }
        } else {
            mTransaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
        }
    }
}
