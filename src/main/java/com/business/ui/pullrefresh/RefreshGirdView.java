/*
 * Wraps GridViewWithHeaderAndFooter in the pull-to-refresh library's adapter-view base, so that a
 * grid that can take headers can be pulled vertically to refresh. The base calls
 * createRefreshableView to build the inner InternalGridView. That inner grid sends its empty-view
 * calls through the outer view and reports each overscroll to OverscrollHelper, so a scroll past
 * the grid's top or bottom edge can turn into a pull of the outer view.
 */
package com.business.ui.pullrefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.business.view.GridViewWithHeaderAndFooter;
import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/**
 * 可下拉刷新的带头部GridView
 */
public class RefreshGirdView extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> {

	public RefreshGirdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		InternalGridView gv = new InternalGridView(context, attrs);
		// The inner grid takes the library's own grid id, so it carries the same id as the
		// library's stock grid.
		gv.setId(com.handmark.pulltorefresh.library.R.id.gridview);
		return gv;
	}

	public void setTypeface(Typeface typeface) {
		// Sets the typeface of the loading-layout text shown while pulling and refreshing, through
		// the base's loading-layout proxy.
		getLoadingLayoutProxy().setTextTypeface(typeface);
	}

	class InternalGridView extends GridViewWithHeaderAndFooter implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// A public setEmptyView on the grid goes to the outer view, which manages the empty
			// view; the library then calls setEmptyViewInternal to reach GridView's own method.
			RefreshGirdView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			// The grid scrolls first and its result is returned unchanged; the helper only gets
			// the deltas and positions, with the X values before the Y values, so it can start a
			// pull at either edge.
			OverscrollHelper.overScrollBy(RefreshGirdView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
			return returnValue;
		}
	}
}
