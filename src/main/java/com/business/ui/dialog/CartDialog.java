/*
 * Lets the user choose a sales unit and quantity for one product and add it to the cart on the
 * server. onCreate builds the views from the GoodBean, seeds mUnits with the base unit and the box
 * unit, then requests the product's unit list; the response rebuilds mUnits and the unit chips.
 * Choosing a chip or changing the quantity recomputes priceUnit, the total, and
 * mUnitName/mUnitNum, which AddCarTask later sends. On success the task updates the cart totals in
 * AppContext and reports the result and the image's screen position to OnCartChangeListener.
 */
package com.business.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.business.application.AppContext;
import com.business.bean.GoodBean;
import com.business.bean.UnitBean;
import com.business.ui.activity.OrderDetailActivity;
import com.business.util.DisplayUtil;
import com.business.util.HttpTools;
import com.business.util.JsonUtils;
import com.business.util.PromptUtils;
import com.business.util.StringUTF8Request;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.DialogNumEditView;
import com.business.view.FlowLayout;
import com.business.view.RoundAngleImageView;
import com.business.vo.ResponseAddCartVO;
import com.business.vo.ResponseUnitVO;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入购物车Dialog，选择单位和数量
 */
public class CartDialog extends Dialog implements View.OnClickListener {
    private RoundAngleImageView headImg;
    private TextView title;
    private TextView price;
    private ImageView closeImg;
    private TextView xiaoji;
    private FlowLayout flowLayout;
    private DialogNumEditView numEditView;
    private TextView totalPrice;
    private Button confirmBtn;
    /**
     * Product shown; its price is the price of one base unit, multiplied by a unit's count to
     * price that unit.
     */
    private GoodBean bean;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private TextView unitTitle;
    private TextView numTitle;
    /**
     * Index 0 is always the base unit with count "1" and the last entry is always the "箱" unit;
     * server units, if any, sit between them. Chip view ids equal these indices.
     */
    private List<UnitBean> mUnits;
    private Typeface typeface;
    /**
     * Price of one chosen unit as formatted text, set whenever a unit is applied by initChileViews
     * or refeshPrice and read by the quantity listener.
     */
    private String priceUnit;
    private AppContext mAppContext;
    /**
     * Index of the unit highlighted when chips are built; -1 selects the last unit. Chip clicks do
     * not change it, so a later rebuild highlights this index again.
     */
    private int mSelectedItem;
    /**
     * Name and count of the currently chosen unit; both go into the add-to-cart request.
     */
    private String mUnitName;
    private String mUnitNum;
    public OnCartChangeListener mListener;
    private RequestQueue mQueue;
    
    public CartDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CartDialog(Context context, int theme) {
        super(context, theme);
    }

    public CartDialog(Context context) {
        super(context);
    }

