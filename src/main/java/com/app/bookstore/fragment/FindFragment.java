/*
 * Two-tab category screen: a ViewPager holds two FindChildrenFragment pages, and the first page is
 * given gender 1 and the second gender 2 before the adapter is set. Page changes, whether from
 * swipes or title taps, go through setCurrentTitle, which emphasizes the selected title and shows
 * its dot while dimming the other. The starting page is chosen from the stored user gender, and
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

/*
* 分类页面
* */

public class FindFragment extends BaseFragment {

    private ViewPager vpPage;
    private TextView tvMan, tvWomen;
    private View vWomenPoint, vManPoint;
    private ImageView ivSearch;
    private FragmentStatePagerAdapter vpAdapter;
    private List<Fragment> arrFragment;
    private FindChildrenFragment manFragment, womenFragment; //男生和女生

    @Override
    protected int setLayout() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initView() {
        vpPage = fvbi(R.id.vp_page);
        tvMan = fvbi(R.id.tv_man);
        tvWomen = fvbi(R.id.tv_women);
        ivSearch = fvbi(R.id.iv_search);

        tvMan.setOnClickListener(this);
        tvWomen.setOnClickListener(this);
        vWomenPoint = fvbi(R.id.point_women);
        vManPoint = fvbi(R.id.point_man);
        // The first title starts bold to match page 0, which the pager shows until initData picks
        // a page.
        tvMan.getPaint().setFakeBoldText(true);
        ivSearch.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        arrFragment = new ArrayList<>();
        manFragment = new FindChildrenFragment();
        womenFragment = new FindChildrenFragment();
        // Each child gets its gender before it joins the pager's list, so the value is already set
        // when that child sends its request.
        manFragment.FragmenttoFragmentData(1);
        arrFragment.add(manFragment);
        womenFragment.FragmenttoFragmentData(2);
        arrFragment.add(womenFragment);
        initAdapter();
        vpPage.setAdapter(vpAdapter);
        // Maps a page index to a title flag: page 0 gives flag 1 and page 1 gives flag 2; any
        // other index leaves the titles unchanged.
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
        // Gender 2 opens the second page; any other value opens the first.
        if (App.UserInfo().getGender() == 2) {
            vpPage.setCurrentItem(1);
        } else {
            vpPage.setCurrentItem(0);
        }
    }

    /**
     * Flag 1 styles the first title as selected (themeTextColor, 18sp, fake bold, dot visible) and
     * the second as unselected (text_color_other2, 14sp, normal weight, dot hidden); flag 2 swaps
     * the two, and any other flag changes nothing.
     */
    private void setCurrentTitle(int flag) {
        if (flag == 1) {
            tvMan.setTextColor(getContext().getColor(R.color.themeTextColor));
            vManPoint.setVisibility(View.VISIBLE);
            tvMan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvMan.getPaint().setFakeBoldText(true);

            tvWomen.setTextColor(getContext().getColor(R.color.text_color_other2));
            vWomenPoint.setVisibility(View.GONE);
            tvWomen.getPaint().setFakeBoldText(false);
            tvWomen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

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

    private void initAdapter() {
        // Returns the instances built in initData rather than creating new ones, so each page
        // keeps the gender it was given.
        vpAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            @NonNull
            public Fragment getItem(int position) {
                return arrFragment.get(position);
            }

            @Override
            public int getCount() {
                return arrFragment.size();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A title tap restyles the titles at once and then moves the pager; onPageSelected may
            // apply the same style again.
            case R.id.tv_man:
                setCurrentTitle(1);
                vpPage.setCurrentItem(0);
                break;
            case R.id.tv_women:
                setCurrentTitle(2);
                vpPage.setCurrentItem(1);
                break;
            case R.id.iv_search:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
        }
    }
}
