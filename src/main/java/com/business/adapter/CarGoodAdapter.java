/*
 * Supplies the list rows for one company's cart goods, binding each CarBean to a row with name,
 * unit, price, quantity editor, selection toggle and delete button. Quantity changes from the
 * editor or the number dialog set mCurrentBean and run AddCarTask, which sends the new number by
 * HTTP GET and on success copies the server's cart totals into AppContext. For increases it also
 * starts a fly animation from the screen position recorded for that row. Deletion goes through
 * DeleteDialog and then a Volley request that removes the bean, drops the company from the parent
 * adapter once it is empty, and adjusts the cart count and total. Selection changes are reported
 * to the parent CarCompanyAdapter, and isEnd gates whether pre-draw listeners may record row
 * positions.
 */
package com.business.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.business.application.AppContext;
import com.business.bean.CarBean;
import com.business.ui.activity.CartActivity;
import com.business.ui.activity.HomeActivity;
import com.business.ui.dialog.DeleteDialog;
import com.business.ui.dialog.UpdateNumDialog;
import com.business.util.DisplayUtil;
import com.business.util.HttpTools;
import com.business.util.JsonUtils;
import com.business.util.PromptUtils;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.NumEditView;
import com.business.view.RadioImageView;
import com.business.vo.ResponseAddCartVO;
import com.business.vo.ResponseVO;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarGoodAdapter extends BaseAdapter {

	private List<CarBean> mCarBeans;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * mRadioImgs is filled only when a row is first inflated, keyed by the position that created
	 * it; views maps each position to the last view returned for it.
	 */
	private Map<Integer, View> mRadioImgs = new HashMap<Integer, View>();
	private Map<Integer, View> views = new HashMap<Integer, View>();
	private AppContext mAppContext;
	private Typeface typeface;
	private ImageLoader imageLoader;
	private RequestQueue mQueue;
	private DisplayImageOptions options;
	/**
	 * Parent adapter of the company list; mPosition is this company's index in it and is passed to
	 * setAllChecked and removeItem.
	 */
	private CarCompanyAdapter mAdapter;
	private int mPosition;
	/**
	 * Shared between the last quantity change or number dialog and the next AddCarTask, which
	 * copies it when constructed.
	 */
	private CarBean mCurrentBean;
	private int mCurrentPosition;//记录正在操作的条目的位置
	/**
	 * Row position mapped to the on-screen x and y of its goods image, written in onPreDraw and
	 * read when the add animation starts.
	 */
	private SparseArray<int[]> locationArray;
	private boolean isEnd = true;//记录当前的集合是否遍历完成
	private int changeFlag = 0;//判断是点击减号还是加号，0为减号，1为加号
	
	public CarGoodAdapter(Context context, List<CarBean> carBeans,CarCompanyAdapter adapter,int position) {
		this.context = context;
		this.mCarBeans = carBeans;
		this.mAdapter = adapter;
		this.mPosition = position;
		locationArray = new SparseArray<int[]>();
		
		mAppContext = (AppContext) context.getApplicationContext();
		typeface = mAppContext.getTypeface();
		imageLoader = ImageLoader.getInstance();
		mQueue = mAppContext.getRequestQueue();
		// A light gray placeholder shows while loading, for an empty URI and on failure; images
		// are cached in memory and on disk as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.light_gray)
		.showImageForEmptyUri(R.color.light_gray)
		.showImageOnFail(R.color.light_gray)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
	}

	public int getCount() {
		return mCarBeans.size();
	}

	public Object getItem(int position) {
		return mCarBeans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 当每一次数据发生变化时都会走这里，这里头的监听器没有移除
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Listeners below are set again on every bind, so a recycled row's closures always refer
		// to the current position and bean.
		final CarBean bean = mCarBeans.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.cart_goodlist_item, null);
			holder.goodname = (TextView) convertView.findViewById(R.id.car_goodname);
			holder.goodprice = (TextView) convertView.findViewById(R.id.car_goodprice);
			holder.goodImg = (ImageView) convertView.findViewById(R.id.car_goodimg);
			holder.goodRadioImg = (RadioImageView) convertView.findViewById(R.id.car_good_radioimg);
			holder.numEditView = (NumEditView) convertView.findViewById(R.id.car_numedit);
			holder.deleteImg = (ImageView) convertView.findViewById(R.id.car_gooddelete);
			holder.goodunit = (TextView) convertView.findViewById(R.id.car_goodunit);
			holder.radioLayout = (LinearLayout) convertView.findViewById(R.id.car_good_radiolayout);
			
			holder.goodname.setTypeface(typeface);
			holder.goodprice.setTypeface(typeface);
			holder.goodunit.setTypeface(typeface);
			mRadioImgs.put(position, holder.goodRadioImg);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.goodname.setText(bean.getProduct_name());
		// When the sale unit differs from the base unit, the conversion count is shown as an int,
		// e.g. zheheshuliang "12.0" with units 箱 and 个 gives "单位 : 箱(12个)".
		if(bean.getDanweimingcheng().equals(bean.getJibendanwei())){
			holder.goodunit.setText("单位 : " + bean.getDanweimingcheng());
		}else{
			holder.goodunit.setText("单位 : " + bean.getDanweimingcheng() + "("+ (int)Double.parseDouble(bean.getZheheshuliang())+bean.getJibendanwei()+")");
		}
		
		//金额只取两位小数
		holder.goodprice.setText(StringUtil.save2Point(bean.getPrice()));
		holder.goodRadioImg.setChecked(bean.isSelected());
		holder.numEditView.setNum(StringUtil.cutPoint(bean.getNumber()));
		holder.numEditView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		if(StringUtil.isEmpty(bean.getUrl())){
			holder.goodImg.setVisibility(View.GONE);
		}else{
			holder.goodImg.setVisibility(View.VISIBLE);
			imageLoader.displayImage(bean.getUrl(), holder.goodImg,options);
		}
		
		//删除的动作
		holder.deleteImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDialogWindow(bean);
			}
		});
		//测量当前的条目的位置，仿物流动画
		final ImageView tempImg = holder.goodImg;
		ViewTreeObserver observer = tempImg.getViewTreeObserver();
		// While isEnd is true, the listener records the image location once and removes itself;
		// while false, it stays registered and returns true so drawing continues and it retries on
		// a later frame.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				//当没有执行完这些代码的时候就不要执行下面的代码了
				if(isEnd){
					int[] location = new int[2];
					tempImg.getLocationOnScreen(location);
					Log.i("TAG", position+"---------------"+location[0]+"---------------"+location[1]);
					locationArray.put(position, location);
					tempImg.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				return true;
			}
		});
		holder.numEditView.setClickListener(new NumEditView.OnEditClickListener() {

			@Override
			public void onValueChange(String value,int flag) {
				// Stops new row locations from being recorded while this change is in progress.
				isEnd = false;
				mCurrentBean = bean;
				mCurrentPosition = position;
				bean.setNumber(value);
				changeFlag = flag;
				// Notifies the parent adapter rather than this one, so the company list redraws
				// with the new number before the server answers.
				mAdapter.notifyDataSetChanged();
				// Constructed after mCurrentBean is set, so the task's field initializer captures
				// this bean.
				new AddCarTask().execute(value);
			}
		});
		holder.numEditView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i("TAG", position+"===");
			}
		});
		holder.numEditView.setNumClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showNumUpdateDialog(bean);
			}
		});
		final RadioImageView imageView = holder.goodRadioImg;
		holder.radioLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Flips the current state of the radio image.
				boolean checked = imageView.getChecked();
				checked = checked?false:true;
				imageView.setChecked(checked);
				Log.i("TAG", "position=="+position);
				bean.setSelected(checked);
				// Recomputes the company's all-checked state before the parent redraws.
				refeshAllChecked();
				mAdapter.notifyDataSetChanged();
			}
		});
		views.put(position, convertView);
		return convertView;
	}

	/**
	* 刷新左侧店铺的选中状态：当这家店铺下的全部货物都被选中的时候将这家店铺设置全选
	*/
	private void refeshAllChecked(){
		// The loop does not stop early; any unselected item makes the result false, and an empty
		// list leaves it true.
		int size = mCarBeans.size();
		boolean isAllChecked = true;
		for(int i=0;i<size;i++){
			if(!mCarBeans.get(i).isSelected()){
				isAllChecked = false;
			}
		}
		mAdapter.setAllChecked(isAllChecked,mPosition);
	}
	/**
	 * 通过网络为imageview 加载图片
	 * 
	 * @param imageView
	 * @param url
	 */
	private void setImage(final ImageView imageView, String url) {
		// Retrieves an image specified by the URL, displays it in the UI.
		ImageRequest imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						imageView.setImageBitmap(response);
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						imageView.setImageResource(R.drawable.pic_screen);
					}
				});
		mQueue.add(imageRequest);
	}

	private class ViewHolder {
		TextView goodname; // 货物的名字
		TextView goodprice; // 货物的价格
		ImageView goodImg; // 货物的缩略图
		RadioImageView goodRadioImg;// 选中标识
		NumEditView numEditView;// 添加减少
		ImageView deleteImg;// 删除
		TextView goodunit;//单位层装数
		LinearLayout radioLayout;//选中状态的点击区域
	}
	
	/**
	 * Applies one state to every item and redraws only this adapter, without calling
	 * refeshAllChecked.
	 */
	public void setChecked(boolean checked){
		Log.i("TAG", "checked="+checked);
		int size = mCarBeans.size();
		for(int i=0;i<size;i++){
			mCarBeans.get(i).setSelected(checked);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * The dialog is shown before its typeface and width are set; its width becomes the display
	 * width minus 100 dp converted by DisplayUtil.
	 */
	public void showDialogWindow(final CarBean bean) {
		final DeleteDialog dialog = new DeleteDialog(context, R.style.BaseDialog);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialog.setListener(new DeleteDialog.OnDeleteListener() {

			@Override
			public void onDelete() {
				OnDeleteTask(dialog,bean);
			}
		});
		dialog.show();
		dialog.setTypeface(typeface);
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth() - DisplayUtil.dip2px(context, 100); // 设置宽度
		dialog.getWindow().setAttributes(lp);

	}
	
	/**
	* 删除一个商品的实现
	*/
	public void OnDeleteTask(final DeleteDialog dialog, final CarBean bean) {
		PromptUtils.showCenterProgressDialog(context);
		StringRequest gsonRequest = new StringRequest(
				"http://api.wholesale.example/app.aspx?oper=del_gouwuche&guid_gouwuche="+bean.getGuid(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", response);
						PromptUtils.closeCustomDialog();
						ResponseVO responseVO = JsonUtils.fromJson(
								response, ResponseVO.class);
						if (responseVO.getOk()) {
							//删除该条目
							mCarBeans.remove(bean);
							//判断删除过后此公司下是否还有商品，若无将公司也删掉 
							if(mCarBeans.size() == 0){
								mAdapter.removeItem(mPosition);
							}
							//购物车的数量-1
							Integer count = Integer.parseInt(mAppContext.getCartSize());
							mAppContext.setCartSize(String.valueOf(count-1));
							//修改总金额
							String totalPrice = mAppContext.getCartPrice();
							if(!StringUtil.isEmpty(totalPrice)){
								double allprice = Double.parseDouble(totalPrice);
								// Example: total "100.00", price "12.5" and number "2" give 100 −
								// 25 = 75.0, which is stored through save2Point.
								double price = Double.parseDouble(bean.getPrice())*Double.parseDouble(bean.getNumber());
								double mm = allprice-price;
								mAppContext.setCartPrice(StringUtil.save2Point(String.valueOf(mm)));
							}
							mAdapter.notifyDataSetChanged();
							dialog.dismiss();
						} else {
							Toast.makeText(context, responseVO.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						PromptUtils.closeCustomDialog();
					}
				});

		// 10-second timeout, one retry, backoff multiplier 1.0.
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		mQueue.add(gsonRequest);
	}
	
	/**
	 * Sets mCurrentBean so the AddCarTask started on confirm sends this bean's fields.
	 */
	private void showNumUpdateDialog(CarBean bean){
		mCurrentBean = bean;
		final UpdateNumDialog dialog = new UpdateNumDialog(context, R.style.BaseDialog);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialog.setListener(new UpdateNumDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm(String num) {
				mCurrentBean.setNumber(num);
				mAdapter.notifyDataSetChanged();
				dialog.dismiss();
				new AddCarTask().execute(num);
			}
		});
		dialog.show();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Here the width is the display width minus 140 raw pixels, not dp.
		lp.width = display.getWidth() - 140; // 设置宽度
		// The current number, with its decimal part removed by cutPoint, is put into the dialog
		// after it is shown.
		dialog.setNum(StringUtil.cutPoint(bean.getNumber()));
		dialog.getWindow().setAttributes(lp);
 
	}
	
	
	/**
	 * 修改购物车的任务
	 */
	private class AddCarTask extends AsyncTask<String, Void, String> {

		/**
		 * Captured when the task is created, so a later change to mCurrentBean does not alter this
		 * request's URL; onPostExecute still reads mCurrentBean and mCurrentPosition at completion
		 * time.
		 */
		private final CarBean mBean = mCurrentBean;//本次修改的商品

		@Override
		protected void onPreExecute() {
			PromptUtils.showCenterProgressDialog(context);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// The new number comes from params[0]; product, user, conversion count and unit name
			// come from the captured bean and AppContext.
			String url = "http://api.wholesale.example/app.aspx?oper=chg_gouwuche&guid_product="+mBean.getGuid_product()+"&guid_user="+mAppContext.getUserGuid()+"&number="+params[0]+"&zheheshuliang="+mBean.getZheheshuliang()+"&danweimingcheng="+mBean.getDanweimingcheng();
			HttpTools httpTools = new HttpTools(context);
			String result = httpTools.doGet(url);
			Log.i("TAG", url);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i("TAG", result);
			PromptUtils.closeCustomDialog();
			// An empty result is reported as a network error, and the stored totals are left
			// unchanged.
			if(StringUtil.isEmpty(result)){
				ToastUtil.showCenterToast(context, "网络异常");
			}else{
				ResponseAddCartVO responseVO = JsonUtils.fromJson(result,
						ResponseAddCartVO.class);
				if(responseVO.isOk()){
					ToastUtil.showCenterToast(context, "修改成功");
					// Cart count and total are replaced by the server's values rather than
					// adjusted locally.
					mAppContext.setCartSize(responseVO.getAll_number());
					mAppContext.setCartPrice(responseVO.getAll_money());
					//如果这次是点击的增加按钮，要执行购物车动画
					if(changeFlag == 1){//如果是初始化的时候不让这个动画执行
						if(context instanceof HomeActivity){
							int[] location = locationArray.get(mCurrentPosition);
							((HomeActivity)context).startAnimation(location[0] , location[1],  mCurrentBean.getUrl(),imageLoader,65);
						}else if(context instanceof CartActivity){
							int[] location = locationArray.get(mCurrentPosition);
							((CartActivity)context).startAnimation(location[0] , location[1],  mCurrentBean.getUrl(),imageLoader,65);
						}
					}		
				}else{
					ToastUtil.showCenterToast(context, responseVO.getMsg());
				}
			}			
		}		
	}
	
	/**
	* 设置一个标志，标记当前的集合是否已经遍历完成
	*/
	public void setEndFlag(boolean flag){
		// Called from outside to allow or block location recording in the pre-draw listeners.
		isEnd = flag;
		Log.i("TAG", "--------------------------" + isEnd);
	}
}