    /**
     * Constructor used by showFor; item is the initial unit index, -1 for the last unit.
     */
    public CartDialog(Context context, int theme, 
    		GoodBean bean, ImageLoader imageLoader, DisplayImageOptions options, int item) {
        super(context, theme);
        this.context = context;
        this.bean = bean;
        this.imageLoader = imageLoader;
        this.options = options;
        this.mSelectedItem = item;
    }

        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_cart_pop);
        // Typeface and the shared Volley queue come from the application object, so the app's
        // Application must be AppContext.
        mAppContext = (AppContext) getContext().getApplicationContext();
        typeface = mAppContext.getTypeface();
        mQueue = mAppContext.getRequestQueue();
        initView();
        // Runs after initView so mUnits exists when the response replaces its contents.
        getUnits();
    }

    private void initView() {
        headImg = (RoundAngleImageView) findViewById(R.id.dialog_car_img);
        title = (TextView) findViewById(R.id.dialog_car_name);
        price = (TextView) findViewById(R.id.dialog_car_price);
        closeImg = (ImageView) findViewById(R.id.dialog_car_close);
        xiaoji = (TextView) findViewById(R.id.dialog_car_xiaoji);
        flowLayout = (FlowLayout) findViewById(R.id.dialog_car_flowlayout);
        confirmBtn = (Button) findViewById(R.id.dialog_car_confirm);
        numEditView = (DialogNumEditView) findViewById(R.id.dialog_car_numedit);
        totalPrice = (TextView) findViewById(R.id.dialog_car_totalprice);
        unitTitle = (TextView) findViewById(R.id.dialog_car_unit_title);
        numTitle = (TextView) findViewById(R.id.dialog_car_num_title);
        
        title.setTypeface(typeface);
        price.setTypeface(typeface);
        totalPrice.setTypeface(typeface);
        confirmBtn.setTypeface(typeface);
        xiaoji.setTypeface(typeface);
        unitTitle.setTypeface(typeface);
        numTitle.setTypeface(typeface);
        numEditView.setTypeface(typeface);
        
        closeImg.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        
        title.setText(bean.getName());
        price.setText(StringUtil.save2Point(bean.getPrice()));
        // Until a unit is applied, both labels show the bean price for one base unit.
        totalPrice.setText(StringUtil.save2Point(bean.getPrice()));
        imageLoader.displayImage(bean.getImageUrl(), headImg, options);
        numEditView.setClickListener(new DialogNumEditView.OnEditClickListener() {
        	@Override
        	public void onValueChange(String value) {
        		// Total = priceUnit × quantity; e.g. priceUnit "30.00" and value "3" give 90.0
        		// before formatting.
        		int num = Integer.valueOf(value);
        		double total = Double.parseDouble(priceUnit) * num;
        		totalPrice.setText(StringUtil.save2Point(total + ""));
        	}
        });
        
        // Default units, used until the server answers, or for good if the request fails.
        mUnits = new ArrayList<UnitBean>();
        mUnits.add(new UnitBean(bean.getDanwei(), "1"));
        mUnits.add(new UnitBean("箱", StringUtil.inflaterZeroNumer(bean.getXiangliang())));
        
        // Chips are built now except when hosted by OrderDetailActivity; the server response calls
        // initChileViews in every case.
        if (!(getContext() instanceof OrderDetailActivity)) {
            initChileViews();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.dialog_car_close:
            dismiss();
            break;
        case R.id.dialog_car_confirm:
            // Sends whatever unit and quantity are current; each tap starts a new task.
            new AddCarTask().execute();
            break;
        }
    }


    private void initChileViews() {
    	// Clearing first lets this run more than once, since getUnits calls it again after the
    	// initial build.
    	flowLayout.removeAllViews();
    	
        ViewGroup.MarginLayoutParams  lp = new ViewGroup.MarginLayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, 
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        
        for (int i = 0; i < mUnits.size(); i++) {
        	TextView view = new TextView(getContext());
        	view.setTypeface(typeface);
        	// The id equals the list index, which the click handler relies on to find the chosen
        	// unit.
        	view.setId(i);
        	if (i == 0) {
        		view.setText(mUnits.get(0).getDanwei());
        	} else {
        		// Every unit after the base one shows its count in base units in parentheses after
        		// its name, with cutPoint applied to the count.
        		view.setText(mUnits.get(i).getDanwei() + "(" 
        				+ StringUtil.cutPoint(mUnits.get(i).getShuliang()) + mUnits.get(0).getDanwei() + ")");
        	}
        	view.setTextColor(Color.BLACK);
        	view.setPadding(DisplayUtil.dip2px(context, 12), DisplayUtil.dip2px(context, 4),
        			DisplayUtil.dip2px(context, 12), DisplayUtil.dip2px(context, 4));
        	// Highlight the requested index, or the last unit when the index is -1; all others get
        	// the unselected colour.
        	if (i == mSelectedItem) {
        		view.setBackgroundColor(getContext().getResources().getColor(
        				R.color.unit_selected));
        		view.setTextColor(Color.WHITE);
        	} else if (mSelectedItem == -1 
        			&& (i == mUnits.size() - 1)) {
        		view.setBackgroundColor(getContext().getResources().getColor(
        				R.color.unit_selected));
        		view.setTextColor(Color.WHITE);
        	} else {
        		view.setBackgroundColor(getContext().getResources().getColor(
    				R.color.cart_unit_unselected));
        	}
        	
        	view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Every chip is reset, then the clicked one is highlighted; clickItem is the
					// chip whose id matches, which here equals its position.
					int clickItem = 0;
					int count = flowLayout.getChildCount();
					for (int i = 0; i < count; i++) {
			        	((TextView) flowLayout.getChildAt(i)).setTextColor(Color.BLACK);
			        	flowLayout.getChildAt(i).setBackgroundColor(getContext().getResources().getColor(
	            				R.color.cart_unit_unselected));
			        	if (flowLayout.getChildAt(i).getId() == view.getId()) {
			        		clickItem = i;
			        	}
					}
					
					view.setBackgroundColor(getContext().getResources().getColor(
            				R.color.unit_selected));
					((TextView)view).setTextColor(Color.WHITE);
					refeshPrice(clickItem);
				}
			});
        	
        	flowLayout.addView(view, lp);
        }
        
        // Apply the initial unit: the last one for -1 or an index past the end, otherwise
        // mSelectedItem. Each branch sets priceUnit, the total and mUnitName/mUnitNum the same way
        // refeshPrice does.
        if (mSelectedItem == -1) {
        	priceUnit = StringUtil.save2Point(calculateUnitPirce(bean.getPrice(), 
    				mUnits.get(mUnits.size() - 1).getShuliang()));
        	price.setText(priceUnit);
        	
        	// Quantity comes from the edit view as text; it must parse as a number or parseDouble
        	// throws.
        	String n = numEditView.getNum();
        	String total = String.valueOf(Double.parseDouble(priceUnit) * Double.parseDouble(n));
        	totalPrice.setText(StringUtil.save2Point(total));
        	
        	mUnitName = mUnits.get(mUnits.size() - 1).getDanwei();
        	mUnitNum = mUnits.get(mUnits.size() - 1).getShuliang();
        } else if (mSelectedItem > mUnits.size() - 1) {
        	priceUnit = StringUtil.save2Point(calculateUnitPirce(bean.getPrice(), 
    				mUnits.get(mUnits.size() - 1).getShuliang()));
        	price.setText(priceUnit);
        	
        	String n = numEditView.getNum();
        	String total = String.valueOf(Double.parseDouble(priceUnit) * Double.parseDouble(n));
        	totalPrice.setText(StringUtil.save2Point(total));
        	mUnitName = mUnits.get(mUnits.size() - 1).getDanwei();
        	mUnitNum = mUnits.get(mUnits.size() - 1).getShuliang();
        } else {
        	priceUnit = StringUtil.save2Point(calculateUnitPirce(bean.getPrice(), 
            		mUnits.get(mSelectedItem).getShuliang()));
        	price.setText(priceUnit);
        	
        	String n = numEditView.getNum();
        	String total = String.valueOf(Double.parseDouble(priceUnit) * Double.parseDouble(n));
        	totalPrice.setText(StringUtil.save2Point(total));
        	mUnitName = mUnits.get(mSelectedItem).getDanwei();
        	mUnitNum = mUnits.get(mSelectedItem).getShuliang();
        }
    }
    
    /**
     * Unit price = bean price × unit count; e.g. price "2.5" with count "12" gives "30.0" before
     * save2Point, and the total then multiplies that by the current quantity.
     */
    private void refeshPrice(int index) {
    	priceUnit = StringUtil.save2Point(calculateUnitPirce(bean.getPrice(), 
				mUnits.get(index).getShuliang()));
    	price.setText(priceUnit);
    	
    	String n = numEditView.getNum();
    	String total = String.valueOf(Double.parseDouble(priceUnit) * Double.parseDouble(n));
    	totalPrice.setText(StringUtil.save2Point(total));
    	
    	mUnitName = mUnits.get(index).getDanwei();
    	mUnitNum = mUnits.get(index).getShuliang();
    }
    
    /**
     * Both strings must parse as doubles; a null or non-numeric value throws. The product is
     * returned unformatted.
     */
    private String calculateUnitPirce(String price, String num) {
    	double p = Double.parseDouble(price);
    	double n = Double.parseDouble(num);
    	double total = p * n;
    	
    	return String.valueOf(total);
    }
    
    private class AddCarTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Shows a centred progress dialog; onPostExecute closes it in every branch.
            PromptUtils.showCenterProgressDialog(getContext());
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The product id is taken from AppContext, not from bean; quantity, unit count and
            // unit name are the values current when the task runs.
            String url = "http://wholesale.example/app.aspx?oper=chg_gouwuche"
                    + "&guid_product=" + mAppContext.getProductId()
                    + "&guid_user=" + mAppContext.getUserGuid()
                    + "&number=" + numEditView.getNum()
                    + "&zheheshuliang=" + mUnitNum
                    + "&danweimingcheng=" + mUnitName;
            HttpTools httpTools = new HttpTools(getContext());
            // An empty result is treated as a network failure in onPostExecute.
            String result = httpTools.doGet(url);
            Log.i("TAG", url);
            
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("TAG", result);
            PromptUtils.closeCustomDialog();
            if (!StringUtil.isEmpty(result)) {
                ResponseAddCartVO responseVO = JsonUtils.fromJson(result,
                        ResponseAddCartVO.class);
                if (responseVO.isOk()) {
                    // The image's screen position is read before dismiss() so the listener gets
                    // coordinates from a view still on screen.
                    int[] location = new int[2]; 
                    headImg.getLocationOnScreen(location);//获取控件在屏幕中的位置 
                    
                    dismiss();
                    // Cart count and total are stored in AppContext; all_money is formatted both
                    // there and in the object passed on.
                    mAppContext.setCartSize(responseVO.getAll_number());
                    mAppContext.setCartPrice(StringUtil.save2Point(responseVO.getAll_money()));
                    responseVO.setAll_money(StringUtil.save2Point(responseVO.getAll_money()));
                    if (mListener != null) {
                    	mListener.onChange(responseVO, location[0], location[1]);
                    }
                } else {
                    // Server-side failure: show its message and keep the dialog open so the user
                    // can retry.
                    ToastUtil.showCenterToast(getContext(), responseVO.getMsg());
                }
            } else {
                ToastUtil.showCenterToast(getContext(), "网络异常");
            }
        }
    }
    
    /**
     * Asynchronous Volley request for this product's extra units; the listener runs on the main
     * thread, so it can rebuild views directly.
     */
    private void getUnits() {
        StringUTF8Request stringRequest = new StringUTF8Request("http://wholesale.example/app.aspx?oper=Get_ProductDanwei&guid_product="
                + bean.getGuid_product() + "&guid_user=" + mAppContext.getUserGuid(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                    	Log.i("TAG", s);
                    	
                        ResponseUnitVO responseUnitVO = JsonUtils.fromJson(s, ResponseUnitVO.class);
                        // The list is rebuilt rather than appended to, keeping the base unit first
                        // and the box unit last with server units between them.
                        mUnits.clear();
                        mUnits.add(new UnitBean(bean.getDanwei(), "1"));
                        if (responseUnitVO.getDt_danwei().size() > 0) {
                        	mUnits.addAll(responseUnitVO.getDt_danwei());
                        }
                        mUnits.add(new UnitBean("箱", StringUtil.inflaterZeroNumer(bean.getXiangliang())));
                        initChileViews();
                    }
                   }, new Response.ErrorListener() {

                       @Override
                       public void onErrorResponse(VolleyError error) {
                           // On failure the dialog keeps the two default units already in mUnits.
                           Log.e("TAG", error.getMessage(), error);
                       }
                   });
        mQueue.add(stringRequest);
    }
    
    /**
     * 居中弹出加入购物车对话框，宽度为屏幕宽减去60dp
     */
    public static void showFor(Context context, GoodBean bean, ImageLoader imageLoader,
    		DisplayImageOptions options, OnCartChangeListener listener) {
        // Passing -1 makes the last unit, "箱", the initial choice.
        CartDialog dialog = new CartDialog(context, R.style.BaseDialog, bean, imageLoader, options, -1);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setListener(listener);
        dialog.show();
        // Width is set after show() and replaces the MATCH_PARENT width; e.g. on a 1080 px screen
        // where 60dp is 180 px, the dialog is 900 px wide.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(context, 60);
        dialog.getWindow().setAttributes(p);
    }

    public void setListener(OnCartChangeListener listener) {
    	mListener = listener;
    }
    
    /**
     * x and y are the product image's on-screen position, taken just before the dialog closed.
     */
    public interface OnCartChangeListener {
    	void onChange(ResponseAddCartVO responseVO, int x, int y);
    }
}
