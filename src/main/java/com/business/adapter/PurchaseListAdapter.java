/*
 * Backs a list of product rows built from SearchBean entries. Each row shows an image or, when the
 * image URL is empty, a compact price layout, along with the price per box, sales and comment
 * counts. Taps are wired to three actions: opening the detail screen, opening a CartDialog, or
 * opening a DeleteDialog. The constructor flag decides what a confirmed delete sends, either a
 * purchase-list removal or a favorite request. On a successful reply the bean is removed from the
 * caller's own list, AppContext is marked changed, and OnEmptyListener fires once the list runs
 * out. Requests go through the application's shared Volley queue.
 */
package com.business.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.volley.toolbox.StringRequest;
import com.business.application.AppContext;
import com.business.bean.GoodBean;
import com.business.bean.SearchBean;
import com.business.ui.activity.CollectionActivity;
import com.business.ui.activity.GoodDetailActivity;
import com.business.ui.activity.PurchaseActivity;
import com.business.ui.dialog.CartDialog;
import com.business.ui.dialog.DeleteDialog;
import com.business.util.DisplayUtil;
import com.business.util.IntentUtil;
import com.business.util.JsonUtils;
import com.business.util.PromptUtils;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.RoundAngleImageView;
import com.business.vo.ResponseAddCartVO;
import com.business.vo.ResponseVO;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PurchaseListAdapter extends BaseAdapter {
    
    private Context context;
    private AppContext appContext;
    
    /**
     * Holds the caller's list reference itself, so a successful delete or favorite reply removes
     * the entry from the caller's list too.
     */
    private List<SearchBean> goods;
    /**
     * Reassigned every time getView inflates a new row, so it is only meaningful after the first
     * row has been created.
     */
    private LayoutInflater inflater;
    
    /**
     * Shared queue from AppContext, used by both OnDeleteTask and onCollection.
     */
    private RequestQueue mQueue;
    
    private Typeface typeface;
    private ImageLoader imageLoader;
    /**
     * Shows a light gray placeholder while loading, for an empty URL and on failure, caches in
     * memory and on disk, and decodes as RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    private DisplayImageOptions options;
    
    /**
     * A value of 1 makes a confirmed delete call OnDeleteTask; any other value makes it call
     * onCollection.
     */
    private int flag;
    /**
     * May stay null, in which case emptying the list only refreshes the view.
     */
    private OnEmptyListener listener;
    
    public interface OnEmptyListener{
        void onEmpty();
    }
    
    /**
     * 构造器
     */
    public PurchaseListAdapter(Context context, List<SearchBean> goods, int flag) {
        super();
        this.context = context;
        this.flag = flag;
        // The cast requires the application object to be an AppContext, otherwise the constructor
        // throws ClassCastException.
        appContext = (AppContext) context.getApplicationContext();
        mQueue = appContext.getRequestQueue();
        this.goods = goods;
        typeface = ((AppContext)context.getApplicationContext()).getTypeface();
        
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.color.light_gray)
            .showImageForEmptyUri(R.color.light_gray).showImageOnFail(R.color.light_gray)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
        
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a removal and do not identify a
        // product.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder = null;
        final SearchBean bean = goods.get(position);
        
        // A row is inflated only when there is no recycled view; its ViewHolder travels in the
        // view tag, so later calls skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listview_purchase_item, null);
            
            viewHolder.img = (RoundAngleImageView) convertView.findViewById(R.id.purchase_item_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.purchase_item_name);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.purchase_item_distance);
            viewHolder.rule = (TextView) convertView.findViewById(R.id.purchase_item_rule);
            viewHolder.price = (TextView) convertView.findViewById(R.id.purchase_item_price);
            viewHolder.priceLayout = (LinearLayout) convertView.findViewById(R.id.purchase_item_price_layout);
            viewHolder.price1 = (TextView) convertView.findViewById(R.id.purchase_item_price1);
            viewHolder.price1Tv = (TextView) convertView.findViewById(R.id.purchase_item_price1_tv);
            viewHolder.company = (TextView) convertView.findViewById(R.id.purchase_item_company);
            viewHolder.sale = (TextView) convertView.findViewById(R.id.purchase_item_sale);
            viewHolder.comment = (TextView) convertView.findViewById(R.id.purchase_item_comment);
            viewHolder.cart = (ImageView) convertView.findViewById(R.id.purchase_item_cart);
            viewHolder.deleteImg = (ImageView) convertView.findViewById(R.id.purchase_item_deleteimg);
            
            // The typeface is set only on creation because recycled rows keep it; price1Tv is the
            // one text field left at the layout's own font.
            viewHolder.name.setTypeface(typeface);
            viewHolder.distance.setTypeface(typeface);
            viewHolder.rule.setTypeface(typeface);
            viewHolder.price.setTypeface(typeface);
            viewHolder.price1.setTypeface(typeface);
            viewHolder.company.setTypeface(typeface);
            viewHolder.sale.setTypeface(typeface);
            viewHolder.comment.setTypeface(typeface);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Both branches set every one of the four visibilities, because a recycled row may still
        // carry the other layout's state.
        if(StringUtil.isEmpty(bean.getImageUrl())) {
            viewHolder.img.setVisibility(View.GONE);
            viewHolder.priceLayout.setVisibility(View.GONE);
            viewHolder.price1.setVisibility(View.VISIBLE);
            viewHolder.price1Tv.setVisibility(View.VISIBLE);
        } else {
            imageLoader.displayImage(bean.getImageUrl(), viewHolder.img, options);
            viewHolder.img.setVisibility(View.VISIBLE);
            viewHolder.price1.setVisibility(View.GONE);
            viewHolder.price1Tv.setVisibility(View.GONE);
            viewHolder.priceLayout.setVisibility(View.VISIBLE);
        }
        
        viewHolder.name.setText(bean.getName());
        viewHolder.distance.setText(bean.getJuli());
        // Builds text such as 箱(<count><unit>) from the box quantity after StringUtil.cutPoint and
        // the unit string.
        viewHolder.rule.setText("箱("+StringUtil.cutPoint(bean.getXiangliang())+bean.getDanwei()+")");
        // Price and price1 get the same value, and whichever layout is visible shows it.
        viewHolder.price.setText(calculatePrice(bean));
        viewHolder.price1.setText(calculatePrice(bean));
        viewHolder.company.setText(bean.getCompany());
        viewHolder.sale.setText(bean.getXiaoliang()+"人");
        viewHolder.comment.setText("评论"+bean.getPinglun()+"条");
        
        // Listeners are replaced on every bind so they capture the bean of the current position
        // rather than the row's earlier occupant.
        viewHolder.cart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores the product id in AppContext before the dialog opens, the same way the
                // row click does before the detail screen.
                appContext.setProductId(bean.getGuid_product());
                showDialogWindow(cartbean2GoodBean(bean));
            }
        });
        
        viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialogWindow(bean);
            }
        });
        
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                appContext.setProductId(bean.getGuid_product());
                IntentUtil.forwardIntent(context, GoodDetailActivity.class);
            }
        });
        
        return convertView;
    }
    
    /**
     * Multiplies the unit price by the box quantity. For example, 2.5 × 12 gives 30.0, and the
     * string "30.0" goes to StringUtil.save2Point. A non-numeric string throws
     * NumberFormatException and a null throws NullPointerException, failing the whole bind.
     */
    private String calculatePrice(SearchBean bean) {
        return StringUtil.save2Point(String.valueOf(Double.parseDouble(bean.getPrice()) * Double.parseDouble(bean.getXiangliang())));
    }

    /**
     * Copies only the six fields the cart dialog is given; any other GoodBean field keeps its
     * default.
     */
    private GoodBean cartbean2GoodBean(SearchBean bean){
        GoodBean goodBean = new GoodBean();
        
        goodBean.setGuid_product(bean.getGuid_product());
        goodBean.setName(bean.getName());
        goodBean.setPrice(bean.getPrice()); 
        goodBean.setXiangliang(bean.getXiangliang());
        goodBean.setImageUrl(bean.getImageUrl());
        goodBean.setDanwei(bean.getDanwei());
        
        return goodBean;
    }
    
    /**
     * The callback updates the badge, the total price and the fly-in animation only when the
     * context is a PurchaseActivity or a CollectionActivity; for any other host it does nothing.
     */
    public void showDialogWindow(final GoodBean bean) {
        CartDialog dialog = new CartDialog(context, R.style.BaseDialog,
                bean, imageLoader, options, -1);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setListener(new CartDialog.OnCartChangeListener(){

            @Override
            public void onChange(ResponseAddCartVO vo, int left, int top) {
                if(context instanceof PurchaseActivity) {
                    ((PurchaseActivity)context).showBadgeView(vo.getAll_number());
                    ((PurchaseActivity)context).refeshTotalPrice(vo.getAll_money());
                    ((PurchaseActivity)context).startAnimation(left, top, bean.getImageUrl(), imageLoader, 40);
                }
                else if(context instanceof CollectionActivity) {
                    ((CollectionActivity)context).showBadgeView(vo.getAll_number());
                    ((CollectionActivity)context).refeshTotalPrice(vo.getAll_money());
                    ((CollectionActivity)context).startAnimation(left, top, bean.getImageUrl(), imageLoader, 40);
                }
            }
            
        });
        // The width is overridden after show. It is the screen width minus 60dp, so on a 1080 px
        // screen where dip2px returns 180 the dialog is 900 px wide.
        dialog.show();
        
        // 设置dialog的宽
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth()-DisplayUtil.dip2px(context, 60)); // 宽度为屏幕宽减去60dp
        dialog.getWindow().setAttributes(p);       // 设置生效
        
    }
    
    /**
     * Opens the confirmation dialog; the request that follows confirmation depends on flag, and
     * the dialog is handed to it so it can be dismissed only on success.
     */
    public void showDeleteDialogWindow(final SearchBean bean) {
        final DeleteDialog dialog = new DeleteDialog(context, R.style.BaseDialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setListener(new DeleteDialog.OnDeleteListener() {
            
            @Override
            public void onDelete() {
                if(flag == 1)
                    OnDeleteTask(dialog, bean);
                else
                    onCollection(dialog, bean);
            }
        });
        dialog.show();
        
        // 设置dialog的宽
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        
        // Uses a 100dp margin, wider than the cart dialog's 60dp, so this dialog is narrower.
        p.width = (int) (d.getWidth()-DisplayUtil.dip2px(context, 100)); // 宽度为屏幕宽减去100dp
        dialog.setTypeface(typeface);
        dialog.getWindow().setAttributes(p);       // 设置生效
        
    }
    
    /**
     * Sends the purchase-list removal for one product. The progress dialog is shown first and
     * closed in both the success and error callbacks.
     */
    public void OnDeleteTask(final DeleteDialog dialog, final SearchBean bean) {
        
        PromptUtils.showCenterProgressDialog(context);
        
        Log.i("TAG", "http://shop.example/app.aspx?"+
                "oper=delete_buy_product&guid_user="+appContext.getUserGuid()+
                "&guid_product="+bean.getGuid_product());
        StringRequest gsonRequest = new StringRequest("http://shop.example/app.aspx?"+
                "oper=delete_buy_product&guid_user="+appContext.getUserGuid()+
                "&guid_product="+bean.getGuid_product()
                , new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                
                Log.i("TAG", response);
                PromptUtils.closeCustomDialog();
                
                ResponseVO responseVO = JsonUtils.fromJson(response, ResponseVO.class);
                // On success the order is: mark AppContext changed, remove the same bean instance
                // captured in getView, fire onEmpty when nothing is left, refresh, then toast and
                // dismiss.
                if (responseVO.getOk()) {
                    
                    appContext.setMineChanged(true);
                    
                    goods.remove(bean);
                    if(goods.size() == 0 && listener!=null)
                        listener.onEmpty();
                    notifyDataSetChanged();
                    
                    Toast.makeText(context, responseVO.getMsg(), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, responseVO.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                
                // A network error only closes the progress dialog and logs; the delete dialog and
                // the list stay as they were.
                PromptUtils.closeCustomDialog();
                Log.e("TAG", error.getMessage(), error);
            }
        });
        // Allows a 10 s timeout and one retry; with a multiplier of 1.0, Volley raises the retry's
        // timeout to 20 s.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(gsonRequest);
    }
    
    /**
     * Mirrors OnDeleteTask using the favorite operation, with the product id placed before the
     * user id in the query. Success shows the message through ToastUtil's centered toast; failure
     * uses a plain Toast.
     */
    private void onCollection(final DeleteDialog dialog, final SearchBean bean) {
        
        PromptUtils.showCenterProgressDialog(context);
        
        StringRequest request = new StringRequest("http://shop.example/app.aspx?"+
                "oper=do_favorite&guid_product="+
                bean.getGuid_product()+"&guid_user="+appContext.getUserGuid()
                , new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                
                PromptUtils.closeCustomDialog();
                
                ResponseVO responseVO = JsonUtils.fromJson(response, ResponseVO.class);
                if (responseVO.getOk()) {    
                    
                    appContext.setMineChanged(true);
                    
                    goods.remove(bean);
                    if(goods.size() == 0 && listener!=null)
                        listener.onEmpty();
                    notifyDataSetChanged();
                    
                    ToastUtil.showCenterToast(context, responseVO.getMsg());
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, responseVO.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                
                PromptUtils.closeCustomDialog();
                Log.e("TAG", error.getMessage(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(request);
    }
    
    /**
     * Caches the row's child views so recycled rows are rebound without lookups.
     */
    private class ViewHolder{
        RoundAngleImageView img;
        TextView name;
        TextView distance;
        TextView rule;
        TextView price;
        LinearLayout priceLayout;
        TextView price1;
        TextView price1Tv;
        TextView company;
        TextView sale;
        TextView comment;
        ImageView cart;
        ImageView deleteImg;
    }
    
    /**
     * Can be called at any time; passing null stops empty notifications.
     */
    public void setEmptyListener(OnEmptyListener listener) {
        this.listener = listener;
    }

}
