/*
 * A fragment that shows book categories in a grid, with a header of total and new-this-week
 * counts. initView finds the views and shows zero counts. setFragmentData then fills the header
 * and sets a new GridAdapter. Tapping a cell opens ClassIfyDetailActivity with that category's
 * name and id.
 */
package com.app.bookstore.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.bookstore.R;
import com.app.bookstore.activity.ClassIfyDetailActivity;
import com.app.bookstore.base.BaseFragment;
import com.app.bookstore.bean.ClassIfyBean;
import com.bumptech.glide.Glide;

import java.util.List;

public class ClassIfyFragment extends BaseFragment {

	private GridView gridView;
	private TextView tvTotal;
	private List<ClassIfyBean> classIftData;
	
	@Override
	protected int setLayout() {
		return R.layout.fragment_classify;
	}

	@Override
	protected void initView() {
		gridView = fvbi(R.id.gradView);
		tvTotal = fvbi(R.id.tv_total);
		// Zero counts until setFragmentData supplies real ones.
		tvTotal.setText("共0册,本周新增0册");
	}
	
	/**
	 * Uses tvTotal and gridView, so it must be called after initView; for example, 120 and 5 read
	 * as 共120册,本周新增5册. Each call builds a fresh adapter from the new list.
	 */
	public void setFragmentData(List<ClassIfyBean> listData,int totalNum,int totalNew){
		classIftData=listData;
		tvTotal.setText("共"+totalNum+"册,本周新增"+totalNew+"册");
		GridAdapter adapter = new GridAdapter(getActivity(),listData);
		gridView.setAdapter(adapter);
	}
	
	@Override
	protected void initData() {
	}


	@Override
	public void onClick(View v) {
	}

	class GridAdapter extends BaseAdapter {

		List<?> listData;
		Context context;
		public GridAdapter(Context context, List<?> listData) {
			this.listData=listData;
			this.context=context;
		}

		@Override
		public int getCount() {
			// The list must not be null, since the grid sizes itself from this count.
			return this.listData.size();
		}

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
			// Inflates a new row on every call, without using convertView.
			View v = LayoutInflater.from(this.context).inflate(R.layout.listitem_classify, null);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The extras classify_title and classify_id carry the category's name and CId;
					// the position is captured when the row is built.
					startActivity(new Intent(mContext,ClassIfyDetailActivity.class).putExtra("classify_title", ((ClassIfyBean)listData.get(position)).getName()).putExtra("classify_id",((ClassIfyBean)listData.get(position)).getCId()));
				}
			});
			TextView classify=v.findViewById(R.id.tv_classifyname);
			TextView num=v.findViewById(R.id.tv_booknum);
			ImageView iv=v.findViewById(R.id.iv_book);
			classify.setText(((ClassIfyBean)listData.get(position)).getName());
			// The book count is followed by the 册 suffix.
			num.setText(((ClassIfyBean)listData.get(position)).getCnt()+"册");
			// Glide loads the category picture into the row's image view.
			Glide.with(this.context).load(((ClassIfyBean)listData.get(position)).getPic()).into(iv);
			return v;
		}
	}
}
