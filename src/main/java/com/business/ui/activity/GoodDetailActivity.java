/*
 * Shows one product's details: pictures, price, box quantity, stock state, seller and comments.
 * onCreate reads the product id from the application context, builds the views and cart bar, and
 * requests the details. The response is parsed into mBean, and showDetail fills the views.
 * Favorite, call and add-to-cart actions do nothing until mBean has loaded. Adding to the cart
 * goes through CartDialog, whose callback updates the inherited cart bar and starts the fly-in
 * animation.
 */
package com.business.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.bean.GoodBean;
import com.business.bean.GoodDetailBean;
import com.business.bean.MessageBean;
import com.business.bean.PicBean;
import com.business.ui.dialog.CartDialog;
import com.business.ui.dialog.PhoneDialog;
import com.business.util.DisplayUtil;
import com.business.util.JsonUtils;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.TopBarLayout;
import com.business.vo.ResponseAddCartVO;
import com.business.vo.ResponseVO;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商品详情
 */
public class GoodDetailActivity extends CartBarActivity implements View.OnClickListener {

	private ScrollView mScrollView;
	private ProgressBar mProgressBar;
	private LinearLayout mImgLayout;
	private TextView mTitleTv;
	private TextView mPriceTv;
	private TextView mUnitTv;
	private TextView mOutstockTv;
	private TextView mBodyTv;
	private TextView mCompanyTv;
	private TextView mAddressTv;
	private TextView mCompanyCountTv;
	private TextView mCommentSizeTv;
	private LinearLayout mCommentLayout;
	private ImageView mCollectionImg;

