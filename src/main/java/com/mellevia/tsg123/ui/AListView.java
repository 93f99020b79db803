/*
 * Extends ListView with a header that is dragged down to trigger refresh and a footer that loads
 * the next page. onTouchEvent moves the header through the states DONE, PULL, RELEASE and
 * REFRESHING; releasing past the header height calls the refresh listener. Scrolling to the end,
 * or tapping the footer, calls the load listener through load. The owner must answer with
 * onRefreshComplete or onLoadComplete, because until then the busy state blocks further pulls and
 * loads.
 */
package com.mellevia.tsg123.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellevia.tsg123.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 */
public class AListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Divides finger travel by this amount, so a 120-pixel drag moves the header 60 pixels.
     */
    private static final int RATIO = 2;
    private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private View head, footer;
    private TextView tipsTv, updatedTv, moreTv;
    private ProgressBar headPb, footPb;
    /**
     * startY of -1 means no pull has started at the top; lastVisible is the position just past the
     * last visible row.
     */
    private int headHeight, startY = -1, state = DONE, lastVisible;
    /**
     * loading blocks another load until onLoadComplete; canLoad turns false once the owner reports
     * no more pages.
     */
    private boolean loading, canLoad = true;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;

    public AListView(Context context) {
        super(context);
        init(context);
    }

    public AListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        head = inflater.inflate(R.layout.head, null);
        tipsTv = (TextView) head.findViewById(R.id.head_tipsTextView);
        updatedTv = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
        headPb = (ProgressBar) head.findViewById(R.id.head_progressBar);
        // A measure with both specs 0 is unspecified, giving the header's natural height before
        // any layout pass.
        head.measure(0, 0);
        headHeight = head.getMeasuredHeight();
        // A negative top padding equal to its own height pushes the header fully out of sight.
        head.setPadding(0, -headHeight, 0, 0);
        // false makes the header unselectable, so taps on it do not count as list item clicks.
        addHeaderView(head, null, false);

        footer = inflater.inflate(R.layout.listfooter_more, null);
        moreTv = (TextView) footer.findViewById(R.id.load_more);
        footPb = (ProgressBar) footer.findViewById(R.id.pull_to_refresh_progress);
        // Tapping the footer retries load, which is useful when automatic loading did not fire.
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * The footer appears only once a load listener exists, and the count check keeps it from being
     * added twice.
     */
    public void setonLoadListener(OnLoadListener listener) {
        loadListener = listener;
        if (getFooterViewsCount() == 0) {
            addFooterView(footer, null, false);
        }
    }

    /**
     * Must be called after every refresh, since the REFRESHING state otherwise keeps both touch
     * handling and load disabled.
     */
    public void onRefreshComplete() {
        state = DONE;
        headPb.setVisibility(View.GONE);
        tipsTv.setText(R.string.pull_to_refresh_pull_label);
        updatedTv.setText(getContext().getString(R.string.a_last_update,
                DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis())));
        head.setPadding(0, -headHeight, 0, 0);
    }

    /**
     * @param more false when the last page was reached; the footer then stops loading.
     */
    public void onLoadComplete(boolean more) {
        loading = false;
        canLoad = more;
        footPb.setVisibility(View.GONE);
        moreTv.setText(more ? R.string.pull_to_refresh_tap_label : R.string.a_no_more);
    }

    private void load() {
        // Skips loading without a listener, while a load is running, after the last page, or
        // during a refresh, so refresh and load never overlap.
        if (loadListener == null || loading || !canLoad || state == REFRESHING) {
            return;
        }
        loading = true;
        footPb.setVisibility(View.VISIBLE);
        moreTv.setText(R.string.a_loading);
        loadListener.onLoad();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // getCount includes the header and footer, so this equals getCount only when the footer
        // row is on screen.
        lastVisible = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when scrolling comes to rest with the footer visible, not on every scroll
        // frame.
        if (scrollState == SCROLL_STATE_IDLE && lastVisible == getCount()) {
            load();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While busy, pulls are ignored, but super still receives the event so normal scrolling
        // keeps working.
        if (refreshListener != null && state != REFRESHING && !loading) {
            int y = (int) ev.getY();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull may start only when the first row is showing; otherwise -1 marks that no
                // pull is under way.
                startY = getFirstVisiblePosition() == 0 ? y : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Lets a drag that began mid-list turn into a pull as soon as the list reaches the
                // top.
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = y;
                }
                if (startY >= 0) {
                    // Example with headHeight 60 and startY 100: y 160 gives offset 30, so PULL
                    // and padding -30; y 240 gives offset 70, so RELEASE and padding 10; upward
                    // moves clamp to 0, so DONE.
                    int offset = Math.max(0, (y - startY) / RATIO);
                    state = offset >= headHeight ? RELEASE : offset > 0 ? PULL : DONE;
                    tipsTv.setText(state == RELEASE ? R.string.pull_to_refresh_release_label
                            : R.string.pull_to_refresh_pull_label);
                    head.setPadding(0, offset - headHeight, 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // Only a real release past the threshold refreshes; a cancelled gesture always
                // snaps the header back.
                if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                    state = REFRESHING;
                    // Zero padding keeps the whole header visible while the refresh runs.
                    head.setPadding(0, 0, 0, 0);
                    headPb.setVisibility(View.VISIBLE);
                    tipsTv.setText(R.string.pull_to_refresh_refreshing_label);
                    refreshListener.onRefresh();
                } else {
                    state = DONE;
                    head.setPadding(0, -headHeight, 0, 0);
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
