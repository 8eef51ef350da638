package resources;

import com.zenleren.lagu_blackpink_bts_lengkap_offline.R;

/**
 * Hands on the styleable arrays that aapt makes from res/values/attrs.xml.
 */
public final class Styleable {
    public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

    private Styleable() {
    }
}