	/**
	 * Product id taken from the application context, used in every request and copied into the
	 * cart item.
	 */
	private String mProductId;
	/**
	 * Parsed detail response. It stays null until the first successful load, and the action
	 * handlers check for that.
	 */
	private GoodDetailBean mBean;
	/**
	 * URL of the first product picture, reused as the cart item's image and as the animated image.
	 */
	private String mImageUrl;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_detail);
		mProductId = mAppContext.getProductId();
		mImageLoader = ImageLoader.getInstance();
		// Pictures show a light gray placeholder while loading, for an empty URI and on failure.
		// RGB_565 uses 2 bytes per pixel instead of 4.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.light_gray)
				.showImageForEmptyUri(R.color.light_gray).showImageOnFail(R.color.light_gray)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// initCartBar runs after setContentView, as the base class requires, and before the
		// request whose callbacks may touch the cart bar.
		initView();
		initCartBar();
		onGetDetail();
	}

	private void initView() {
		TopBarLayout topBarLayout = (TopBarLayout) findViewById(R.id.gooddetail_topbar);
		mScrollView = (ScrollView) findViewById(R.id.gooddetail_scrollview);
		mProgressBar = (ProgressBar) findViewById(R.id.gooddetail_progressbar);
		mImgLayout = (LinearLayout) findViewById(R.id.gooddetail_img_layout);
		mTitleTv = (TextView) findViewById(R.id.gooddetail_title);
		mPriceTv = (TextView) findViewById(R.id.gooddetail_price);
		mUnitTv = (TextView) findViewById(R.id.gooddetail_unit);
		mOutstockTv = (TextView) findViewById(R.id.gooddetail_outstock);
		mBodyTv = (TextView) findViewById(R.id.gooddetail_body);
		mCompanyTv = (TextView) findViewById(R.id.gooddetail_company);
		mAddressTv = (TextView) findViewById(R.id.company_address);
		mCompanyCountTv = (TextView) findViewById(R.id.gooddetail_companycount);
		mCommentSizeTv = (TextView) findViewById(R.id.gooddetail_commentsize);
		mCommentLayout = (LinearLayout) findViewById(R.id.comment_ll);
		mCollectionImg = (ImageView) findViewById(R.id.gooddetail_collection_img);

		topBarLayout.setTopbarTitle("商品详情");
		topBarLayout.setTextViewStyle(mTypeface);
		topBarLayout.setLeftClickListener(this);
		mTitleTv.setTypeface(mTypeface);
		mPriceTv.setTypeface(mTypeface);
		mUnitTv.setTypeface(mTypeface);
		mBodyTv.setTypeface(mTypeface);
		mCompanyTv.setTypeface(mTypeface);
		mCollectionImg.setOnClickListener(this);
		findViewById(R.id.gooddetail_phone_img).setOnClickListener(this);
		findViewById(R.id.ll_gooddetail_car).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The top bar's left button is not among the listed ids, so it falls through to default
		// and closes the page.
		switch (v.getId()) {
		case R.id.gooddetail_collection_img:
			onFavorite();
			break;
		case R.id.gooddetail_phone_img:
			showPhoneDialog();
			break;
		case R.id.ll_gooddetail_car:
			showCartDialog();
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * Loads the details once. On failure only a toast is shown and the content stays hidden;
	 * nothing retries later.
	 */
	private void onGetDetail() {
		StringRequest stringRequest = new StringRequest("http://api.shop.example/app.aspx?oper=get_product_detail&guid_product="
				+ mProductId + "&guid_user=" + mAppContext.getUserGuid(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", response);
						// The progress bar is hidden on both success and failure, so it never
						// spins after the request ends.
						mProgressBar.setVisibility(View.GONE);
						mBean = JsonUtils.fromJson(response, GoodDetailBean.class);
						showDetail();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						mProgressBar.setVisibility(View.GONE);
						ToastUtil.showCenterToast(GoodDetailActivity.this, "网络异常");
					}
				});
		// 10-second timeout with one retry; a backoff multiplier of 1.0 keeps the retry's timeout
		// at 10 seconds.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		mQueue.add(stringRequest);
	}

	private void showDetail() {
		mScrollView.setVisibility(View.VISIBLE);
		// Clears earlier picture views so a repeated call does not stack duplicates.
		mImgLayout.removeAllViews();
		for (PicBean pic : mBean.getDt_pic()) {
			String url = "http://cdn.shop.example/" + pic.getMulu() + "/" + pic.getFile_name() + "@300h_300w_1e_1c";
			// Only the first picture's URL is kept; a product with no pictures leaves mImageUrl
			// null.
			if (mImageUrl == null) {
				mImageUrl = url;
			}
			ImageView img = new ImageView(this);
			int size = DisplayUtil.dip2px(this, 300);
			mImgLayout.addView(img, new LinearLayout.LayoutParams(size, size));
			mImageLoader.displayImage(url, img, mOptions);
		}
		mTitleTv.setText(mBean.getTitle());
		// The price is formatted by save2Point and followed by "/" and the unit, for example a
		// price with unit 个 becomes "<price>/个".
		mPriceTv.setText(StringUtil.save2Point(mBean.getPrice()) + "/" + mBean.getDanwei());
		// The box line shows the per-box quantity, passed through cutPoint, followed by the unit
		// inside "箱(...)".
		mUnitTv.setText("箱(" + StringUtil.cutPoint(mBean.getXiangLiang()) + mBean.getDanwei() + ")");
		// The out-of-stock label appears only when the status text is exactly "缺货".
		mOutstockTv.setVisibility("缺货".equals(mBean.getProduct_status()) ? View.VISIBLE : View.GONE);
		mBodyTv.setText(mBean.getBody());
		mCompanyTv.setText(mBean.getCompanyName());
		mAddressTv.setText(mBean.getAddress());
		mCompanyCountTv.setText("共" + mBean.getProductCount() + "件商品  总销量" + mBean.getZongXiaoLiang());
		// The selected state of the favorite icon mirrors the server's favorite flag.
		mCollectionImg.setSelected(mBean.isFavorite());
		// The comment count comes from the size of the comment list, and each comment becomes one
		// "nickname：text" row.
		mCommentSizeTv.setText("评论(" + mBean.getDt_bbs().size() + ")");
		mCommentLayout.removeAllViews();
		for (MessageBean comment : mBean.getDt_bbs()) {
			TextView commentTv = new TextView(this);
			commentTv.setTypeface(mTypeface);
			commentTv.setText(comment.getNickname() + "：" + comment.getPinglun());
			mCommentLayout.addView(commentTv);
		}
	}

	/**
	 * 收藏或取消收藏
	 */
	private void onFavorite() {
		// Without loaded details the current favorite state is unknown, so nothing is sent.
		if (mBean == null) {
			return;
		}
		StringRequest request = new StringRequest("http://shop.example/app.aspx?oper=do_favorite&guid_product="
				+ mProductId + "&guid_user=" + mAppContext.getUserGuid(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ResponseVO vo = JsonUtils.fromJson(response, ResponseVO.class);
						// The local flag and icon flip only when the server reports success; the
						// server's message is shown either way.
						if (vo.getOk()) {
							mBean.setFavorite(!mBean.isFavorite());
							mCollectionImg.setSelected(mBean.isFavorite());
						}
						ToastUtil.showCenterToast(GoodDetailActivity.this, vo.getMsg());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showCenterToast(GoodDetailActivity.this, "网络异常");
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		mQueue.add(request);
	}

	private void showPhoneDialog() {
		// The phone number comes from the loaded details, so the dialog is not shown before they
		// arrive.
		if (mBean == null) {
			return;
		}
		PhoneDialog dialog = new PhoneDialog(this, R.style.BaseDialog, mTypeface);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setListener(new PhoneDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				// Confirming starts a direct call (ACTION_CALL) to the company number instead of
				// opening the dialer.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mBean.getCompanyTel())));
			}
		});
		dialog.show();
		dialog.setTitleText(mBean.getCompanyTel());
	}

	private void showCartDialog() {
		if (mBean == null) {
			return;
		}
		// Builds a cart item from the loaded details, with the first picture as its image.
		GoodBean goodBean = new GoodBean();
		goodBean.setGuid_product(mProductId);
		goodBean.setName(mBean.getTitle());
		goodBean.setPrice(mBean.getPrice());
		goodBean.setXiangliang(mBean.getXiangLiang());
		goodBean.setImageUrl(mImageUrl);
		goodBean.setDanwei(mBean.getDanwei());
		// Writes the product id back to the application context before the dialog opens.
		mAppContext.setProductId(mProductId);
		CartDialog.showFor(this, goodBean, mImageLoader, mOptions, new CartDialog.OnCartChangeListener() {
			@Override
			public void onChange(ResponseAddCartVO vo, int x, int y) {
				// The cart count and total come from the server's add-to-cart response. The image
				// then flies from the (x, y) the dialog reports, drawn 40dp square.
				showBadgeView(vo.getAll_number());
				refeshTotalPrice(vo.getAll_money());
				startAnimation(x, y, mImageUrl, mImageLoader, 40);
			}
		});
	}
}
