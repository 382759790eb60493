/*
 * Renders search result rows of SearchBean products, marking out-of-stock items and opening a
 * CartDialog from the cart icon, and has no delete or network code of its own. Cart changes are
 * forwarded to whatever listener the host set through setListener. Before each dialog opens, the
 * tapped row's position is recorded, so the host can read getCurrentPosition and use
 * getImageLoader inside that callback. A row tap and a cart tap both store the product id in
 * AppContext first.
 */
package com.business.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.application.AppContext;
import com.business.bean.GoodBean;
import com.business.bean.SearchBean;
import com.business.ui.activity.GoodDetailActivity;
import com.business.ui.dialog.CartDialog;
import com.business.util.DisplayUtil;
import com.business.util.IntentUtil;
import com.business.util.StringUtil;
import com.business.view.RoundAngleImageView;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchListAdapter extends BaseAdapter{
    
    private Context context;
    
    /**
     * Keeps the caller's list reference; the adapter itself never changes it.
     */
    private List<SearchBean> goods;
    private LayoutInflater inflater;
    
    private Typeface typeface;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    
    /**
     * When null, the cart dialog gets no listener at all.
     */
    private CartDialog.OnCartChangeListener mListener;
    
    /**
     * Stays 0 until the first cart tap and changes only on cart taps, not on row taps.
     */
    private int mCurrentPosition;
    
    public SearchListAdapter(Context context, List<SearchBean> goods) {
        super();
        this.context = context;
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
        // The position serves as the id, so it does not identify a product.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder = null;
        final SearchBean bean = goods.get(position);
        
        // Inflates and caches views only for new rows; recycled rows reuse the ViewHolder stored
        // in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listview_search_item, null);
            
            viewHolder.img = (RoundAngleImageView) convertView.findViewById(R.id.search_item_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.search_item_name);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.search_item_distance);
            viewHolder.rule = (TextView) convertView.findViewById(R.id.search_item_rule);
            viewHolder.price = (TextView) convertView.findViewById(R.id.search_item_price);
            viewHolder.priceLayout = (LinearLayout) convertView.findViewById(R.id.search_item_price_layout);
            viewHolder.price1 = (TextView) convertView.findViewById(R.id.search_item_price1);
            viewHolder.price1Tv = (TextView) convertView.findViewById(R.id.search_item_price1_tv);
            viewHolder.company = (TextView) convertView.findViewById(R.id.search_item_company);
            viewHolder.sale = (TextView) convertView.findViewById(R.id.search_item_sale);
            viewHolder.comment = (TextView) convertView.findViewById(R.id.search_item_comment);
            viewHolder.cart = (ImageView) convertView.findViewById(R.id.search_item_cart);
            viewHolder.imgLayout = (FrameLayout) convertView.findViewById(R.id.search_item_imglayout);
            viewHolder.outstockTv = (TextView) convertView.findViewById(R.id.search_item_outstock);
            viewHolder.imgOutstockTv = (TextView) convertView.findViewById(R.id.search_item_img_outstock);
            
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
        
        // Hides the whole image frame, which contains both the image and its out-of-stock overlay,
        // when there is no image URL.
        if(StringUtil.isEmpty(bean.getImageUrl())) {
            viewHolder.imgLayout.setVisibility(View.GONE);
            viewHolder.priceLayout.setVisibility(View.GONE);
            viewHolder.price1.setVisibility(View.VISIBLE);
            viewHolder.price1Tv.setVisibility(View.VISIBLE);
        } else {
            imageLoader.displayImage(bean.getImageUrl(), viewHolder.img, options);
            viewHolder.imgLayout.setVisibility(View.VISIBLE);
            viewHolder.price1.setVisibility(View.GONE);
            viewHolder.price1Tv.setVisibility(View.GONE);
            viewHolder.priceLayout.setVisibility(View.VISIBLE);
        }
        
        viewHolder.name.setText(bean.getName());
        viewHolder.distance.setText(bean.getJuli());
        viewHolder.rule.setText("箱("+StringUtil.cutPoint(bean.getXiangliang())+bean.getDanwei()+")");
        // Computed once per bind as unit price × box quantity, for example 2.5 × 12 = 30.0 before
        // save2Point, and shared by both price views. Non-numeric input throws and fails the bind.
        String price = StringUtil.save2Point(String.valueOf(Double.parseDouble(bean.getPrice()) * Double.parseDouble(bean.getXiangliang())));
        viewHolder.price.setText(price);
        viewHolder.price1.setText(price);
        viewHolder.company.setText(bean.getCompany());
        viewHolder.sale.setText(bean.getXiaoliang()+"人");
        viewHolder.comment.setText("评论"+bean.getPinglun()+"条");
        
        // Only the exact status 缺货 counts. Without an image the plain label shows; with an image
        // the picture is dimmed to 100 of 255, about 39% opacity, and the overlay label shows
        // instead.
        if ("缺货".equals(bean.getProduct_status())) {
            if(StringUtil.isEmpty(bean.getImageUrl())) {
                viewHolder.outstockTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img.setAlpha(100);
                viewHolder.imgOutstockTv.setVisibility(View.VISIBLE);
                viewHolder.outstockTv.setVisibility(View.GONE);
            }
        } else {
            viewHolder.outstockTv.setVisibility(View.GONE);
            viewHolder.img.setAlpha(255);
            viewHolder.imgOutstockTv.setVisibility(View.GONE);
        }
        
        viewHolder.cart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records the position captured for this bind before the dialog opens, so
                // getCurrentPosition already holds it when the cart callback runs.
                mCurrentPosition = position;
                ((AppContext)context.getApplicationContext()).setProductId(bean.getGuid_product());
                showDialogWindow(cartbean2GoodBean(bean));
            }
        });
        
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((AppContext)context.getApplicationContext()).setProductId(bean.getGuid_product());
                IntentUtil.forwardIntent(context, GoodDetailActivity.class);
            }
        });
        
        return convertView;
    }
    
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
    
    public void setListener(CartDialog.OnCartChangeListener listener) {
        mListener = listener;
    }
    
    /**
     * Same sizing as the purchase list's cart dialog: matches the parent, is centered, then is set
     * after show to the screen width minus 60dp.
     */
    public void showDialogWindow(final GoodBean bean) {
        CartDialog dialog = new CartDialog(context, R.style.BaseDialog,
                bean, imageLoader, options, -1);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        if(null != mListener) {
            dialog.setListener(mListener);
        }
        dialog.show();
        
        // 设置dialog的宽
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth()-DisplayUtil.dip2px(context, 60)); // 宽度为屏幕宽减去60dp
        dialog.getWindow().setAttributes(p);       // 设置生效
        
    }
    
    /**
     * Returns the position of the most recent cart tap, meant to be read from the cart change
     * callback.
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }
    
    /**
     * Exposes the ImageLoader singleton held here, so callers can display images with the same
     * loader.
     */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }
    
    /**
     * Holds a row's child views, including the image frame and the two out-of-stock labels.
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
        FrameLayout imgLayout;
        TextView outstockTv;
        TextView imgOutstockTv;
    }

}
