/*
 * Checks two libraries under Robolectric. A support FragmentActivity must host the app's
 * preferences fragment and give it a view. Glide must decode a JPEG byte array into a bitmap with
 * the configured config.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * The preference-v7 and Glide libraries as the app configures them.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {
    @Test
    public void thePreferencesFragmentShowsInASupportFragmentActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AndromoPreferencesFragment fragment = new AndromoPreferencesFragment();
        // commitNow adds the fragment synchronously, so its view can be checked on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.getView());
    }

    @Test
    public void glideDecodesWithTheConfiguredFormat() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The source is 40×20 RGB_565 at quality 90; the final assert expects ARGB_8888, so the
        // config must come from Glide's setup and not from the source bitmap.
        Bitmap.createBitmap(40, 20, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Bitmap[] loaded = new Bitmap[1];
        Glide.with(Host.app()).load(jpeg.toByteArray()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                loaded[0] = bitmap;
            }
        });
        // A Host with no actions records no broadcasts; here it only runs the main looper until
        // the target receives the bitmap.
        Host host = new Host();
        host.until(() -> loaded[0] != null);
        host.stop();
        assertEquals(Bitmap.Config.ARGB_8888, loaded[0].getConfig());
    }
}
