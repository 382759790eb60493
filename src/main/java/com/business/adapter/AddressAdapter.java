/*
 * Backs a list of address rows: each shows name and phone, the joined address fields, and a radio
 * control that marks one entry as isMoren. getView binds each AddressBean into a recycled row
 * through ViewHolder and wires three actions. Tapping the radio area of a row that is not isMoren
 * calls SetDefaultAddress. Edit opens AddressEditActivity with the bean as an extra. Delete opens
 * a confirmation dialog whose callback runs OnDeleteTask. Both network methods show a progress
 * dialog, send a GET through the shared Volley queue, and on an ok response change the shared
 * addressBeans list before calling notifyDataSetChanged so every row redraws.
 */
package com.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.application.AppContext;
import com.business.bean.AddressBean;
import com.business.ui.activity.AddressActivity;
import com.business.ui.activity.AddressEditActivity;
import com.business.ui.dialog.AddressDeleteDialog;
import com.business.util.DisplayUtil;
import com.business.util.JsonUtils;
import com.business.util.PromptUtils;
import com.business.view.RadioImageView;
import com.business.vo.ResponseVO;
import com.example.wholesalebusiness.R;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private List<AddressBean> addressBeans;
	
	private Typeface mTypeface;
	
	private RequestQueue mQueue;
	  
	public AddressAdapter(Context context, List<AddressBean> addressBeans,RequestQueue queue) {
		Log.i("TAG", "carcompanyadapter create");
		this.context = context;
		this.addressBeans = addressBeans;
		// The typeface is read once here; the application context must be an AppContext or this
		// cast throws ClassCastException.
		mTypeface = ((AppContext)context.getApplicationContext()).getTypeface();
		mQueue = queue;
	}

	@Override
	public int getCount() {
		return addressBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return addressBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AddressBean bean = addressBeans.get(position);
		ViewHolder holder = null;
		// Inflate and look up child views only when no recycled row is given; the holder is stored
		// as the tag so reused rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.address_item, null);
			
			holder.radioImg = (RadioImageView) convertView.findViewById(R.id.address_item_radioimg);
			holder.radioLayout = (FrameLayout)convertView.findViewById(R.id.address_item_radiolayout);
			holder.title = (TextView) convertView.findViewById(R.id.address_item_title);
			holder.edit = (TextView) convertView.findViewById(R.id.address_item_edit);
			holder.delete = (TextView) convertView.findViewById(R.id.address_item_delete);
			holder.name = (TextView) convertView.findViewById(R.id.address_item_name);
			holder.address = (TextView) convertView.findViewById(R.id.address_item_address);
			
			holder.title.setTypeface(mTypeface);
			holder.edit.setTypeface(mTypeface);
			holder.delete.setTypeface(mTypeface);
			holder.name.setTypeface(mTypeface);
			holder.address.setTypeface(mTypeface);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are recycled, so the listener is cleared on the isMoren row; otherwise one left
		// over from an earlier bean would resend the request.
		if(bean.isMoren()){
			holder.title.setText("默认地址");
			holder.radioImg.setChecked(true);
			holder.radioLayout.setOnClickListener(null);
		}else{
			holder.title.setText("设定默认");
			holder.radioImg.setChecked(false);
			holder.radioLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					SetDefaultAddress(bean);
				}
			});
		}
		
		holder.name.setText(bean.getUsername()+"    "+bean.getTel());
		// The four address parts are joined with no separator between them.
		holder.address.setText(bean.getShengfen()+bean.getChengshi()+bean.getQuyu()+bean.getUseraddress());
		
		holder.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, AddressEditActivity.class);
				Bundle bundle = new Bundle();
				// The bean goes into the Intent as a Serializable extra, so AddressBean must be
				// serializable or putting it fails.
				bundle.putSerializable("address", bean);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDialogWindow(bean);
			}
		});
		
		return convertView;
	}

	public void showDialogWindow(final AddressBean bean) {
		final AddressDeleteDialog dialog = new AddressDeleteDialog(context, R.style.BaseDialog);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// This full-width layout is later overridden by the width written back after show().
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		
		dialog.setListener(new AddressDeleteDialog.OnDeleteListener() {

			@Override
			public void onDelete() {
				OnDeleteTask(dialog,bean);
			}
		});
		
		// The window attributes are read and written back after show(), replacing the full-width
		// layout set above.
		dialog.show();
		
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d=wm.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p=dialog.getWindow().getAttributes();
		// Width in pixels is the display width minus 100dp converted by DisplayUtil.dip2px,
		// leaving a margin around the dialog.
		p.width=d.getWidth()-DisplayUtil.dip2px(context, 100.0f);
		
		dialog.setTypeface(mTypeface);
	    dialog.getWindow().setAttributes(p);
	}

	/**
	 * Deletes one address on the server; on success the bean is removed from the shared list, rows
	 * redraw, the count is pushed to the hosting AddressActivity (the context must be one, or the
	 * cast throws), and the dialog closes. On a non-ok reply the dialog stays open and the server
	 * message is toasted.
	 */
	public void OnDeleteTask(final AddressDeleteDialog dialog,final AddressBean bean) {
		PromptUtils.showCenterProgressDialog(context);
		String url = "http://api.wholesale.example/app.aspx?oper=Delete_Address&guid_address="+bean.getGuid_address();
		StringRequest gsonRequest = new StringRequest(url, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						PromptUtils.closeCustomDialog();
						ResponseVO responseVO = JsonUtils.fromJson(response, ResponseVO.class);
						if(responseVO.getOk()){
							// List.remove(Object) drops the first element equal to bean.
							addressBeans.remove(bean);
							notifyDataSetChanged();
							((AddressActivity)context).setAddressSize(addressBeans.size());
							dialog.dismiss();
						}else{
							Toast.makeText(context, responseVO.getMsg(), Toast.LENGTH_SHORT).show();
						}
						
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PromptUtils.closeCustomDialog();
						Log.e("TAG", error.getMessage(), error);
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
		// 10 s initial timeout, one retry, multiplier 1.0; Volley adds timeout × multiplier per
		// retry, so the retry waits 20 s.
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		mQueue.add(gsonRequest);
	
	}
	
	/**
	 * Marks bean as the single isMoren entry on the server; on failure the progress dialog is only
	 * closed, with no toast.
	 */
	public void SetDefaultAddress(final AddressBean bean) {
		PromptUtils.showCenterProgressDialog(context);
		String url = "http://api.wholesale.example/app.aspx?oper=SetMoren_Address&guid_address="+bean.getGuid_address();
		StringRequest gsonRequest = new StringRequest(url, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						PromptUtils.closeCustomDialog();
						ResponseVO responseVO = JsonUtils.fromJson(response, ResponseVO.class);
						if(responseVO.getOk()){
							// Every bean is cleared before bean is set, so at most one entry stays
							// isMoren in the list.
							for(int i=0;i<addressBeans.size();i++)
							{
								addressBeans.get(i).setMoren(false);
							}
							bean.setMoren(true);
							notifyDataSetChanged();
						}else{
							Toast.makeText(context, responseVO.getMsg(), Toast.LENGTH_SHORT).show();
						}
						
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						PromptUtils.closeCustomDialog();
					}
				});
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		mQueue.add(gsonRequest);
	
	}
	
	/**
	 * Caches the row's child views so getView binds without repeated lookups.
	 */
	private class ViewHolder {
		RadioImageView radioImg;
		TextView name;
		TextView address;
		TextView title;
		TextView edit;
		TextView delete;
		FrameLayout radioLayout;
	}

}
