/*
 * A list with an empty, unclickable header row and a footer that loads more. The constructor adds
 * both before any adapter, so they wrap whatever adapter is set later. It registers itself as its
 * own scroll listener and passes events on to the listener callers set. Loading starts on a footer
 * tap, or when scrolling stops with the last row visible. It runs only while loading is enabled
 * and none is in progress. The caller must call stopLoadMore when the page arrives, so the next
 * load can start.
 */
package com.lanmelio.jyt.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmelio.jyt.utils.PixelUtil;

/**
 * 带头部（固定占第0行）和"加载更多"底部的列表。
 * 点击底部或滑到底部时（已开启上拉加载）调用 onLoadMore。各列表都不下拉刷新，头部是空行。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;

	private TextView mFooterText;

	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	/**
	 * 头部与底部在设置 adapter 之前加入，所以 setAdapter(null) 也会包装出带头尾的 adapter，
	 * 之后 addHeaderView 加入的视图照常显示。
	 */
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header takes position 0, so item-click positions are one more than adapter
		// positions.
		addHeaderView(new View(context), null, false);

		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		mFooterText = new TextView(context);
		mFooterText.setText("查看更多");
		int padding = PixelUtil.dp2px(12);
		mFooterText.setPadding(0, padding, 0, padding);
		footer.addView(mFooterText);
		footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		// The footer cannot be selected; its own click listener, not the list's item click, starts
		// loading.
		addFooterView(footer, null, false);

		// super is called here because the override below only stores the caller's listener.
		super.setOnScrollListener(this);
		// The footer text starts hidden until a caller enables loading.
		setPullLoadEnable(false);
	}

	/**
	 * 各列表都传 false：不下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 显示"正在加载..."并调用 onLoadMore
	 */
	public void startLoadMore() {
		mPullLoading = true;
		mFooterText.setText("正在加载...");
		// A listener must be set before loading can start.
		mListener.onLoadMore();
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterText.setText("查看更多");
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The listener is stored, not registered, so this view keeps receiving scroll events and
		// forwards them.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
