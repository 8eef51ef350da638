package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A GridLayoutManager that adjusts its span count so the width of each child
 * comes close to a column width derived from the display.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);
    /**
     * This field has no initializer on purpose. GridLayoutManager's constructor calls
     * setSpanCount, and an initializer would run after that and reset the value to 0.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView parent) {
        super.onAttachedToWindow(parent);
        recyclerRef = new WeakReference<RecyclerView>(parent);
        setSpanCount( computeSpanCount(spanCount) );
    }

    @Override
    public void onDetachedFromWindow(RecyclerView parent, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(parent, recycler);
        recyclerRef = new WeakReference<RecyclerView>(null);
    }

    /**
     * Returns a span count between defaultSpanCount and defaultSpanCount + 8, never fewer than the
     * default. defaultSpanCount must be positive because it is used as a divisor. Example: display
     * 1200 and default 3 give an ideal width of 400. With a 1600-wide recycler, 3 spans give 533
     * (diff 133), 4 give 400 (diff 0) and 5 give 320 (diff 80), so the result is 4.
     */
    protected final int computeSpanCount(final int defaultSpanCount) {
        final RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView == null) {
            return defaultSpanCount;
        }
        // Wait for recyclerView to be laid out before calculating spanCount so width != 0
        if (recyclerView.getWidth() == 0) {
            // The listener calls this method again once the view has a width. Until then the
            // default is used.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener( new SpanCountUpdater(recyclerView) );
            return defaultSpanCount;
        }

        final Context context = recyclerView.getContext();
        if (DisplayUtils.shouldAdjustSpanCount(context)) {
            // Pick a span count so childViews have a width closest to the ideal
            // column width.
            final int recyclerViewWidth = recyclerView.getWidth();
            final int idealColumnWidth = DisplayUtils.getDisplayWidth(context) / defaultSpanCount;
            int candidateSpanCount = defaultSpanCount;
            int minimumWidthDifference = Integer.MAX_VALUE;
            int previousWidthDifference = Integer.MAX_VALUE;

            for (int i = 0; i < 9; ++i) {
                int possibleSpanCount = defaultSpanCount + i;
                int childWidth = recyclerViewWidth / possibleSpanCount;
                int widthDifference = Math.abs(childWidth - idealColumnWidth);
                if ( widthDifference < minimumWidthDifference ) {
                    candidateSpanCount = possibleSpanCount;
                    minimumWidthDifference = widthDifference;
                } else {
                    // The search stops as soon as the difference starts growing again.
                    if ( widthDifference > previousWidthDifference ) {
                        return candidateSpanCount;
                    }
                }
                previousWidthDifference = widthDifference;
            }
            return candidateSpanCount;
        } else {
            return defaultSpanCount;
        }
    }

    /**
     * Use this inner class to update the span count after the layout is invoked; otherwise the recyclerView.getWidth()
     * will be ZERO!
     */
    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountUpdater(final RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Only needed once, so remove the listener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Check to see if it has a new spanCount
            final GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
            layoutManager.setSpanCount( computeSpanCount(spanCount) );
        }
    }

}
