/*
 * Base screen for pages with a bottom cart bar: a cart icon with a count badge, a total price and
 * a checkout button. Subclasses call initCartBar after setContentView. After that, onResume
 * refreshes the badge and total from the application context on every return to the page.
 * Subclasses push server results through showBadgeView and refeshTotalPrice, and call
 * startAnimation to fly a product image into the cart icon.
 */
package com.business.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.util.DisplayUtil;
import com.business.util.IntentUtil;
import com.business.util.StringUtil;
import com.business.view.BadgeView;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 带底部购物车栏（角标、合计、结算）的页面
 */
public abstract class CartBarActivity extends BaseActivity {

	/**
	 * Cart icon; it opens the cart and is also the target point of the fly-in animation.
	 */
	private ImageView mCartImg;
	private TextView mCattPrice;
	private BadgeView badgeView;

	/**
	 * 初始化购物车栏，在setContentView之后调用
	 */
	protected void initCartBar() {
		// The bar's views must already be inflated. Call this before the first onResume, because
		// onResume uses badgeView and mCattPrice.
		mCartImg = (ImageView) findViewById(R.id.categood_cart_img);
		mCattPrice = (TextView) findViewById(R.id.categood_price);
		Button calculateBtn = (Button) findViewById(R.id.categood_calculate);
		badgeView = new BadgeView(this, mCartImg);
		badgeView.setTextSize(10);
		badgeView.setTypeface(mTypeface);
		mCattPrice.setTypeface(mTypeface);
		calculateBtn.setTypeface(mTypeface);
		// The icon and the checkout button share one listener, so both open CartActivity.
		View.OnClickListener toCart = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.forwardIntent(CartBarActivity.this, CartActivity.class);
			}
		};
		mCartImg.setOnClickListener(toCart);
		calculateBtn.setOnClickListener(toCart);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showBadgeView(mAppContext.getCartSize());
		refeshTotalPrice(mAppContext.getCartPrice());
	}

	/**
	 * Hides the badge for a null or empty string or for "0"; any other string, numeric or not, is
	 * shown as given.
	 */
	public void showBadgeView(String str) {
		if (StringUtil.isEmpty(str) || "0".equals(str)) {
			badgeView.hide();
		} else {
			badgeView.setText(str);
			badgeView.show();
		}
	}

	/**
	 * An empty price is ignored, so the previously shown total stays in place.
	 */
	public void refeshTotalPrice(String price) {
		if (!StringUtil.isEmpty(price)) {
			mCattPrice.setText(StringUtil.save2Point(price));
		}
	}

	/**
	 * 加入购物车的动画：商品图片从(left, top)飞到购物车
	 */
	public void startAnimation(int left, int top, String imgURL, ImageLoader loader, int size) {
		// size is in dp. For example, with size 40 on a density-2 screen the image is 80px square.
		int itemWidth = DisplayUtil.dip2px(this, size);
		final View view = LayoutInflater.from(this).inflate(R.layout.layout_animation_imageview, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.anim_imageview);
		loader.displayImage(imgURL, imageView);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));

		// A transparent full-screen layout is added to the decor view so the image can move above
		// all page content; it is the view removed when the animation ends.
		LinearLayout animLayout = new LinearLayout(this);
		animLayout.setBackgroundResource(android.R.color.transparent);
		((ViewGroup) getWindow().getDecorView()).addView(animLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margins place the image's top-left corner at (left, top), in the same coordinates
		// the caller's x and y were measured in.
		lp.leftMargin = left;
		lp.topMargin = top;
		animLayout.addView(view, lp);

		int[] endLocation = new int[2];
		mCartImg.getLocationOnScreen(endLocation);
		// Horizontal travel runs to the cart's left edge plus 30dp. For example, with left 100,
		// cart x 600 and density 2, it moves 600 - 100 + 60 = 560px.
		TranslateAnimation translateX = new TranslateAnimation(0, endLocation[0] - left + DisplayUtil.dip2px(this, 30), 0, 0);
		translateX.setInterpolator(new LinearInterpolator());
		TranslateAnimation translateY = new TranslateAnimation(0, 0, 0, endLocation[1] - top);
		// X moves linearly while Y accelerates, so the image follows a curve toward the cart
		// instead of a straight line.
		translateY.setInterpolator(new AccelerateInterpolator());
		// Passing false lets each child keep its own interpolator. The scale to 0.3 pivots on the
		// view's top-left corner.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(new ScaleAnimation(1, 0.3f, 1, 0.3f));
		set.addAnimation(translateY);
		set.addAnimation(translateX);
		set.setDuration(600);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes the wrapper layout, not just the image, so no empty overlays pile up on
				// the decor view after repeated adds.
				view.setVisibility(View.GONE);
				((ViewGroup) getWindow().getDecorView()).removeView((View) view.getParent());
			}
		});
		view.startAnimation(set);
	}
}
