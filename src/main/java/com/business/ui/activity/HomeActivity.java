package com.business.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.business.application.AppContext;
import com.business.bean.MessageInfoBean;
import com.business.db.MessageInfoDao;
import com.business.ui.fragment.CartFragment;
import com.business.ui.fragment.CategoryFragment;
import com.business.ui.fragment.HomeFragment;
import com.business.ui.fragment.MerchantFragment;
import com.business.ui.fragment.MineFragment;
import com.business.util.DisplayUtil;
import com.business.util.StringUtil;
import com.business.view.BadgeView;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
	private View mHomeLayout;
	private View mCategoryLayout;
	private View mFindLayout;
	private View mMineLayout;
	private View mCartLayout;
	
	private ImageView mHomeImageView;
	private ImageView mCategoryImageView;
	private ImageView mFindImageView;
	private ImageView mMineImageView;
	private ImageView mCartImageView;
	
	private ImageView mCartBackImg;
	
	private LinearLayout mBottomLayout;
	
	private HomeFragment mHomeFragment;
	private CategoryFragment mCategoryFragment;
	private MerchantFragment mFindFragment;
	private MineFragment mMineFragment;
	private CartFragment mCartFragment;
	private FragmentManager mFragmentManager;
	
	private Typeface mTypeface;
	
	private BadgeView badgeView;
	
	private AppContext mAppContext;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mAppContext = (AppContext) getApplication();
		mTypeface = mAppContext.getTypeface();
		initView();
		mFragmentManager = getSupportFragmentManager();
		setTabSelection(0);
		mAppContext.setHomeActivityActive(true);
	}

	private void initView() {
		mHomeLayout = findViewById(R.id.home_layout);
		mBottomLayout = (LinearLayout) findViewById(R.id.home_bottom_layout);
		mCategoryLayout = findViewById(R.id.category_layout);
		mFindLayout = findViewById(R.id.find_layout);
		mMineLayout = findViewById(R.id.mine_layout);
		mCartLayout = findViewById(R.id.cart_layout);
		
		mHomeImageView = (ImageView) findViewById(R.id.home_image);
		mCategoryImageView = (ImageView) findViewById(R.id.category_image);
		mFindImageView = (ImageView) findViewById(R.id.find_image);
		mMineImageView = (ImageView) findViewById(R.id.mine_image);
		mCartImageView = (ImageView) findViewById(R.id.cart_image);
		
		
		mCartBackImg = (ImageView) findViewById(R.id.cart_back_img);
	 
		badgeView = new BadgeView(this, mCartBackImg, 0);
		badgeView.setTextSize(10);
		badgeView.setTypeface(mTypeface);
		
		mHomeLayout.setOnClickListener(this);
		mCategoryLayout.setOnClickListener(this);
		mFindLayout.setOnClickListener(this);
		mMineLayout.setOnClickListener(this);
		mCartLayout.setOnClickListener(this);
		
		int height = DisplayUtil.getBottomBarHeight(HomeActivity.this);
		LayoutParams params = (LayoutParams) mBottomLayout.getLayoutParams();
		if(height == 0) {
			params.height = DisplayUtil.dip2px(this, 50);
			mBottomLayout.setLayoutParams(params);
			
			LayoutParams params2 = (LayoutParams) mHomeImageView.getLayoutParams();
			params2.height = DisplayUtil.dip2px(this, 35);
			mHomeImageView.setLayoutParams(params2);
			
			LayoutParams params3 = (LayoutParams) mCartImageView.getLayoutParams();
			params2.height = DisplayUtil.dip2px(this, 35);
			mCartImageView.setLayoutParams(params2);
			
			LayoutParams params4 = (LayoutParams) mCategoryImageView.getLayoutParams();
			params2.height = DisplayUtil.dip2px(this, 35);
			mCategoryImageView.setLayoutParams(params2);
			
			LayoutParams params5 = (LayoutParams) mFindImageView.getLayoutParams();
			params2.height = DisplayUtil.dip2px(this, 35);
			mFindImageView.setLayoutParams(params2);
			
			LayoutParams params6 = (LayoutParams) mMineImageView.getLayoutParams();
			params2.height = DisplayUtil.dip2px(this, 35);
			mMineImageView.setLayoutParams(params2);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		mAppContext.setHomeActivity(this);
		mAppContext.setHomeActivityActive(true);
		
		String cartSize = mAppContext.getCartSize();
		Log.i("TAG", "------------"+cartSize);
		
		String tag = getIntent().getStringExtra("flag");
		
		if("home".equals(tag)) {
			setTabSelection(0);
		}
		
		if(mAppContext.getMineChanged() && mMineFragment != null) {
			mMineFragment.refesh();
		}
		
		if("0".equals(cartSize)) {
			hideBadgeView();
		}else {
			showBadgeView(cartSize);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(hasUnReadmessage()) {
			refeshMessage(true);
		}else {
			refeshMessage(false);
		}
		
		
	}
	
	public boolean hasUnReadmessage(){
		boolean bool = false;
		MessageInfoDao infoDao = new MessageInfoDao(this);
		List<MessageInfoBean> beans = infoDao.queryMessages();
		for(MessageInfoBean bean : beans) {
			if(!StringUtil.isEmpty(bean.getUrl()) && !bean.isRead()) {
				bool = true;
			}
		}
		return bool;
	}
	
	public void showBadgeView(String count) {
		badgeView.setText(count);
		badgeView.show();
	}
	
	public void hideBadgeView() {
		badgeView.hide();
	}
	
	/**
	 * 根据传入的index参数来设置中间内容区域碎片
	 * @param index
	 *		每个Tab页对应下标。0表示首页，1表示类型，2表示商家，3表示购物车，4表示我的.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			mHomeImageView.setImageResource(R.drawable.home_press);
			if(mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
				transaction.add(R.id.content, mHomeFragment);
			}else {
				transaction.show(mHomeFragment);
			}
			if(mCartFragment != null) {
				mCartFragment.onPause();
			}
			break;
		case 1:
			mCategoryImageView.setImageResource(R.drawable.category_press);
			if(mCategoryFragment == null) {
				mCategoryFragment = new CategoryFragment();
				transaction.add(R.id.content, mCategoryFragment);
			}else {
				transaction.show(mCategoryFragment);
			}
			if(mCartFragment != null) {
				mCartFragment.onPause();
			}
			break;
		case 2:
			mFindImageView.setImageResource(R.drawable.merchant_press);
			if(mFindFragment == null) {
				mFindFragment = new MerchantFragment();
				transaction.add(R.id.content, mFindFragment);
			}else {
				transaction.show(mFindFragment);
			}
			if(mCartFragment != null) {
				mCartFragment.onPause();
			}
			break;
		case 3:
			mCartImageView.setImageResource(R.drawable.car_press);
			if(mCartFragment == null) {
				mCartFragment = new CartFragment();
				transaction.add(R.id.content, mCartFragment);
			}else {
				mCartFragment.refeshCarts();
				transaction.show(mCartFragment);
			}
			break;
		case 4:
			mMineImageView.setImageResource(R.drawable.mine_press);
			if(mMineFragment == null) {
				mMineFragment = new MineFragment();
				transaction.add(R.id.content, mMineFragment);
			}else {
				if(mAppContext.getMineChanged()) {
					mMineFragment.refesh();
				}
				transaction.show(mMineFragment);
			}
			if(mCartFragment != null) {
				mCartFragment.onPause();
			}
			break;
		}
		transaction.commit();
	}
		
	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		mCategoryImageView.setImageResource(R.drawable.category_normal);
		mHomeImageView.setImageResource(R.drawable.home_normal);
		mFindImageView.setImageResource(R.drawable.merchant_normal);
		mMineImageView.setImageResource(R.drawable.mine_normal);
		mCartImageView.setImageResource(R.drawable.car_normal);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_layout:
			setTabSelection(0);
			break;
		case R.id.category_layout:
			setTabSelection(1);
			break;
		case R.id.find_layout:
			setTabSelection(2);
			break;
		case R.id.cart_layout:
			setTabSelection(3);
			break;
		case R.id.mine_layout:
			setTabSelection(4);
			break;
		}
	}
	
	/**
	 * 将所有Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mCategoryFragment != null) {
			transaction.hide(mCategoryFragment);
		}
		if (mHomeFragment != null) {
			transaction.hide(mHomeFragment);
		}
		if (mFindFragment != null) {
			transaction.hide(mFindFragment);
		}
		if (mMineFragment != null) {
			transaction.hide(mMineFragment);
		}
		if (mCartFragment != null) {
			transaction.hide(mCartFragment);
		}
	}
	
	private long exitTime = 0;
	
	/**
	 * 返回键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
	           if ((System.currentTimeMillis() - exitTime) > 2000) {
	                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
	                exitTime = System.currentTimeMillis();
	            } else {
	                finish();
	            }
	            flag = true;
        } else {
        	flag = super.onKeyDown(keyCode, event);
        }
		return flag;
	}
	
	public CartFragment getCartFragment() {
		return this.mCartFragment;
	}
	
	/**************************加入购物车动画**********************************************************************************************************************/
	
	 //该viewGroup主要用来存储动画  
    private   ViewGroup animLayout;  	

    public void startAnimation(int x,int y,String url,ImageLoader imageLoader,int dip) {

		int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
		start_location[0] = x;
		start_location[1] = y;
		
		int radiusPx = DisplayUtil.dip2px(this, dip);
	
		View v = LayoutInflater.from(this).inflate(R.layout.layout_animation_imageview, null); 
		ImageView img = (ImageView)v.findViewById(R.id.anim_imageview);
		
		imageLoader.displayImage(url, img);
	
		LayoutParams params = new LayoutParams(radiusPx,radiusPx);
		img.setLayoutParams(params);
		
		setAnim(v,start_location);// 开始执行动画
    }

    /** 
    * @Title: createAnimLayout 
    * @Description: 在Activity的根布局中添加ViewGroup
    * @return ViewGroup 
    */
    private ViewGroup createAnimLayout() {//注意：此为核心代码
      ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();//获取根布局
      LinearLayout animLayout = new LinearLayout(this);
      LayoutParams lp = new  LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      animLayout.setLayoutParams(lp); 
      animLayout.setId(Integer.MAX_VALUE); 
      animLayout.setBackgroundResource(android.R.color.transparent);
      rootView.addView(animLayout);
      return animLayout;
    }

    /** 
    * @Title: addViewToAnimLayout 
    * @Description: 按起始坐标设置View在动画ViewGroup中的位置
    * @return View 
    */
    private View addViewToAnimLayout(final ViewGroup vg,final View view,int[] location )  { 
      int x = location[0];
      int y = location[1];
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      lp.leftMargin = x;
      lp.topMargin = y; 
      view.setLayoutParams(lp);
      return view;
    }
    
    private  void setAnim(final View v,int[] startLocation) {
      animLayout = null;
      animLayout = createAnimLayout();
      animLayout.addView(v);//把动画小球添加到动画层
      final View view = addViewToAnimLayout(animLayout, v, startLocation);
      final int[] endLocation = new int[2];// 存储动画结束位置的X、Y坐标
      mCartImageView.getLocationOnScreen(endLocation);
      
      // 计算位移
      final int endX = endLocation[0] - startLocation[0] + DisplayUtil.dip2px(this, 30);// 动画位移的X坐标
      final int endY = endLocation[1] - startLocation[1];// 动画位移的y坐标
      
      TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0,  0);
      translateAnimationX.setInterpolator(new LinearInterpolator());
      translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
      translateAnimationX.setFillAfter(true);
      
      TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
      translateAnimationY.setInterpolator(new AccelerateInterpolator());
      translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
      translateAnimationY.setFillAfter(true);
      
      ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f);
      
      AnimationSet set = new AnimationSet(false);
      set.setFillAfter(false);
      set.addAnimation(scaleAnimation);
      set.addAnimation(translateAnimationY);
      set.addAnimation(translateAnimationX);
      set.setDuration(600);// 动画的执行时间
      view.startAnimation(set);
      set.setAnimationListener(new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			v.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			v.setVisibility(View.GONE);
			((ViewGroup) getWindow().getDecorView()).removeView((View) v.getParent());
		}
	});

    }

	@Override
	protected void onStop() {
		super.onStop();
		mAppContext.setHomeActivityActive(false);
	}
	
	public void refeshMessage(boolean flag) {
		if(flag) {	
			if(mHomeFragment != null) {
				mHomeFragment.showMessageTip();
			}
			if(mCategoryFragment != null) {
				mCategoryFragment.showInfoTip();
			}
			if(mFindFragment != null) {
				mFindFragment.showInfoTip();
			}
		}else {
			if(mHomeFragment != null) {
				mHomeFragment.hideMessageTip();
			}
			if(mCategoryFragment != null) {
				mCategoryFragment.hideInfoTip();
			}
			if(mFindFragment != null) {
				mFindFragment.hideInfoTip();
			}
		}
	}
	
}
