/*
 * Lets a GridView show headers that span a full row above its items, by wrapping the given adapter
 * in HeaderAdapter. Each header takes one row of columns() positions. The first position holds the
 * header inside a FullWidthLayout sized to the grid's inner width, and the rest hold PlaceHolders
 * that match the header's height. Item positions are shifted past all header positions before they
 * reach the inner adapter, and changes in the inner data or in the header list are passed on to
 * the grid.
 */
package com.business.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可添加头部的GridView：每个头部占满一行，在适配器中占据一行的全部列
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final List<FrameLayout> mHeaders = new ArrayList<FrameLayout>();
	private HeaderAdapter mAdapter;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		// The wrapper makes the header measure at the grid's full inner width even though the grid
		// gives it a single column cell.
		FrameLayout container = new FullWidthLayout(getContext());
		container.addView(view);
		mHeaders.add(container);
		// headerCount reads mHeaders each time, so notifying is enough for an existing adapter to
		// take in the new header.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter also clears the wrapper, so header lookups stop.
		mAdapter = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(mAdapter);
	}

	/** 设定的列数，在父类构造时由布局属性设置，故不可有初始值 */
	private int mRequestedColumns;

	@Override
	public void setNumColumns(int numColumns) {
		// GridView's getNumColumns reports the measured count, so the requested value is kept here
		// for columns().
		mRequestedColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	/** 设定的列数；自动列数时为已测量出的列数 */
	private int columns() {
		// Math.max keeps at least one column, so the division and remainder in getView never
		// divide by zero; with 3 columns, 2 headers take 6 positions.
		return Math.max(mRequestedColumns > 0 ? mRequestedColumns : getNumColumns(), 1);
	}

	/** 宽度为整个GridView的头部容器 */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Width is the grid's measured width less its horizontal padding, so the header spans
			// every column.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** 头部所在行其余列的占位，高度与头部相同 */
	private static class PlaceHolder extends View {
		private final View mHeader;

		PlaceHolder(Context context, View header) {
			super(context);
			mHeader = header;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Takes the header's last measured height, so the header's row keeps the same height
			// across its other cells.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter mInner;

		HeaderAdapter(ListAdapter inner) {
			mInner = inner;
			// Inner changes are passed on, so the grid also recounts the shifted positions.
			mInner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int headerCount() {
			// For example, 2 headers × 3 columns gives 6, the first item's position.
			return mHeaders.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCount() + mInner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCount() ? null : mInner.getItem(position - headerCount());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCount() ? -1 : mInner.getItemId(position - headerCount());
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header positions are disabled, so not every item is enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCount() && mInner.isEnabled(position - headerCount());
		}

		@Override
		public int getViewTypeCount() {
			// Header positions use ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which the list recycler does
			// not count, so only the inner adapter's types are reported.
			return mInner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position < headerCount() ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					: mInner.getItemViewType(position - headerCount());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCount()) {
				FrameLayout header = mHeaders.get(position / columns());
				// With 3 columns, position 3 returns header 1 itself and position 4 returns a new
				// placeholder for header 1; placeholders are never reused.
				return position % columns() == 0 ? header : new PlaceHolder(getContext(), header);
			}
			// convertView is passed on only for item positions, which never receive header views
			// because of their view type.
			return mInner.getView(position - headerCount(), convertView, parent);
		}
	}
}
