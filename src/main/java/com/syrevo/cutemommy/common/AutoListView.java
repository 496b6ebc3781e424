package com.syrevo.cutemommy.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrevo.cutemommy.R;

/** 下拉刷新、滚动到底部自动加载更多的 ListView；头尾各一行文字显示状态 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	/** Rows in a full page; a shorter page means all is loaded. */
	public static final int PAGE_SIZE = 10;
	private static final int PADDING = 20;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private final TextView header;
	private final TextView footer;
	private final int headerHeight;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	/** Y where a pull began at the top of the list, or -1. */
	private float startY = -1;
	private boolean refreshing;
	private boolean loading;
	private boolean loadFull;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = newStateRow(context);
		footer = newStateRow(context);
		// Unconstrained measure before layout, so headerHeight covers the text plus both paddings.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		// Sets the first texts and collapses the header to zero height.
		onRefreshComplete();
		onLoadComplete();
		addHeaderView(header);
		addFooterView(footer);
		setOnScrollListener(this);
	}

	private static TextView newStateRow(Context context) {
		TextView row = new TextView(context);
		row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		row.setPadding(0, PADDING, 0, PADDING);
		return row;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** Shows as much of the header as has been pulled, none at 0. */
	private void setHeaderPull(int pull) {
		// A top padding of PADDING - headerHeight cancels the text and both paddings, so the row
		// is min(pull, headerHeight) tall; e.g. headerHeight 60, pull 30: top padding -10, row 30.
		header.setPadding(0, Math.min(pull, headerHeight) - headerHeight + PADDING, 0, PADDING);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Half the finger travel; only read while startY >= 0.
		int pull = (int) (ev.getY() - startY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only from the top of the list and never during a refresh.
			startY = !refreshing && getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0) {
				setHeaderPull(pull);
				header.setText(pull > headerHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel counts as a release; the header stays shown until onRefreshComplete.
			if (startY >= 0 && pull > headerHeight && onRefreshListener != null) {
				refreshing = true;
				header.setText(R.string.refreshing);
				onRefreshListener.onRefresh();
			} else if (startY >= 0) {
				onRefreshComplete();
			}
			startY = -1;
			break;
		}
		// ListView still gets every event, so scrolling works as usual.
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText(R.string.pull_to_refresh);
		setHeaderPull(0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes header and footer, so this fires only when the footer is visible at
		// rest.
		if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && !refreshing && !loading && !loadFull
				&& getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			footer.setText(R.string.loading);
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onLoadComplete() {
		loading = false;
		footer.setText(loadFull ? R.string.all_loaded : R.string.load_more);
	}

	/** Takes the size of the page just received: a short one means all is loaded. */
	public void setResultSize(int resultSize) {
		// E.g. a page of 3 marks all loaded; a later full page clears it again.
		loadFull = resultSize < PAGE_SIZE;
		footer.setText(loadFull ? R.string.all_loaded : R.string.load_more);
	}
}
