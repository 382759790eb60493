/*
 * Shows search results for a keyword passed in the intent and lets the user page through them,
 * re-sort them, and add goods to the cart. OnSearchGood posts a request built from the current
 * keyword, sort and page to the server, then appends the returned goods to mGoods, which the
 * adapter displays. Scrolling near the end of the list starts the next page, and a sort change
 * clears the list and starts again from page 1. mSearchTask marks the newest request so that
 * results from a superseded one are dropped. When the adapter reports a cart change, the badge and
 * total are updated and a thumbnail flies toward the cart icon on a temporary overlay.
 */
package com.business.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.business.adapter.SearchListAdapter;
import com.business.bean.SearchBean;
import com.business.ui.dialog.CartDialog;
import com.business.util.DisplayUtil;
import com.business.util.HttpTools;
import com.business.util.IntentUtil;
import com.business.util.JsonUtils;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.BadgeView;
import com.business.view.LoadMoreListView;
import com.business.view.OrderTitleView;
import com.business.vo.RequestSearchVO;
import com.business.vo.ResponseAddCartVO;
import com.business.vo.ResponseSearchVO;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchDetailActivity extends BaseActivity {
	private ImageView mBackIv,mCartImg;
	private LoadMoreListView mListView;
	private OrderTitleView mOrderTitleView;
	private ProgressBar mProgressBar;
	private EditText mSearchEt;
	private TextView mSearchTv;
	private TextView floatTv;
	private TextView mCattPrice;
	private Button mCalculateBtn;
	private TextView mNoSearchTip;
	private LinearLayout mNoSearchLayout;
	private BadgeView badgeView;
	private SearchListAdapter mAdapter;
	
	//排序方式
	private int sortId=0;
	//搜索关键字
	private String keyWord;
	/**
	 * 1-based page of the most recent request; incremented before a load-more and rolled back if
	 * that request returns nothing.
	 */
	private int pageIndex=1;
	private List<SearchBean>mGoods=new ArrayList<SearchBean>();
	//分页
	private int pageCount;
	/**
	 * Page size used to compute page counts; the request itself does not send it.
	 */
	private int pageSize=14;
	//记录是否加载过数据
	private boolean isLoad;
	//记录是否正在加载数据
	private boolean isLoading;
	//当前的搜索任务，排序改变后旧任务的结果不再显示
	private OnSearchGood mSearchTask;
	private ImageView mCartGoodImg;
	private Animation mAnimation;
	// 动画层作为把运动的商品view添加到window上的容器
	private ViewGroup animLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_detail);
		keyWord=getIntent().getStringExtra("keyword");
		initView();
		//初始化购物车标识
		badgeView=new BadgeView(this, mCartImg);
		badgeView.setTextSize(10f);
		badgeView.setTypeface(mTypeface);
		mAdapter=new SearchListAdapter(this, mGoods);
		//购物车数量改变时，调用
		mAdapter.setListener(new CartDialog.OnCartChangeListener() {
			@Override
			public void onChange(ResponseAddCartVO vo,int startX,int startY) {
				// vo.getMsg() carries the new cart item count as text; an empty count hides the
				// badge without animating, and "0" hides it but still animates.
				if(vo.isOk()){
					mCattPrice.setText(vo.getAll_money());
					String size=vo.getMsg();

					if(!StringUtil.isEmpty(size)){
						if("0".equals(size)){
							hideBadgeView();
						}else{
							showBadgeView(size);
						}
						int position=mAdapter.getCurrentPosition();
						// The flying thumbnail uses the image of the row the adapter marks as
						// current, starting at the touch point passed in, with a 40 dp side.
						startAnimation(startX, startY, mGoods.get(position).getImageUrl(), mAdapter.getImageLoader(), 40);
					}else{
						hideBadgeView();
					}
					
				}
			}
		});
		mListView.setAdapter(mAdapter);
		// Blank 45 dp footer so the last row can scroll clear of the bottom cart bar; it also
		// counts in totalItemCount below.
		View footerView=new View(this);
		footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 45)));
		mListView.addFooterView(footerView);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The page indicator is shown only while the list is moving.
				if(scrollState == SCROLL_STATE_IDLE){
					floatTv.setVisibility(View.GONE);
				}else if(scrollState == SCROLL_STATE_FLING){
					floatTv.setVisibility(View.VISIBLE);
				}else if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {  
					floatTv.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(isLoad){
					int pos=firstVisibleItem +visibleItemCount;
					// Example: firstVisibleItem 10 and visibleItemCount 6 give pos 16, so 16/14+1
					// = page 2, capped at pageCount.
					int currentPage= pos/pageSize +1;
					currentPage=currentPage>=pageCount?pageCount:currentPage;
					floatTv.setText(currentPage+" / "+pageCount);
					//如果没有到达最大页
					if(pageIndex<=pageCount){
						// Prefetches when 8 or fewer items remain from the top of the screen. For
						// example, with 14 goods plus the footer (15 items), the next page is
						// requested once firstVisibleItem reaches 7; isLoading prevents duplicate
						// requests.
						if((totalItemCount-firstVisibleItem)<=8&&!isLoading){
							pageIndex++;
							new OnSearchGood().execute();
						}
					}
				}
			}
		});
		mCartImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.forwardIntent(SearchDetailActivity.this, CartActivity.class);
			}
		});
		mCalculateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.forwardIntent(SearchDetailActivity.this, CartActivity.class);
			}
		});
		
		mAnimation=AnimationUtils.loadAnimation(this, R.anim.cart_anim);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mCartGoodImg.setVisibility(View.GONE);
			}
		});
		mSearchTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// First page request; isLoad is still false, so scrolling cannot add pages until it
		// succeeds.
		new OnSearchGood().execute();
		//初始化购物车角标
		String number=mAppContext.getCartSize();
		String totalPrice=mAppContext.getCartPrice();
		// The badge is hidden when the stored count is null or "0".
		if(number!=null&&!"0".equals(number)){
			showBadgeView(number);
		}else{
			hideBadgeView();
		}
		if(!StringUtil.isEmpty(totalPrice))
			mCattPrice.setText(StringUtil.save2Point(String.valueOf(totalPrice)));
	}
	
	private void initView(){
		mBackIv=(ImageView) findViewById(R.id.searchDetail_back_iv);
		mListView=(LoadMoreListView) findViewById(R.id.searchDetail_listview);
		mOrderTitleView=(OrderTitleView) findViewById(R.id.searchDetail_ordertitle);
		mProgressBar=(ProgressBar) findViewById(R.id.searchDetail_progressbar);
		floatTv=(TextView) findViewById(R.id.searchDetail_float_tv);
		mNoSearchTip=(TextView) findViewById(R.id.searchDetail_no_tip);
		mNoSearchLayout=(LinearLayout) findViewById(R.id.searchDetail_nogood_layout);
		mSearchEt=(EditText) findViewById(R.id.searchDetail_et);
		mSearchTv=(TextView) findViewById(R.id.searchDetail_search_tv);
		mCartImg=(ImageView) findViewById(R.id.categood_cart_img);
		mCattPrice=(TextView) findViewById(R.id.categood_price);
		mCalculateBtn=(Button) findViewById(R.id.categood_calculate);
		mCartGoodImg=(ImageView) findViewById(R.id.searchDetail_cartgood_img);
		
		mSearchEt.setText(keyWord);
		// Places the cursor after the text; this needs the "keyword" extra to be present.
		mSearchEt.setSelection(keyWord.length());
		
		// Alpha 100 of 255 makes the indicator's background partly transparent.
		floatTv.getBackground().setAlpha(100);
		floatTv.setTypeface(mTypeface);
		mCattPrice.setTypeface(mTypeface);
		mCalculateBtn.setTypeface(mTypeface);
		mNoSearchTip.setTypeface(mTypeface);
		mSearchTv.setTypeface(mTypeface);
		mOrderTitleView.setTitleTypeface(mTypeface);
		
		mBackIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mSearchEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the box goes back to the search entry screen and closes this one, so a
				// new keyword starts a fresh activity.
				IntentUtil.forwardIntent(SearchDetailActivity.this, SearchActivity.class);
				finish();
			}
		});
		
		//排序改变监听
		mOrderTitleView.setChangeListener(new OrderTitleView.OnStateChangedListener() {	
			@Override
			public void onChange(int tag) {
				// Re-selecting the current sort does not reload.
				if(sortId!=tag){
					sortId=tag;
					refeshData();
				}
			}
		});
	}
	
	//搜索商品
	private class OnSearchGood extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			isLoading=true;
			mSearchTask=this;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String url="https://api.store.example/app.aspx?oper=SearchProduct";
			Log.i("TAG", url);
			HttpTools httpTools=new HttpTools(SearchDetailActivity.this);
			// The request is built on the worker thread from whatever pageIndex and sortId hold at
			// that moment.
			String result=httpTools.doPost(url, JsonUtils.toJson(createRequestSearchVO()));
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A task superseded by refeshData discards its result; the newer task has already set
			// isLoading.
			if(mSearchTask!=this){
				return;
			}
			Log.i("TAG", result);
			if(!StringUtil.isEmpty(result)){
				ResponseSearchVO responseVO=JsonUtils.fromJson(result, ResponseSearchVO.class);
				if("ok".equals(responseVO.getMsg())){
					List<SearchBean>goods=responseVO.getSearch();
					mNoSearchLayout.setVisibility(View.GONE);
					if(goods.size()>0){
						// Rounds up to whole pages: a total of 30 gives (30+13)/14 = 3 pages.
						pageCount=(Integer.parseInt(goods.get(0).getZongJiLuShu())+pageSize-1)/pageSize;
					}else{
						// The "no results" panel appears only for an empty first page; an empty
						// later page just adds nothing.
						if(pageIndex==1)
							mNoSearchLayout.setVisibility(View.VISIBLE);
					}
					for(int i=0;i<goods.size();i++){
						SearchBean good=goods.get(i);
						// A thumbnail URL is built only when both the directory and the file name
						// are real values, not "-"; otherwise the good keeps its existing URL.
						if(!"-".equals(good.getMulu())&&!"-".equals(good.getFile_name())){
							good.setImageUrl("http://cdn.store.example/"+good.getMulu() +"/"+ good.getFile_name()+"@100h_100w_1e_1c");
						}
					}
					mGoods.addAll(responseVO.getSearch());
					mAdapter.notifyDataSetChanged();
					// The list replaces the spinner only on the first successful page after a
					// (re)load.
					if(!isLoad){
						mListView.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
					}
					isLoad=true;
				}else{
					// On a non-"ok" reply the server message is shown and pageIndex is kept, so
					// the next scroll asks for the following page.
					ToastUtil.showCenterToast(SearchDetailActivity.this, responseVO.getMsg());
				}
				isLoading=false;
			}else{
				mProgressBar.setVisibility(View.GONE);
				// An empty response undoes the load-more increment, so the next scroll retries the
				// same page.
				if(pageIndex>1){
					pageIndex--;
				}
				isLoading=false;
			}
		}
	}
	
	//初始化搜索请求数据
	private RequestSearchVO createRequestSearchVO(){
		RequestSearchVO vo=new RequestSearchVO();
		vo.setKeyword(keyWord);
		vo.setStorId(sortId);
		vo.setPageIndex(pageIndex);
		vo.setBaidux(mAppContext.getLongitude());
		vo.setBaiduy(mAppContext.getLatitude());
		vo.setCity_name(mAppContext.getAddresName());
		vo.setGuid_user(mAppContext.getUserGuid());
		Log.i("TAG",JsonUtils.toJson(vo));
		return vo;
	}
	//显示购物车数量显示
		public void showBadgeView(String size){
			badgeView.setText(size);
			badgeView.show();
		}
		//隐藏购物车数量显示
		public void hideBadgeView(){
			badgeView.hide();
		}
		
		//排序后充数据
		private void refeshData(){
			// Resetting isLoad blocks scroll paging until the new first page arrives. Starting a
			// new task makes it mSearchTask, so any request still running is ignored.
			pageIndex=1;
			isLoad=false;
			mGoods.clear();
			mListView.setSelection(0);
			// Refreshes before loading so the old rows disappear at once.
			mAdapter.notifyDataSetChanged();//先刷新界面
			mProgressBar.setVisibility(View.VISIBLE);
			new OnSearchGood().execute();
		}
		
	//			动画操作开始
	public void startAnimation(int x, int y, String imgUrl, ImageLoader loader,  
	        int radius) {  
	    int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标  
	    start_location[0] = x;// x坐标  
	    start_location[1] = y;// y坐标  
	    // The side length in dp is converted to pixels and used for both width and height of the
	    // thumbnail.
	    int width=DisplayUtil.dip2px(this, radius);
	  
	    View view = LayoutInflater.from(this).inflate(R.layout.layout_animation_imageview, null);
	    ImageView image=(ImageView) view.findViewById(R.id.anim_imageview);
	    // Loads the image into the inflated view; the root view, not the image, is what gets
	    // animated.
	    loader.displayImage(imgUrl, image);
	    LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(width, width);
	    image.setLayoutParams(param);
	    setAnim(view, start_location); 
  	    
	}  
	
	/** 
	 * 创建动画层 
	 */  
	private ViewGroup createAnimLayout() {  
	    // The overlay goes on the window's decor view so it can cover the whole screen, above the
	    // activity content.
	    ViewGroup rootView = (ViewGroup) getWindow().getDecorView();  
	    LinearLayout animLayout = new LinearLayout(this);  
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
	            ViewGroup.LayoutParams.MATCH_PARENT,  
	            ViewGroup.LayoutParams.MATCH_PARENT);  
	    animLayout.setLayoutParams(lp);  
	    animLayout.setId(Integer.MAX_VALUE);  
	    animLayout.setBackgroundResource(android.R.color.transparent);  
	    rootView.addView(animLayout);  
	    return animLayout;  
	} 
	
	/** 
	 * 将要运动的商品view添加到动画层 
	 */  
	private View addViewToAnimLayout(final ViewGroup vg, final View view,  
	        int[] location) {  
	    int x = location[0];  
	    int y = location[1];  
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
	            ViewGroup.LayoutParams.WRAP_CONTENT,  
	            ViewGroup.LayoutParams.WRAP_CONTENT);  
	    // Margins inside the full-screen overlay put the thumbnail's top-left corner at the start
	    // point.
	    lp.leftMargin = x;  
	    lp.topMargin = y;  
	    view.setLayoutParams(lp);  
	    return view;  
	} 

	/** 
	 * 动画操作，核心代码部分 
	 */  
	private void setAnim(final View v, int[] start_location) {  
		animLayout=null;
	    // Each animation gets its own new overlay, which is removed from the decor view when that
	    // animation ends.
	    animLayout = createAnimLayout();  
	    animLayout.addView(v);  
	    final View view = addViewToAnimLayout(animLayout, v, start_location);  
	    int[] end_location = new int[2];// 存储按钮的坐标  
	    mCartImg.getLocationOnScreen(end_location);  
	   
	    // Horizontal distance from the start point to the cart icon, pushed 30 dp further right.
	    int endX =end_location[0] - start_location[0]+DisplayUtil.dip2px(this, 30);// 水平位移  
	    // For example, a cart at y 1800 and a start at y 600 give a 1200 px downward move.
	    int endY =end_location[1] - start_location[1];// 垂直位移  
	    TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,0, 0);  
	    translateAnimationX.setInterpolator(new LinearInterpolator());  
	    translateAnimationX.setRepeatCount(0);// 动画重复执行的次数  
	    translateAnimationX.setFillAfter(true);  
	  
	    TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,0, endY);  
	    // A linear X and an accelerating Y make the thumbnail fall along a curve toward the cart.
	    translateAnimationY.setInterpolator(new AccelerateInterpolator());  
	    translateAnimationY.setRepeatCount(0);  
	    translateAnimationY.setFillAfter(true);  
	    
	    // Shrinks to 30% around the view's top-left corner, the default pivot.
	    ScaleAnimation scaleAnimation=new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f);
	  
	    // false lets each child keep its own interpolator; setDuration below applies 600 ms to all
	    // three.
	    AnimationSet set = new AnimationSet(false);  
	    set.setFillAfter(false);  
	    set.addAnimation(scaleAnimation);
	    set.addAnimation(translateAnimationY);  
	    set.addAnimation(translateAnimationX); 
	    set.setDuration(600);// 动画的执行时间  
	    view.startAnimation(set);  
	    // 动画监听事件  
	    set.setAnimationListener(new Animation.AnimationListener() {  
	        // 动画的开始  
	        @Override  
	        public void onAnimationStart(Animation animation) {  
	            v.setVisibility(View.VISIBLE); 
	        }  
	  
	        @Override  
	        public void onAnimationRepeat(Animation animation) {  
	              
	        }  
	  
	        // 动画的结束  
	        @Override  
	        public void onAnimationEnd(Animation animation) {  
	            v.setVisibility(View.GONE);  
	            ((ViewGroup) getWindow().getDecorView()).removeView((View) v.getParent());
	        }  
	    });  
	  
	}  
	
}
