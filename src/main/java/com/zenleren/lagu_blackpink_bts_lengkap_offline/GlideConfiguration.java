/*
 * Glide module that sets ARGB_8888 as the preferred decode format and registers no extra
 * components.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // decode images as ARGB_8888
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Adds no custom loaders or decoders, so Glide keeps its default registry.
     */
    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
}
