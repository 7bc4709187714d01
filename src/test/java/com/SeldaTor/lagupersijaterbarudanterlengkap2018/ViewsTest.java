/*
 * Tests three view and library settings. `AspectRatioImageView` must size itself from its
 * drawable's aspect ratio according to its `adjust` flags. `DetachingRecyclerView` must drop its
 * adapter once it leaves the window. Glide must pick up the app's configuration when it is built
 * from the application context.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test public void aspectRatioImageViewMeasuresToItsDrawableRatio() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With `adjust` set to "width", an exact width of 300 and a 200x100 drawable (ratio 2:1),
        // the height becomes 300 × 100 / 200 = 150.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, "width").build();
        AspectRatioImageView view = new AspectRatioImageView(activity, attrs);
        view.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(150, view.getMeasuredHeight());

        // Both flags fit the drawable inside the box.
        attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, "width|height").build();
        view = new AspectRatioImageView(activity, attrs);
        view.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)));
        // With both flags and an AT_MOST box of 300x300, a 100x200 drawable is bounded by height.
        // The height is 300 and the width is 300 × 100 / 200 = 150.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        assertEquals(150, view.getMeasuredWidth());
        assertEquals(300, view.getMeasuredHeight());
    }

    @Test public void detachingRecyclerViewDropsItsAdapterWhenDetached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // The root must be in the activity's window so that adding the recycler attaches it and
        // removing it detaches it. Without a window, detach would never happen.
        activity.setContentView(root);
        DetachingRecyclerView recycler = new DetachingRecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // `RecyclerView.ViewHolder` is abstract, so an empty anonymous subclass is needed.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 3; }
        };
        recycler.setAdapter(adapter);
        root.addView(recycler);
        // While attached, the recycler keeps the very adapter it was given.
        assertSame(adapter, recycler.getAdapter());
        root.removeView(recycler);
        assertNull(recycler.getAdapter());
    }

    @Test public void glideFindsGlideConfigurationThroughTheManifest() throws Exception {
        // `Glide.get` builds the singleton on its first call and applies the configuration modules
        // declared in the manifest.
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // The private `decodeFormat` field is read by reflection to see the setting the
        // configuration applied.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(glide));
    }
}
