/*
 * Shows a fixed grid of twelve food and goods categories under a top bar that displays the user's
 * current address. onCreateView reads the shared application context and typeface, builds the
 * category beans from three parallel hard-coded lists, then binds the top bar and the grid.
 * onResume refreshes the address text from the application context each time the fragment returns
 * to the foreground. showInfoTip and hideInfoTip toggle the top bar's message marker and depend on
 * initView having already run.
 */
package com.business.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.business.adapter.CategoryGridAdapter;
import com.business.application.AppContext;
import com.business.bean.CategoryBean;
import com.business.util.StringUtil;
import com.business.view.HomeTopbarLayout;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment{
	
	private GridView mGridView;
	private HomeTopbarLayout mTopbarLayout;
	
	/**
	 * Parallel lists: entry i of categoryNames, categoryContents and imgs together make up the
	 * i-th category bean.
	 */
	private List<String> categoryNames;
	private List<String> categoryContents;
	private List<Integer> imgs;
	private List<CategoryBean> categoryBeans;
	
	private ImageLoader mImageLoader;
	private List<Bitmap> bitmaps;
	/**
	 * Message marker view taken from the top bar; it stays null until initView runs, so
	 * showInfoTip and hideInfoTip must not be called before that.
	 */
	private View mInfoTIp;
	
	
	private Typeface mTypeface;
	private AppContext mAppContext;
	
	private String mAddressId;
	private String mAddressName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, container, false);
		
		// The application context and typeface must be read before initView, which applies
		// mTypeface to the address text.
		mAppContext=(AppContext) getActivity().getApplication();
	    mTypeface=mAppContext.getTypeface();
	    
		mImageLoader=ImageLoader.getInstance();
		// initData must run before initView because the grid adapter is built from categoryBeans.
		initData();
		initView(view);
		mGridView.setAdapter(new CategoryGridAdapter(getActivity(), categoryBeans));
		return view;
	}
	
	//初始化数据
	private void initData() {
		categoryNames=new ArrayList<String>();
		categoryContents=new ArrayList<String>();
		imgs=new ArrayList<Integer>();
		categoryBeans=new ArrayList<CategoryBean>();
		
		categoryNames.add("进口食品");
		categoryNames.add("饼干糕点");
		categoryNames.add("肉干肉脯");
		categoryNames.add("坚果炒货");
		categoryNames.add("蜜饯果干");
		categoryNames.add("糖巧布丁");
		categoryNames.add("豆干菌笋");
		categoryNames.add("冲饮茗茶");
		categoryNames.add("乳品咖啡");
		categoryNames.add("酒水饮料");
		categoryNames.add("膨化食品");
		categoryNames.add("其它日杂");
		
		categoryContents.add("韩国 日本 菲律宾 越南");
		categoryContents.add("面包 蛋糕 西点 饼干");
		categoryContents.add("牛肉 猪肉 鸭肉 海产");
		categoryContents.add("碧根果 开心果 巴旦木");
		categoryContents.add("芒果干 榴莲干 草莓干");
		categoryContents.add("糖果 巧克力 布丁 甜点");
		categoryContents.add("豆腐干 金针菇 竹笋");
		categoryContents.add("茶叶 果茶 蜂蜜");
		categoryContents.add("牛奶 奶酪 奶片 咖啡");
		categoryContents.add("鸡尾酒 纯净水 果汁");
		categoryContents.add("甜甜圈 薯片 虾片");
		categoryContents.add("其他食品 洗发水 面膜");
		
		imgs.add(R.drawable.category_one);
		imgs.add(R.drawable.category_two);
		imgs.add(R.drawable.category_three);
		imgs.add(R.drawable.category_four);
		imgs.add(R.drawable.category_five);
		imgs.add(R.drawable.category_six);
		imgs.add(R.drawable.category_seven);
		imgs.add(R.drawable.category_eight);
		imgs.add(R.drawable.category_nine);
		imgs.add(R.drawable.category_ten);
		imgs.add(R.drawable.category_eleven);
		imgs.add(R.drawable.category_twolow);
		
		// The loop bound is fixed at 12, so each of the three lists must hold at least 12 entries
		// or get throws IndexOutOfBoundsException; for example i = 3 pairs the fourth name, the
		// fourth content line and the category_four drawable.
		for (int i = 0; i < 12; i++)
		{
			CategoryBean categoryBean=new CategoryBean();
			categoryBean.setTitle(categoryNames.get(i));
			categoryBean.setContent(categoryContents.get(i));
			categoryBean.setImgId(imgs.get(i));
			categoryBeans.add(categoryBean);
		}
	}
	
	//初始化视图
	public void initView(View view) {
		mTopbarLayout=(HomeTopbarLayout)view.findViewById(R.id.category_topbar);
		mGridView=(GridView)view.findViewById(R.id.category_gridview);
		mGridView.setAdapter(new CategoryGridAdapter(getActivity(), categoryBeans));
		
		 mInfoTIp=mTopbarLayout.getInfoTip();
		 
		 mTopbarLayout.getAddressTv().setTypeface(mTypeface);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// The address is read again on every resume, so a change made elsewhere in the app shows
		// up when the user comes back here.
		mAddressId=mAppContext.getAddressId();
		mAddressName=mAppContext.getAddresName();
		mAppContext.setHomeActivityActive(true);
		
		// An empty or missing name leaves the address text as it was instead of blanking it.
		if(!StringUtil.isEmpty(mAddressName)){
			mTopbarLayout.getAddressTv().setText(mAddressName);
		}
	}
	//显示消息提示
	public void showInfoTip() {
		mInfoTIp.setVisibility(View.VISIBLE);
	}
	
	//隐藏消息提示
	public void hideInfoTip() {
		mInfoTIp.setVisibility(View.GONE);
	}
}
