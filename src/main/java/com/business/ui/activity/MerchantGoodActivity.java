/*
 * Shows one merchant's goods as a category side bar beside a paged, pull-to-refresh product list,
 * with a sort bar, a status filter dialog, keyword search and a cart badge. Startup loads the
 * categories through Volley in getCategory, and showToolsView builds the side bar from them.
 * Selecting an entry in changeTextColor resets paging and then either restores that entry's cached
 * first page from maps or starts an OnSearchGood task. The task posts a request built from shared
 * fields (categoryId, pageIndex, keyWord, sortId, mStatus) and appends the results to searchBeans,
 * which backs the adapter. Scrolling near the end of the list fetches the next page, and cart
 * changes update the price, the badge and a fly-to-cart animation.
 */
package com.business.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.CateGoodAdapter;
import com.business.application.AppContext;
import com.business.bean.CateGoodBean;
import com.business.bean.MerchantBean;
import com.business.bean.MerchantGoodBean;
import com.business.ui.dialog.CartDialog;
import com.business.ui.dialog.InflaterDialog;
import com.business.util.DisplayUtil;
import com.business.util.HttpTools;
import com.business.util.IntentUtil;
import com.business.util.JsonUtils;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.BadgeView;
import com.business.view.OrderTitleView;
import com.business.vo.RequestMerchentVO;
import com.business.vo.ResponseAddCartVO;
import com.business.vo.ResponseCateGoodVO;
import com.business.vo.ResponseCategoryVO;
import com.example.wholesalebusiness.R;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class MerchantGoodActivity extends FragmentActivity {
	private AppContext mAppContext;
	private ImageView mBackImg ;
	private TextView mCategoodPrice,mFloatTv,mSearchTv;
    private Button calculateBtn;
	private ListView mListView;
	private EditText mEditText;
	private ScrollView scrollView;
	private ProgressBar mProgressBar;
	private OrderTitleView mOrderTitleView;
	private PullToRefreshListView mRefreshListView;
	private ImageView mCartImg;

	private LayoutInflater inflater;
	private Typeface mTypeface;
	private BadgeView badgeView;

	private RequestQueue mQueue;

	private MerchantBean merchantBean;

	/**
	 * Measured height of the category scroll view, cached by getScrollViewheight; it stays 0 until
	 * first computed.
	 */
	private int scrllViewWidth = 0,scrollViewMiddle = 0;

	/**
	 * Index 0 is the label added in onCreate, server categories that have goods come next, and the
	 * last entry is the search entry; these indexes double as side-bar view ids.
	 */
	private List<String> categoryNames =new ArrayList<String>();
	/**
	 * After getCategory this holds a blank bean at index 0 and drops empty categories, so get(i)
	 * matches categoryNames.get(i) for every non-search entry. Example: server categories A(3
	 * goods), B(0), C(5) give names [label, A, C, search] and beans [blank, A, C].
	 */
	private List<MerchantGoodBean> merchantGoodBeans;
	private List<MerchantGoodBean> cateNoGoods;
	/**
	 * Backing list of the adapter, shared by every load path; each reset clears it before a new
	 * page 1 is appended.
	 */
	private List<CateGoodBean> searchBeans;
	private TextView[] toolsTextViews;
	/**
	 * lineViews has one more slot than there are entries: lineViews[i] is the separator above
	 * entry i and lineViews[i+1] the one below it.
	 */
	private View[] lineViews,views;
	private ViewGroup animLayout;

	//当前页
	private int pageIndex = 1,pageCount,pageSize = 14;
	/**
	 * isLoad turns on once a page with data arrives and enables scroll paging; isLoading stops the
	 * scroll listener from starting a second page request while one is in flight.
	 */
	private boolean isLoad = false,isLoading = false;
    /**
     * index is the entry of the latest task and is used as its cache key; currentItem starts at -1
     * so the first changeTextColor(0) passes its change check.
     */
    private int index,currentItem = -1,sortId = 0;

    /**
     * mStatus is sent as the product status filter and is replaced by the filter dialog's choice.
     */
    private String keyWord="",categoryId="",mStatus="正常";

	/**
	 * Caches the first page of results as JSON per side-bar index; it is cleared when the sort or
	 * status changes because cached pages were fetched under the old settings.
	 */
	private HashMap<Integer,String> maps;
	//当前的商品任务，换分类后旧任务的结果不再显示
	private OnSearchGood mSearchTask;

	private CateGoodAdapter adapter;
	/**
	 * Order matters: initView must run before the BadgeView is attached to mCartImg, and the
	 * adapter must exist before the list uses it; getCategory comes last, after every listener is
	 * in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_merchant_good);
		maps=new HashMap<Integer, String>();
		mAppContext=(AppContext)getApplication();
		mQueue=mAppContext.getRequestQueue();
		mTypeface=mAppContext.getTypeface();
		// The activity requires this extra, because initView and getCategory read it without a
		// null check.
		merchantBean=(MerchantBean) getIntent().getSerializableExtra("bean");
		// Added before any server category, so this label is always side-bar index 0.
		categoryNames.add("全部商品");
		initView();
		badgeView=new BadgeView(this,mCartImg);
		badgeView.setTextSize(10);
		badgeView.setTypeface(mTypeface);
		searchBeans=new ArrayList<>();
		adapter=new CateGoodAdapter(this, searchBeans);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-to-refresh reloads page 1 of the current entry and re-reads the keyword
				// from the search box.
				pageIndex=1;
				isLoad=false;
				searchBeans.clear();
				adapter.notifyDataSetChanged();
				keyWord=mEditText.getText().toString();
				if(StringUtil.isEmpty(keyWord)){
					keyWord="";
				}
				// Only the last (search) entry sends the keyword; every other entry sends an empty
				// one.
				if(currentItem==categoryNames.size()-1){
					new OnSearchGood().execute(String.valueOf(currentItem),keyWord);
				}else{
					new OnSearchGood().execute(String.valueOf(currentItem),"");
				}
			}
		});
		mCartImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntentUtil.forwardIntent(MerchantGoodActivity.this, CartActivity.class);
			}
		});
		adapter.setListener(new CartDialog.OnCartChangeListener() {
			@Override
			public void onChange(ResponseAddCartVO responseAddCartVO,int x,int y) {
				// The response msg is used as the badge text: "0" or empty hides the badge, and
				// the fly-to-cart animation runs only when msg is non-empty.
				if(responseAddCartVO.isOk()){
					mCategoodPrice.setText(responseAddCartVO.getAll_money());
					if(!StringUtil.isEmpty(responseAddCartVO.getMsg())){
						if("0".equals(responseAddCartVO.getMsg())){
							hideBadgeView();
						}else{
							showBadgeView(responseAddCartVO.getMsg());
						}
                        // The adapter's current position picks the row whose image flies to the
                        // cart.
                        int position= adapter.getCurrentPosition();
						startAnimation(x,y,searchBeans.get(position).getImageUrl(),adapter.getImageLoader(),40);
					}else{
						hideBadgeView();
					}
				}
			}
		});
		mListView.setAdapter(adapter);
		// A 50dp blank footer keeps empty space after the last row.
		View view=new View(this);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 50)));
		mListView.addFooterView(view);
		mBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		calculateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentUtil.forwardIntent(MerchantGoodActivity.this, CartActivity.class);
			}
		});
		mSearchTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialogWindow();
			}
		});
		mOrderTitleView.setChangeListener(new OrderTitleView.OnStateChangedListener() {
			@Override
			public void onChange(int states) {
				// Picking the sort that is already active does nothing; a new sort clears the
				// cache and reloads from page 1.
				if(sortId!=states){
					sortId=states;
					maps.clear();
					pageIndex=1;
					isLoad=false;
					searchBeans.clear();
					mListView.setSelection(0);
					mProgressBar.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					if(currentItem==categoryNames.size()-1){
						new OnSearchGood().execute(String.valueOf(currentItem),keyWord);
					}else{
						new OnSearchGood().execute(String.valueOf(currentItem),"");
					}
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The page indicator is shown only while the list is being touched or flung.
				if(scrollState == SCROLL_STATE_IDLE){
					mFloatTv.setVisibility(View.GONE);
				}else if(scrollState == SCROLL_STATE_FLING){
					mFloatTv.setVisibility(View.VISIBLE);
				}else if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
					mFloatTv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(isLoad){
					// Estimates the page in view. Example: pageSize 14, first visible 20 and 8
					// visible gives 28/14+1 = 3, capped at pageCount.
					int index=(firstVisibleItem+visibleItemCount)/pageSize+1;
					if(index>pageCount){
						index=pageCount;
					}
					mFloatTv.setText(index+" / "+pageCount);
					// Stops requesting once pageIndex has gone past pageCount.
					if(pageIndex>pageCount){
						return;
					}
					// Loads the next page when 10 or fewer rows remain from the first visible one.
					// isLoading is set in onPreExecute on the UI thread, so later scroll callbacks
					// see it and don't increment pageIndex twice.
					if(totalItemCount-firstVisibleItem<=10){
						if(!isLoading){
							pageIndex++;
							if(currentItem==categoryNames.size()-1){
								new OnSearchGood().execute(String.valueOf(currentItem),keyWord);
							}else{
								new OnSearchGood().execute(String.valueOf(currentItem),"");
							}
						}
					}
				}
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_NULL (the enter key) triggers a search; before the categories load,
				// views is null and the search is ignored.
				if(actionId == EditorInfo.IME_NULL){
					String content=v.getText().toString();
					if(StringUtil.isEmpty(content)){
						ToastUtil.showCenterToast(MerchantGoodActivity.this, "请输入要搜索的商品名字");
					}else if(views!=null){
						scrollView.fullScroll(ScrollView.FOCUS_UP);
						// Reveals the search entry, which showToolsView hides, and selects it;
						// changeTextColor always reloads the search entry, so resubmitting runs a
						// new search.
						views[categoryNames.size()-1].setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						keyWord=v.getText().toString();
						changeTextColor(categoryNames.size()-1,keyWord);
					}
				}
				// Returning false leaves the editor's default handling in place.
				return false;
			}
		});
		getCategory();
		String cartSize=mAppContext.getCartSize();
		String price=mAppContext.getCartPrice();
		// The badge and price start from the cart values held by AppContext.
		if(StringUtil.isEmpty(cartSize)||"0".equals(cartSize)){
			hideBadgeView();
		}else{
			showBadgeView(String.valueOf(String.valueOf(cartSize)));
		}
		if(!StringUtil.isEmpty(price)){
			mCategoodPrice.setText(price);
		}
	}
	/**
	 * 初始化view 
	 * 控件相关
	 */
	private void initView() {
		mBackImg=(ImageView)findViewById(R.id.category_back_iv);
		mEditText=(EditText)findViewById(R.id.category_et);
		scrollView=(ScrollView)findViewById(R.id.category_scrlllview);
		mProgressBar=(ProgressBar)findViewById(R.id.categood_progressbar);
		mCartImg=(ImageView)findViewById(R.id.categood_cart_img);
		mCategoodPrice=(TextView)findViewById(R.id.categood_price);
		mRefreshListView=(PullToRefreshListView)findViewById(R.id.categood_refesh_listView);
		// Uses mTypeface, so onCreate must set it before calling initView.
		mRefreshListView.getLoadingLayoutProxy().setTextTypeface(mTypeface);
		mListView=(mRefreshListView.getRefreshableView());
		calculateBtn=(Button)findViewById(R.id.categood_calculate);
		mOrderTitleView=(OrderTitleView)findViewById(R.id.categood_ordertitle);
		mFloatTv=(TextView)findViewById(R.id.categood_float_tv);
		// An alpha of 100 out of 255 makes the indicator background partly transparent.
		mFloatTv.getBackground().setAlpha(100);
		mSearchTv=(TextView)findViewById(R.id.category_search_tv);
		mCategoodPrice.setTypeface(mTypeface);
		mFloatTv.setTypeface(mTypeface);
		mSearchTv.setTypeface(mTypeface);
		inflater=LayoutInflater.from(this);

		mOrderTitleView.setDistanceVisible();
		mOrderTitleView.setTitleTypeface(mTypeface);
		mOrderTitleView.setOrderTitleText(new String[]{"综合排序","销量排序","新品上架"});

		mEditText.setHint("搜索"+merchantBean.getCompany_name()+"商品");
	}

	/**
	 * 获取商品分类名称
	 */
	private void getCategory(){
        // Rebuilt on every call so categories without goods are collected afresh.
        cateNoGoods=new ArrayList<>();
		// Volley delivers both callbacks on the main thread, so the views can be built directly in
		// onResponse.
		StringRequest request=new StringRequest("https://api.store.example/app.aspx?oper=get_dalei_company&guid_company="+merchantBean.getGuid_company(), new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Log.i("TAG",arg0);
				ResponseCategoryVO vo= JsonUtils.fromJson(arg0, ResponseCategoryVO.class);
				merchantGoodBeans=vo.getDt();
				for(MerchantGoodBean bean:merchantGoodBeans){
					if(bean.getProduct_count()>0){
						categoryNames.add(bean.getDalei_name());
					}else{
                        cateNoGoods.add(bean);
                    }
				}
                // The search entry is appended last so its index is always categoryNames.size()-1.
                categoryNames.add("搜索");
                for(MerchantGoodBean bean:cateNoGoods){
                    merchantGoodBeans.remove(bean);
                }
                // The blank bean at index 0 stands for the label entry, keeping both lists
                // aligned.
                merchantGoodBeans.add(0,new MerchantGoodBean());
				if(categoryNames.size()>0){
					showToolsView();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.e("TAG",arg0.getMessage(),arg0);
			}
		});
		// 10 second timeout, one retry, backoff multiplier 1.0.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		mQueue.add(request);
	}
	/**
	 * 显示商品目录名称
	 */
	private void showToolsView(){
		LinearLayout toolsLayout=(LinearLayout)findViewById(R.id.category_tool);
		toolsTextViews=new TextView[categoryNames.size()];
		// The separator above the first row goes in slot 0, and each row adds the one below it.
		lineViews=new View[categoryNames.size()+1];
		views=new View[categoryNames.size()];
		View lineView=new View(this);
		lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		lineView.setId(0);
		lineView.setBackgroundColor(getResources().getColor(R.color.gray_1));
		lineViews[0]=lineView;
		toolsLayout.addView(lineView);
		for(int i = 0;i<categoryNames.size();i++){
			View view=inflater.inflate(R.layout.item_b_top_nav_layout, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 40)));
			// The row id equals its index; toolsItemListener reads it back to know which entry was
			// tapped.
			view.setId(i);
			view.setOnClickListener(toolsItemListener);
			TextView textView=(TextView)view.findViewById(R.id.text);
			textView.setText(categoryNames.get(i));
			textView.setTypeface(mTypeface);
			lineView=new View(this);
			lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			lineView.setId(i+1);
			lineView.setBackgroundColor(getResources().getColor(R.color.gray_1));
			toolsLayout.addView(view);
			toolsLayout.addView(lineView);
			toolsTextViews[i]=textView;
			lineViews[i+1]=lineView;
			views[i]=view;
			if(i==categoryNames.size()-1){
				// The search entry stays hidden until a search is submitted from the edit box.
				views[i].setVisibility(View.GONE);
			}
		}
		// Selects entry 0, which triggers the first product load because currentItem is still -1.
		changeTextColor(0,"");
	}
	/**
	 * 重置颜色
	 */
	@SuppressLint("ResourceAsColor")
	private void changeTextColor(int id,String keyword){
		Log.i("TAG",currentItem+"----"+categoryNames.size()+keyword);
		// Runs only when the selection changes or the search entry is current. Example: with 5
		// entries, currentItem 2 and id 2 does nothing, while currentItem 4 reloads.
		if(currentItem==categoryNames.size()-1||currentItem!=id){
			for(int i = 0;i < toolsTextViews.length;i++){
				if(i != id){
					toolsTextViews[i].setBackgroundResource(android.R.color.transparent);
					toolsTextViews[i].setTextColor(getResources().getColor(R.color.detail_title_color));
					views[i].findViewById(R.id.line).setVisibility(View.VISIBLE);
					lineViews[i].setBackgroundColor(getResources().getColor(R.color.gray_1));
					lineViews[i+1].setBackgroundColor(getResources().getColor(R.color.gray_1));
				}
			}
			toolsTextViews[id].setBackgroundColor(getResources().getColor(R.color.category_bg));
			toolsTextViews[id].setTextColor(getResources().getColor(R.color.orange));
			// Both separators around the selected row turn orange so it looks framed.
			lineViews[id].setBackgroundColor(getResources().getColor(R.color.orange));
			lineViews[id+1].setBackgroundColor(getResources().getColor(R.color.orange));
			views[id].findViewById(R.id.line).setVisibility(View.INVISIBLE);
			currentItem=id;
			// Clearing mSearchTask makes any in-flight task drop its result in onPostExecute;
			// resetting isLoading lets the new load start at once.
			mSearchTask=null;
			searchBeans.clear();
			pageIndex=1;
			isLoad=false;
			isLoading = false;
			// A cached first page is restored without a request, except for the search entry,
			// whose results depend on the keyword.
			if(!StringUtil.isEmpty(maps.get(currentItem))&&currentItem!=categoryNames.size()-1){
				String result=maps.get(currentItem);
				List<CateGoodBean> beans= JsonUtils.fromJson(result, new TypeToken<List<CateGoodBean>>(){}.getType());
				if(beans!=null&&beans.size()>0){
					isLoad=true;
					// Rounds up to whole pages. Example: a count of 30 gives (30+13)/14 = 3 pages.
					pageCount=(Integer.parseInt(beans.get(0).getZongJiLuShu())+pageSize-1)/pageSize;
				}
				searchBeans.addAll(beans);
				adapter.notifyDataSetChanged();
				mListView.setSelection(0);
				mProgressBar.setVisibility(View.GONE);
				mRefreshListView.onRefreshComplete();
			}else{
				mProgressBar.setVisibility(View.VISIBLE);
				if(currentItem==categoryNames.size()-1){
					new OnSearchGood().execute(String.valueOf(currentItem),keyWord);
				}else{
					new OnSearchGood().execute(String.valueOf(currentItem),"");
				}
			}
		}
	}
	
	private View.OnClickListener toolsItemListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Tapping the search entry keeps the typed keyword; tapping any other entry clears the
			// box and searches without one.
			if(view.getId()==categoryNames.size()-1){
				keyWord=mEditText.getText().toString();
				changeTextColor(view.getId(),keyWord);
			}else{
				mEditText.setText("");
				changeTextColor(view.getId(),"");
			}
		}
	};
	/**
	 * 填充请求参数
	 */
	private RequestMerchentVO createRequestMerchentVO(){
		// Reads the shared fields at call time, so it reflects the category, keyword and page that
		// doInBackground has just set.
		RequestMerchentVO vo=new RequestMerchentVO();
		vo.setGuid_company(merchantBean.getGuid_company());
		vo.setGuid_dalei(categoryId);
		vo.setPageindex(String.valueOf(pageIndex));
		vo.setGuid_user(mAppContext.getUserGuid());
		vo.setKey_word(keyWord);
		vo.setSortID(String.valueOf(sortId));
		vo.setProduct_status(mStatus);
		Log.i("TAG", JsonUtils.toJson(vo));
		return vo;
		
	}
	/**
	 * bottom minus top is the height once laid out; a 0 result is recomputed on the next call.
	 */
	private int getScrollViewheight(){
		 if(scrllViewWidth==0){
			 scrllViewWidth=scrollView.getBottom()-scrollView.getTop();
		 }
		 return scrllViewWidth;
	}
	/**
	 * 显示角标
	 * @param text 角标上的文字
	 */
	public void showBadgeView(String text){
		badgeView.setText(text);
		badgeView.show();
	}
	/**
	 * 隐藏角标
	 */
	public void hideBadgeView(){
		badgeView.hide();
	}
	/**
	 * 显示对话框
	 */
	@SuppressWarnings("deprecation")
	public void showDialogWindow() {
		// Opens the status filter at the top right with the current status preselected.
		final InflaterDialog dialog = new InflaterDialog(this,R.style.BaseDialog);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		window.setWindowAnimations(R.style.AnimDialog);
		dialog.setStatus(mStatus);
		dialog.show();
		dialog.setOnConfirmListener(new InflaterDialog.OnConfirmListener() {
			@Override
			public void onConfirm(String status) {
				// A new status clears the page cache and reloads the current entry from page 1.
				mStatus=status;
				maps.clear();
				pageIndex=1;
				isLoad=false;
				searchBeans.clear();
				mListView.setSelection(0);
				adapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.VISIBLE);
				if(currentItem==categoryNames.size()-1){
					new OnSearchGood().execute(String.valueOf(currentItem),keyWord);
				}else{
					new OnSearchGood().execute(String.valueOf(currentItem),"");
				}
				dialog.dismiss();
			}
		});
		WindowManager windowManager = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.y=DisplayUtil.dip2px(this, 50);
		// The dialog is the screen width minus 180 pixels wide and sits 50dp from the top.
		lp.width = display.getWidth() - 180;
		dialog.setTypeface(mTypeface);
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}
	
	/**
	 * Converts size from dp to pixels, loads the product image into a fresh view and animates it
	 * from the touch point toward the cart icon.
	 */
	public void startAnimation(int startX, int startY,String imageUrl,ImageLoader imageLoader,int size) {
		int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
		start_location[0] = startX;
		start_location[1] = startY;
		size = DisplayUtil.dip2px(this, size);
		View view=LayoutInflater.from(this).inflate(R.layout.layout_animation_imageview, null);
		ImageView imageView=(ImageView)view.findViewById(R.id.anim_imageview);
		imageLoader.displayImage(imageUrl,imageView);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(size,size));
		setAnim(view, start_location);
	}
	
	/**
	 * Each call adds its own full-screen transparent layer to the decor view; onAnimationEnd
	 * removes it.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view at the start point using left and top margins inside the layer.
	 */
	private View addViewToAnimLayout(final ViewGroup parent, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Every animation gets its own layer, so overlapping animations don't share one; the
	 * animLayout field only points to the latest.
	 */
	private void setAnim(final View v, int[] start_location) {
		animLayout = null;
		animLayout = createAnimLayout();
		animLayout.addView(v);
		final View view = addViewToAnimLayout(animLayout, v, start_location);
		int[] end_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
		mCartImg.getLocationOnScreen(end_location);

		// Horizontal distance from the start to the cart plus 30dp. Example: start 100px, cart
		// 600px, 30dp as 90px gives 590px.
		int endX = 0 - start_location[0] + end_location[0]+DisplayUtil.dip2px(this, 30);// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0,
				0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// X moves linearly while Y accelerates, so the image follows a curved path into the cart.
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationY.setFillAfter(true);
		
		ScaleAnimation scaleAnimation=new ScaleAnimation(1, 0.3f, 1, 0.3f);
		// false lets each child keep its own interpolator instead of sharing one.
		AnimationSet set=new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(scaleAnimation);
		
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		
		// The 600ms duration applies to all three child animations.
		set.setDuration(600);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes the whole temporary layer from the decor view, not just the image.
				v.setVisibility(View.GONE);
				((ViewGroup) getWindow().getDecorView()).removeView((View) v.getParent());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	}
	/**
	 * Loads one page of goods. params[0] is the side-bar index as text and params[1] is the
	 * keyword.
	 */
	private class OnSearchGood extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread and marks this task as the latest, so results from older tasks
			// are dropped.
			isLoading=true;
			mSearchTask=this;
		}
		@Override
		protected String doInBackground(String... params) {
			final String url="https://api.store.example/app.aspx?oper=get_company_product";
			// Runs off the UI thread and writes the shared fields that createRequestMerchentVO
			// reads.
			index=Integer.parseInt(params[0]);
			keyWord=params[1];
            // For the search entry categoryId is left unchanged, so a search keeps the category of
            // the last non-search load.
            if(index!=categoryNames.size()-1){
                categoryId=merchantGoodBeans.get(index).getGuid();
            }
            if(StringUtil.isEmpty(categoryId)){
                categoryId="";
            }
			Log.i("TAG",JsonUtils.toJson(createRequestMerchentVO()));
			HttpTools httpTools=new HttpTools(MerchantGoodActivity.this);
			// An empty result is treated as a network failure in onPostExecute.
			String result=httpTools.doPost(url, JsonUtils.toJson(createRequestMerchentVO()));
			return result;
		}
		@Override
		protected void onPostExecute(String s) {
			// Ignores results of tasks replaced or cancelled by a newer selection or by
			// changeTextColor.
			if(mSearchTask!=this){
				return;
			}
			Log.i("TAG",s);
			mProgressBar.setVisibility(View.GONE);
			mRefreshListView.onRefreshComplete();
			if(StringUtil.isEmpty(s)){
				ToastUtil.showCenterToast(MerchantGoodActivity.this, "网络异常");
				// Rolls back the page so the next scroll retries it. Example: failing on page 3
				// sets pageIndex to 2, and the next scroll asks for 3 again.
				if(pageIndex>1){
					pageIndex--;
				}
				isLoading=false;
			}else{
				ResponseCateGoodVO vo= JsonUtils.fromJson(s, ResponseCateGoodVO.class);
				List<CateGoodBean> beans=vo.getDt();
				if(beans!=null&&beans.size()>0){
					final String urlPrefix="https://cdn.store.example/";
					final String urlSuffix = "@100h_100w_1e_1c";
					for(int i = 0;i < beans.size();i++){
						CateGoodBean cateGoodBean = beans.get(i);
						// The image URL is built only when neither the folder nor the file name is
						// "-".
						if(!"-".equals(cateGoodBean.getMulu())&&!"-".equals(cateGoodBean.getFile_name())){
							cateGoodBean.setImageUrl(urlPrefix + cateGoodBean.getMulu() + "/" + cateGoodBean.getFile_name() + urlSuffix);
						}
					}
					// Only the first page is cached, under the index this task loaded.
					if(pageIndex==1){
						maps.put(index, JsonUtils.toJson(beans));
					}
					if(beans.size()>0){
						isLoad=true;
						// Rounds up to whole pages. Example: 28 gives (28+13)/14 = 2 pages.
						pageCount= (Integer.parseInt(beans.get(0).getZongJiLuShu())+pageSize-1)/pageSize;
					}
					searchBeans.addAll(vo.getDt());
					adapter.notifyDataSetChanged();
				}
				// An empty page leaves isLoad and pageCount unchanged but still frees the loading
				// flag.
				isLoading=false;
			}
		}
		
	}
}
