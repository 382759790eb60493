/*
 * Binds message records to list rows, picking an icon by message type and showing a status marker
 * for unread messages that carry a URL. Each row is inflated once and its views are cached in a
 * ViewHolder kept in the view's tag. Every bind then rewrites the text, the icon and the marker
 * visibility from the bean at that position.
 */
package com.business.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.business.application.AppContext;
import com.business.bean.MessageInfoBean;
import com.business.util.StringUtil;
import com.example.wholesalebusiness.R;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private List<MessageInfoBean> messageInfoBeans;
	private Context context;
	private LayoutInflater inflater;
	private Typeface mTypeface;
	private RequestQueue mQueue;

	public MessageAdapter(Context context,
			List<MessageInfoBean> messageInfoBeans) {
		this.context = context;
		this.messageInfoBeans = messageInfoBeans;
		// The application object must be an AppContext, which supplies the shared typeface.
		mTypeface = ((AppContext) context.getApplicationContext()).getTypeface();
	}

	@Override
	public int getCount() {
		return messageInfoBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return messageInfoBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final MessageInfoBean messageInfoBean = messageInfoBeans.get(position);
		ViewHolder holder;
		// Only freshly inflated rows look up their children and set the typeface; the status view
		// keeps the layout's default font.
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_message, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.message_item_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.message_item_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.messag_item_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.message_item_content);
			holder.status = (TextView) convertView
					.findViewById(R.id.message_item_status);
			
			holder.title.setTypeface(mTypeface);
			holder.time.setTypeface(mTypeface);
			holder.content.setTypeface(mTypeface);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Only the exact type "msg" gets the info icon; any other type, including null, gets the
		// logistics icon.
		if ("msg".equals(messageInfoBean.getType()))
			holder.imageView.setBackgroundResource(R.drawable.message_info_img);
		else
			holder.imageView
					.setBackgroundResource(R.drawable.message_logistics_img);
		holder.title.setText(messageInfoBean.getTitle());
		holder.time.setText(messageInfoBean.getCreatetime());
		holder.content.setText(messageInfoBean.getBody());
		
		// Both branches set visibility because rows are recycled. The marker shows only when the
		// URL is non-empty and the message is unread, so a read message with a URL hides it.
		if(StringUtil.isEmpty(messageInfoBean.getUrl()) || messageInfoBean.isRead()){
			holder.status.setVisibility(View.GONE);
		}else{
			holder.status.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView title;
		TextView time;
		TextView content;
		TextView status;
	}
}
