/*
 * Shows one ranking list. The host calls setItemId with a ranking id and gender, and getNetData
 * requests RANK, parses each element of data.ns into a NavDataBean appended to arrNavDataBean,
 * then sends message 1. mHandler then attaches an ArrayMltiplexAdapter, hides the loading view and
 * shows the list. Each row shows the rank, name, author, classify, formatted word count and a
 * cover loaded with Glide, and tapping a row opens NoveDetailActivity. initData must have created
 * the list before a response arrives, or add throws NullPointerException.
 */
package com.app.bookstore.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.bookstore.R;
import com.app.bookstore.activity.NoveDetailActivity;
import com.app.bookstore.base.BaseFragment;
import com.app.bookstore.bean.NavDataBean;
import com.app.bookstore.network.MyDataCallBack;
import com.app.bookstore.network.OkHTTPManger;
import com.app.bookstore.util.Constant;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个小说类型的排行榜的通用Fragment
 * 男女区通用
 */
public class RankingMultiplexFragment extends BaseFragment{

    private ListView lvDetail;// 用一个ListView来显示最热、最新等排名
    private View loadView;// loadding进度条
    /**
     * Nothing clears this list, so each setItemId call appends its entries after those already
     * present.
     */
    private List<NavDataBean> arrNavDataBean;

    @Override
    protected int setLayout() {
        return R.layout.fragment_multiplex_classify;
    }

    @Override
    protected void initView() {
        lvDetail = fvbi(R.id.listview);
        loadView = fvbi(R.id.loadding);
    }

    @Override
    protected void initData() {
        arrNavDataBean = new ArrayList<>();
    }

    /**
     * Only starts the request; the views are touched later, when message 1 is handled.
     */
    public void setItemId(String id,int gender){
        getNetData(id,gender);
    }

    /**
     * For example, gender 1 and rid "5" produce RANK + "?gender=1&rid=5". Unlike a non-zero
     * status, a JSONException here also calls connectError.
     */
    private void getNetData(String rid,int gender) {
        OkHTTPManger.getInstance().postAsynBackString(Constant.RANK+"?gender="+gender+"&rid="+rid, null, new MyDataCallBack() {
            @Override
            public void requestSuccess(Object result) {
                String strData = result.toString();
                if (!TextUtils.isEmpty(strData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(strData);
                        if (jsonObject.getInt("status") == 0) {
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            JSONArray jsonArrayNS = jsonObjectData.getJSONArray("ns");
                            for (int i = 0; i < jsonArrayNS.length(); i++) {
                                // Each element is turned back into a JSON string and parsed by a
                                // fresh Gson instance.
                                NavDataBean navDataBean = new Gson().fromJson(jsonArrayNS.get(i).toString(), NavDataBean.class);
                                arrNavDataBean.add(navDataBean);
                            }
                            // The adapter is built only after every element has been parsed, so
                            // the list appears all at once.
                            mHandler.sendEmptyMessage(1);
                        } else {
                            connectError();
                        }
                    } catch (JSONException e) {
                        connectError();
                        e.printStackTrace();
                    }
                } else {
                    connectError();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                connectError();
            }

            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {

            }
        });
    }

    /**
     * Counts above 10000 are divided by 10000 with one decimal, e.g. 253000 gives "25.3" plus the 万字
     * suffix. Exactly 10000 stays as "10000个字". String.format uses the default locale, so the
     * decimal mark can be a comma.
     */
    private String setWordCound(int wc) {
        if (wc > 10000) {
            float sw = ((float) wc) / 10000;
            return String.format("%.1f", sw) + "万字";
        } else {
            return wc + "个字";
        }
    }

    @Override
    public void onClick(View v) {

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    // A new adapter is created over the same list object each time message 1
                    // arrives.
                    lvDetail.setAdapter(new ArrayMltiplexAdapter(getActivity(), arrNavDataBean));
                    loadView.setVisibility(View.GONE);
                    lvDetail.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    class ArrayMltiplexAdapter extends BaseAdapter {

        Context context;
        List<?> listData;
        /**
         * Overwritten on every getView call and read only within that call.
         */
        ViewHolder holder;

        public ArrayMltiplexAdapter(Context context, List<?> list) {
            super();
            this.listData = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        /**
         * Returns the position, not the bean, so callers must read listData to get the
         * NavDataBean.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView, and getHolder caches the looked-up views in the
            // row's tag, so findViewById runs once per inflated row.
            View view = convertView;
            if (view == null) {
                view = View.inflate(context, R.layout.listitem_multiplex_classify, null);
            }
            holder = getHolder(view);

            // The rank is the position plus one, so position 0 shows "1." before the name.
            holder.tvClassIfyName.setText((position + 1) + "." + ((NavDataBean) listData.get(position)).getName());
            // For example, author A, classify X and 253000 words give "A | X | 25.3万字".
            holder.tvBookNum.setText(((NavDataBean) listData.get(position)).getAuthor() + " | " + ((NavDataBean) listData.get(position)).getClassify() + " | " + setWordCound(((NavDataBean) listData.get(position)).getwordCnt()));
            // dontAnimate skips Glide's transition, and icon_img_err is shown when the cover fails
            // to load.
            Glide.with(context).load(((NavDataBean) listData.get(position)).getPic()).dontAnimate().error(context.getDrawable(R.drawable.icon_img_err)).into(holder.ivImage);

            // A new listener is set on each bind and captures the current position, so a reused
            // row opens the book it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, NoveDetailActivity.class).putExtra("noveId", ((NavDataBean) listData.get(position)).getNId())
                            .putExtra("novename", ((NavDataBean) listData.get(position)).getName()));
                }
            });
            return view;
        }

        public ViewHolder getHolder(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }

        class ViewHolder {
            TextView tvClassIfyName;// 名字
            TextView tvBookNum;// 书中信息
            ImageView ivImage;// 预览图

            public ViewHolder(View view) {
                tvClassIfyName = view.findViewById(R.id.tv_multiplex_classifyname);
                tvBookNum = view.findViewById(R.id.tv_multiplex_booknum);
                ivImage = view.findViewById(R.id.iv_multiplex_book);
            }
        }
    }
}
