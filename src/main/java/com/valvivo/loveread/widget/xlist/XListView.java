/*
 * The header and footer are inflated from layouts and added as list rows that cannot be selected;
 * only their inner content views change height or visibility. onTouchEvent tracks raw Y from move
 * to move and feeds finger travel into the header height while the first row is visible. On
 * release it decides whether to refresh, collapse the header or load more. Two flag pairs drive
 * this: mEnablePullRefresh/mPullRefreshing for the header and mEnablePullLoad/mPullLoading for the
 * footer. setHeaderHeight reads mPullRefreshing to pick the hint text.
 */
package com.valvivo.loveread.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.loveread.R;

/**
 * ListView with pull-down refresh and a "加载更多" footer.
 * <p>
 * Its own refresh header is always the first header (position 0), added in the constructor
 * before any header of the caller. Pulling down past the header height and releasing calls
 * IXListViewListener.onRefresh(), also while a refresh runs; the header stays open until
 * stopRefresh(). When load-more is enabled, a tap on the footer or a pull up at the end of the
 * list calls onLoadMore() until stopLoadMore().
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Finger travel is divided by this while the header follows it. */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Full open height of the header content from a dimension resource; it is both the release
     * threshold and the height held while refreshing.
     */
    private int mHeaderHeight;
    private View mFooterContent;
    private TextView mFooterHint;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * -1 means no gesture is being tracked; it is reset on release, and a move that arrives
     * without a down starts tracking from itself.
     */
    private float mLastY = -1;
    /**
     * Raw Y where the gesture began, compared on release to detect an upward pull.
     */
    private float mDownY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        setHeaderHeight(0);
        // Null data and false isSelectable keep the header out of item clicks; adding it here,
        // before any caller header, makes it position 0.
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        // The footer row stays in the list, but its content is hidden until
        // setPullLoadEnable(true).
        mFooterContent.setVisibility(View.GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling again clears any load in progress so the footer can trigger once more.
            mPullLoading = false;
            mFooterHint.setText("加载更多");
            mFooterContent.setVisibility(View.VISIBLE);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    /** Opens the header in the refreshing state and starts a refresh. */
    public void pullRefreshing() {
        // The flag is set before resizing so setHeaderHeight shows the loading hint.
        mPullRefreshing = true;
        setHeaderHeight(mHeaderHeight);
        mListener.onRefresh();
    }

    public void stopRefresh() {
        // Only closes the header if a refresh was running; otherwise a partly pulled header is
        // left as it is.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("加载更多");
        }
    }

    /** Shows the time of the last refresh under the header hint, e.g. "刚刚". */
    public void setRefreshTime(String time) {
        mHeaderTime.setText("上次更新：" + time);
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        mHeaderContent.getLayoutParams().height = height;
        if (mPullRefreshing) {
            mHeaderHint.setText("正在加载...");
        } else {
            mHeaderHint.setText(height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
        }
        mHeaderContent.requestLayout();
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterHint.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mDownY = mLastY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                    mDownY = mLastY;
                }
                // Delta from the previous event, not from the down point, so the header grows step
                // by step.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header follows the finger when the list is at its top and either the finger
                // moves down or the header is above its resting height (0, or mHeaderHeight while
                // refreshing), so upward moves can shrink it again. Example: a 36 px move adds
                // 36/1.8 = 20 px.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > (mPullRefreshing ? mHeaderHeight : 0) || deltaY > 0)) {
                    setHeaderHeight(Math.max(0, getHeaderHeight() + (int) (deltaY / OFFSET_RADIO)));
                    // Holding the selection at 0 stops the list scrolling under the growing
                    // header, and returning true keeps ListView from also handling this move.
                    setSelection(0);
                    return true;
                }
                break;
            default:
                // ACTION_UP / ACTION_CANCEL
                boolean pulledUp = mLastY != -1 && ev.getRawY() < mDownY;
                // Tracking is cleared before branching so the next gesture starts fresh.
                mLastY = -1;
                // Order on release: past the threshold refreshes, calling onRefresh again even
                // during a refresh; a partial pull with no refresh running collapses; otherwise an
                // upward pull with the last row visible loads more.
                if (mEnablePullRefresh && getHeaderHeight() > mHeaderHeight) {
                    pullRefreshing();
                } else if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > 0) {
                    setHeaderHeight(0);
                } else if (pulledUp && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
