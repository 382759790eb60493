/*
 * Shows search history words, one per row. The row layout's root is the TextView itself, so no
 * child lookup is needed.
 */
package com.business.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wholesalebusiness.R;

import java.util.List;

/**
 * 搜索历史
 */
public class HistoryWordAdapter extends BaseAdapter {

	private Context context;
	private List<String> words;
	private Typeface typeface;

	public HistoryWordAdapter(Context context, List<String> words, Typeface typeface) {
		this.context = context;
		this.words = words;
		this.typeface = typeface;
	}

	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires list_history_item to inflate to a TextView at its root. A recycled row
		// already has the typeface, so only new rows set it.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(context).inflate(R.layout.list_history_item, parent, false);
			view.setTypeface(typeface);
		}
		// getItem returns the same String, so a click handler can read the tapped word back from
		// the adapter.
		view.setText(words.get(position));
		return view;
	}
}
