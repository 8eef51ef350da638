/*
 * Robolectric tests of custom image and list views, placed in a freshly set-up activity. They
 * measure, lay out or detach the views, then assert on measured sizes, the span count or the
 * adapter.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own created, started and
     * resumed activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The 200 by 100 drawable gives every view built here a 2:1 shape to keep.
     */
    private AspectRatioImageView imageView(AttributeSet attributes) {
        AspectRatioImageView view = new AspectRatioImageView(activity, attributes);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(200);
        drawable.setIntrinsicHeight(100);
        view.setImageDrawable(drawable);
        return view;
    }

    private static void measureAtMost(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
    }

    @Test
    public void anAspectRatioImageViewKeepsItsDrawablesShapeWithinItsLimits() {
        AspectRatioImageView view = imageView(Robolectric.buildAttributeSet().addAttribute(R.attr.fit, "both").build());
        view.setPadding(4, 2, 4, 2);
        measureAtMost(view, 308, 304);
        assertEquals(308, view.getMeasuredWidth());
        // 154 is 150, half of the 300 pixels left inside the horizontal padding, plus 4 pixels of
        // vertical padding.
        assertEquals(154, view.getMeasuredHeight());

        AspectRatioImageView capped = imageView(Robolectric.buildAttributeSet().addAttribute(R.attr.fit, "both")
                .addAttribute(R.attr.widthRatio, "0.5").addAttribute(R.attr.stretchParent, "@android:id/content").build());
        FrameLayout ancestor = new FrameLayout(activity);
        ancestor.setId(android.R.id.content);
        FrameLayout parent = new FrameLayout(activity);
        // The content-id frame sits above the direct parent and only gets layout params, never a
        // measure pass.
        ancestor.addView(parent);
        parent.addView(capped);
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
        measureAtMost(capped, 300, 300);
        // 200 is half, the widthRatio, of that frame's 400-pixel layout width, below the 300 the
        // spec allows; 100 keeps the 2:1 shape.
        assertEquals(200, capped.getMeasuredWidth());
        assertEquals(100, capped.getMeasuredHeight());
    }

    private int spanCountOnAListTwiceThePortraitWidth() {
        int portraitWidth = DisplayUtils.getDisplayWidth(activity);
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 3);
        list.setLayoutManager(layoutManager);
        activity.setContentView(list, new ViewGroup.LayoutParams(2 * portraitWidth, 100));
        // Idling the main looper lets the pending layout run before the span count is read.
        shadowOf(Looper.getMainLooper()).idle();
        return layoutManager.getSpanCount();
    }

    @Test
    public void aColumnGridAddsColumnsToAWideListInLandscape() {
        assertEquals(3, spanCountOnAListTwiceThePortraitWidth());
        // Only the qualifiers change; the same activity gets a new content view, and twice the
        // three base columns are expected.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(6, spanCountOnAListTwiceThePortraitWidth());
    }

    @Test
    public void aDetachingRecyclerViewDropsItsAdapterWhenDetached() {
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        RecyclerView.Adapter<?> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        };
        list.setAdapter(adapter);
        activity.setContentView(list);
        assertSame(adapter, list.getAdapter());
        ((ViewGroup) list.getParent()).removeView(list);
        assertNull(list.getAdapter());
    }
}
