/*
 * Shows two SelectChildrenFragment pages in a ViewPager, gender "1" on page 0 and "2" on page 1,
 * with two tab labels above. Tapping a tab restyles the labels and moves the pager. Swiping
 * restyles them through the page listener. The starting page follows the user's stored gender, and
 * the search icon opens SearchActivity.
 */
package com.app.bookstore.fragment;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.bookstore.R;
import com.app.bookstore.activity.SearchActivity;
import com.app.bookstore.application.App;
import com.app.bookstore.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/***
 * 首页精选Fragment
 */
public class SelectFragment extends BaseFragment {

    private ViewPager vpPage;
    private TextView tvMan, tvWomen;
    private FragmentStatePagerAdapter vpAdapter;
    private ImageView ivSearch;
    private View vManPoint, vWomenPoint;
    /**
     * Both pages are built eagerly in initData and kept here. The adapter hands back these same
     * instances.
     */
    private SelectChildrenFragment manFragment;
    private SelectChildrenFragment womenFragment;
    private List<Fragment> arrFragment;

    @Override
    protected void initView() {
        vpPage = fvbi(R.id.vp_page);
        tvMan = fvbi(R.id.tv_man);
        tvWomen = fvbi(R.id.tv_women);
        vWomenPoint = fvbi(R.id.point_women);
        vManPoint = fvbi(R.id.point_man);
        ivSearch = fvbi(R.id.iv_search);
        tvMan.setOnClickListener(this);
        tvWomen.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        // Makes the man tab bold to match page 0, the pager's default, before any page event.
        tvMan.getPaint().setFakeBoldText(true);
    }

    @Override
    protected void initData() {
        arrFragment = new ArrayList<>();
        manFragment = new SelectChildrenFragment();
        womenFragment = new SelectChildrenFragment();
        // Gender is stored before the page goes to the pager, so that page's own initData requests
        // the right data.
        manFragment.FragmenttoFragmentData("1");
        arrFragment.add(manFragment);
        womenFragment.FragmenttoFragmentData("2");
        arrFragment.add(womenFragment);
        initAdapter();
        vpPage.setAdapter(vpAdapter);
        // Registered before the starting page is chosen below, so a jump to page 1 also restyles
        // the tabs.
        vpPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    setCurrentTitle(1);
                } else if (position == 1) {
                    setCurrentTitle(2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Gender 2 opens on the second page. Any other value opens on the first.
        if (App.UserInfo().getGender() == 2) {//女,选择女主页
            vpPage.setCurrentItem(1);
        } else {
            vpPage.setCurrentItem(0);
        }
    }

    private void initAdapter() {
        // getItem returns the prebuilt fragments from arrFragment rather than new ones on each
        // call.
        vpAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return arrFragment.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int i) {
                return arrFragment.get(i);
            }
        };
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_select;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
            case R.id.tv_man:
                // Styles first, then moves. The move also fires onPageSelected, which applies the
                // same style again.
                setCurrentTitle(1);
                vpPage.setCurrentItem(0);
                break;
            case R.id.tv_women:
                setCurrentTitle(2);
                vpPage.setCurrentItem(1);
                break;
        }
    }

    /**
     * Flag 1 highlights the man tab and 2 the women tab: 18 sp, bold, theme color, dot shown. The
     * other label drops to 14 sp, plain, dot hidden. Any other value changes nothing.
     */
    private void setCurrentTitle(int flag) {
        if (flag == 1) {
            tvMan.setTextColor(getContext().getColor(R.color.themeTextColor));
            vManPoint.setVisibility(View.VISIBLE);
            tvMan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvMan.getPaint().setFakeBoldText(true);
            tvWomen.setTextColor(getContext().getColor(R.color.text_color_other2));
            vWomenPoint.setVisibility(View.GONE);
            tvWomen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvWomen.getPaint().setFakeBoldText(false);
        } else if (flag == 2) {
            tvWomen.setTextColor(getContext().getColor(R.color.themeTextColor));
            vWomenPoint.setVisibility(View.VISIBLE);
            tvWomen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvWomen.getPaint().setFakeBoldText(true);
            tvMan.setTextColor(getContext().getColor(R.color.text_color_other2));
            tvMan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            vManPoint.setVisibility(View.GONE);
            tvMan.getPaint().setFakeBoldText(false);
        }
    }
}
