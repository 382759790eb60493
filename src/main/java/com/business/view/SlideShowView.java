/*
 * Banner view that inflates a pager with a row of dot indicators, fills both from three fixed
 * drawables in setData, and flips pages on a timer. One runnable on one Handler bumps currentItem
 * and selects the next page. onPageSelected writes the shown position back into currentItem and
 * moves the highlighted dot, so the timer and swipes share one index. setData starts the timer;
 * touch down and detach pause it, touch up and reattach restart it. setData needs init to have
 * run, which the one- and two-argument constructors do.
 */
package com.business.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>轮播图View</h1>
 */
public class SlideShowView extends FrameLayout {

	/**
	 * Set in init to the library's shared instance.
	 */
	private ImageLoader imageLoader;
	// 轮播banner的ViewPager
	private ViewPager viewPager;
	// 滚动图片
	private List<ImageView> imageViews;
	// 图片资源id
	private int[] imageResIds;
	// 小圆点图片
	private List<ImageView> dotViews;
	// 放置小圆点图片的容器
	private LinearLayout dotLayout;

	// 当前entry
	private int currentItem  = 0;
	/**
	 * Kept from the constructor to create ImageViews in setData.
	 */
	private Context context;

	// 标志是否继续轮播
	private static boolean isAutioPlay = true;
	// 轮播图使用handler定时轮播
	private static final int TIME_INTERVAL = 5; // 5s
	// 每2秒切换到下一张图片
	private Runnable runnable = new Runnable() {
		
		// Each run increments currentItem, shows page currentItem % 3 and reposts itself, looping
		// until removed; e.g. currentItem 2 becomes 3 and page 0 is shown.
		@Override
		public void run() {
			currentItem += 1;
			viewPager.setCurrentItem(currentItem % 3);
			handler.postDelayed(this , 2000);
		}
	};
	/**
	 * Binds to the looper of the thread that constructs the view; all switching runs through it.
	 */
	private Handler handler = new Handler();
	
	public SlideShowView(Context context) {
		// Delegates so that init runs.
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化View,加载视图所需资源等
	 */
	private void init() {
		imageLoader = ImageLoader.getInstance();
		// attachToRoot true makes the pager and dot container children of this view, so
		// findViewById below finds them.
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this,
				true);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// 小圆点容器布局
		dotLayout = (LinearLayout) findViewById(R.id.dotviews_layout);
		imageViews = new ArrayList<ImageView>();
		dotViews = new ArrayList<ImageView>();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 重新显示时继续轮播
		if (imageViews != null && !imageViews.isEmpty()) {
			// Removing first leaves a single pending runnable, so reattaching does not double the
			// rate; images exist only after setData.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 5000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the loop so the runnable no longer drives the pager after detach.
		handler.removeCallbacks(runnable);
	}

	/**
	 * 设置SlideShowView数据，启动轮播
	 */
	public void setData() {
		imageResIds = new int[]{
				R.drawable.img_one,
				R.drawable.img_2,
				R.drawable.img_3
				
		};

		// One image per resource; FIT_XY stretches it to the pager size without keeping aspect
		// ratio.
		for (int i = 0; i < imageResIds.length; i++) {
			ImageView imView = new ImageView(context);
			imView.setImageResource(imageResIds[i]);
			imView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(imView);
		}

		// One dot per image with 10 px side margins; dot i matches page i, and only dot 0 starts
		// selected since the pager opens on page 0.
		for (int i = 0; i < imageResIds.length; i++) {
			ImageView dotImageView = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 0, 10, 0);
			dotImageView.setLayoutParams(layoutParams);

			if (i == 0) {
				dotImageView.setBackgroundResource(R.drawable.dot_select);
			} else {
				dotImageView.setBackgroundResource(R.drawable.dot_nor);
			}
			dotViews.add(dotImageView);
			dotLayout.addView(dotImageView);
		}

		viewPager.setFocusable(true);
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPagerChangeListener());
		// Down cancels the pending switch and up reposts it after 2000 ms, so no automatic switch
		// happens mid-touch.
		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.removeCallbacks(runnable);
					break;
				case MotionEvent.ACTION_UP:
					handler.postDelayed(runnable, 2000);
					break;
				}
				// Returning false leaves the event to the ViewPager so swiping still works.
				return false;
			}
		});
		// The first automatic switch comes 5000 ms after setData; later ones every 2000 ms.
		handler.postDelayed(runnable , 5000);
	}

	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * position is always below getCount, the list size, so the modulo leaves it unchanged;
		 * e.g. 2 with three images stays 2.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViews.get(position
					% imageViews.size()));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity check; holds because instantiateItem returns the view it adds.
			return arg0 == arg1;
		}

	}

	private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 1 and 2 are the pager's dragging and settling states; idle (0) leaves the flag as
			// is.
			switch (arg0) {
			case 1:
				isAutioPlay = false;
				break;
			case 2:
				isAutioPlay = false;
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// A swipe to page 1 makes the next tick show page 2.
			currentItem = position;
			// Resetting every dot first keeps exactly one highlighted.
			for (int i = 0; i < dotLayout.getChildCount(); i++) {
				dotLayout.getChildAt(i).setBackgroundResource(
						R.drawable.dot_nor);
			}
			dotLayout.getChildAt(currentItem)
					.setBackgroundResource(R.drawable.dot_select);
		}
	}
}
