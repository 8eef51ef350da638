/*
 * ImageView that sizes itself to keep its drawable's intrinsic aspect ratio, fitting to the
 * available width, height or both according to flags read from XML. onMeasure first takes the
 * space given by the measure specs minus padding. When a stretchParent id is set and a ratio
 * differs from 1, it then caps that space at a fraction of the named ancestor's size. Finally it
 * derives the other dimension from the drawable's intrinsic size and passes exact specs to
 * ImageView's own measuring. With no drawable, no fit flag or a non-positive intrinsic size, it
 * passes the incoming specs through unchanged.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    private final boolean fitWidth;
    private final boolean fitHeight;
    private final int parentId;
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // fit is a bit mask: 0x1 means fit width and 0x2 means fit height, so a value of 3 sets
        // both.
        fitWidth = ((attributes.getInt(R.styleable.AspectRatioImageView_fit, 0) & 0x1) == 0x1);
        fitHeight = ((attributes.getInt(R.styleable.AspectRatioImageView_fit, 0) & 0x2) == 0x2);
        // NO_ID turns the ancestor lookup off.
        parentId = attributes.getResourceId(R.styleable.AspectRatioImageView_stretchParent, View.NO_ID);
        // Fractions of the ancestor's width and height this view may use; both default to 1.
        widthRatio = attributes.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1);
        heightRatio = attributes.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1);
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingHoriz = getPaddingLeft() + getPaddingRight();
        int paddingVert = getPaddingTop() + getPaddingBottom();
        double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingHoriz;
        double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingVert;
        // With both ratios at 1 the lookup is skipped, so stretchParent alone does not limit the
        // size.
        if ((parentId != View.NO_ID) && ((widthRatio != 1) || (heightRatio != 1))) {
            // Walks up the ancestors until the view with parentId is found; only the first match
            // is used.
            for (View vParent = (View)this.getParent();
                    vParent != null;
                    vParent = (View)vParent.getParent()) {
                if (vParent.getId() == parentId) {
                    ViewGroup.LayoutParams layoutParamsParent = vParent.getLayoutParams();
                    if (layoutParamsParent != null) {
                        double parentMaxWidth;
                        // MATCH_PARENT and WRAP_CONTENT are negative, so the ancestor's last
                        // measured width is used for them. Example: a width of 400 with widthRatio
                        // 0.5 and padding 20 gives 180.
                        if (layoutParamsParent.width > 0) {
                            parentMaxWidth = (layoutParamsParent.width * this.widthRatio) - paddingHoriz;
                        } else {
                            parentMaxWidth = (vParent.getMeasuredWidth() * this.widthRatio) - paddingHoriz;
                        }
                        double parentMaxHeight;
                        if (layoutParamsParent.height > 0) {
                            parentMaxHeight = (layoutParamsParent.height * this.heightRatio) - paddingVert;
                        } else {
                            parentMaxHeight = (vParent.getMeasuredHeight() * this.heightRatio) - paddingVert;
                        }
                        // Ancestor limits can only shrink the space, and a non-positive limit,
                        // such as one from an unmeasured ancestor, is ignored.
                        if (parentMaxWidth > 0) {
                            maxWidth = (maxWidth > parentMaxWidth) ? parentMaxWidth : maxWidth;
                        }
                        if (parentMaxHeight > 0) {
                            maxHeight = (maxHeight > parentMaxHeight) ? parentMaxHeight : maxHeight;
                        }
                    }
                    break;
                }
            }
        }

        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (fitWidth && fitHeight) {
                double origDrawableW = drawable.getIntrinsicWidth();
                double origDrawableH = drawable.getIntrinsicHeight();
                // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no
                // intrinsic size, so the fit is skipped for them.
                if (origDrawableW > 0 && origDrawableH > 0) {
                    // Fitting both ways takes the smaller scale so the image stays within both
                    // limits. Example: 300x300 space and a 200x100 drawable give scales 1.5 and 3,
                    // so 1.5 is used and the image is 300x150.
                    double scaleFactor = Math.abs(maxWidth / origDrawableW);
                    scaleFactor = Math.min(scaleFactor, Math.abs(maxHeight / origDrawableH));
                    // Adding 0.5 before the int cast rounds to the nearest pixel; padding is added
                    // back because the specs include it.
                    int newWidth = (int) (0.5 + (origDrawableW * scaleFactor)) + paddingHoriz;
                    int newHeight = (int) (0.5 + (origDrawableH * scaleFactor)) + paddingVert;
                    super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (fitWidth) {
                double origDrawableW = drawable.getIntrinsicWidth();
                if (origDrawableW > 0) {
                    double origDrawableH = drawable.getIntrinsicHeight();
                    // Height follows width through the drawable's ratio: width 300 and a 200x100
                    // drawable give 150 plus vertical padding, while the width spec passes through
                    // unchanged.
                    double adjustedImageHeight = ((maxWidth * origDrawableH) / origDrawableW);
                    int newHeight = (int) (0.5 + adjustedImageHeight) + paddingVert;
                    super.onMeasure(widthMeasureSpec,
                            MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (fitHeight) {
                double origDrawableH = drawable.getIntrinsicHeight();
                if (origDrawableH > 0) {
                    double origDrawableW = drawable.getIntrinsicWidth();
                    // Mirrors the width case: height 300 and a 100x200 drawable give a width of
                    // 150.
                    double adjustedImageWidth = ((maxHeight * origDrawableW) / origDrawableH);
                    int newWidth = (int)(0.5 + adjustedImageWidth) + paddingHoriz;
                    super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                            heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
