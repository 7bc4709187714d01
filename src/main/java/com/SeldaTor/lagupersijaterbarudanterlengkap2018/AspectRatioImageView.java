/*
 * ImageView that sizes itself to its drawable's aspect ratio on the axes chosen in XML, and can
 * first cap the available space at a fraction of a chosen ancestor's size. The constructor reads
 * the axis flags, the ancestor id and the two ratios once into final fields, and every onMeasure
 * pass uses them. Each pass clamps the content box to the ancestor, then builds EXACTLY specs from
 * the drawable's intrinsic size for the adjusted axes. With no drawable, a non-positive intrinsic
 * size or no axis flag set, the incoming specs are used unchanged.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    
    /**
     * Fractions of the ancestor's width and height, both defaulting to 1; when both are exactly 1
     * the ancestor clamp is skipped entirely.
     */
    private final double widthRatio, heightRatio;
    private final boolean adjustWidth;
    private final boolean adjustHeight;
    /**
     * Id of the ancestor used for the clamp, or -1 when none was set.
     */
    private final int parentId;
    
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // Attribute 0 is a bit set: bit value 1 turns on width adjustment and 2 height adjustment,
        // so 3 enables both.
        adjustWidth = (typedArray.getInt(0, 0) & 1) == 1;
        adjustHeight = (typedArray.getInt(0, 0) & 2) == 2;
        parentId = typedArray.getResourceId(2, -1);
        widthRatio = typedArray.getFloat(3, 1f);
        heightRatio = typedArray.getFloat(1, 1f);
        typedArray.recycle();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        
        // Start from the content box, spec size minus padding: a 500 spec with 10px padding on
        // each side gives 480.
        double width = widthSize - paddingH;
        double height = heightSize - paddingV;
        if (parentId != -1 && (widthRatio != 1.0 || heightRatio != 1.0)) {
            // walk up the ancestors until the one with the configured id; stop at the top of the view tree
            ViewParent viewParent = this.getParent();
            View parent = viewParent instanceof View ? (View) viewParent : null;
            while (parent != null) {
                if (parent.getId() == parentId) {
                    break;
                }
                viewParent = parent.getParent();
                parent = viewParent instanceof View ? (View) viewParent : null;
            }
            if (parent != null) {
                ViewGroup.LayoutParams lp = parent.getLayoutParams();
                if (lp != null) {
                    double parentWidthAdjusted;
                    double parentHeightAdjusted;
                    // A positive layout width is a fixed pixel size; zero, MATCH_PARENT and
                    // WRAP_CONTENT fall back to the ancestor's last measured width. Example:
                    // lp.width 1000, widthRatio 0.5, paddingH 20 gives 480.
                    if (lp.width > 0) {
                        parentWidthAdjusted = lp.width * widthRatio - paddingH;
                    } else {
                        parentWidthAdjusted = parent.getMeasuredWidth() * widthRatio - paddingH;
                    }
                    if (lp.height > 0) {
                        parentHeightAdjusted = lp.height * heightRatio - paddingV;
                    } else {
                        parentHeightAdjusted = parent.getMeasuredHeight() * heightRatio - paddingV;
                    }
                    // Only shrink, and ignore a non-positive limit: with a limit of 480, a width
                    // of 700 becomes 480 while 300 stays.
                    if (parentWidthAdjusted > 0 && width > parentWidthAdjusted) width = parentWidthAdjusted;
                    if (parentHeightAdjusted > 0 && height > parentHeightAdjusted) height = parentHeightAdjusted;
                }
            }
        }
        
        Drawable drawable = this.getDrawable();
        if (drawable != null) {
            if (adjustWidth && adjustHeight) {
                double dw = drawable.getIntrinsicWidth();
                double dh = drawable.getIntrinsicHeight();
                if (dw > 0 && dh > 0) {
                    // The smaller axis scale wins so the drawable fits the box: 200x100 in 480x600
                    // gives min(2.4, 6) = 2.4, so 480x240 plus padding. Math.abs keeps the scale
                    // non-negative when padding exceeds the spec size, and +0.5 rounds to nearest.
                    double scale = Math.min(Math.abs(width / dw), Math.abs(height / dh));
                    super.onMeasure(MeasureSpec.makeMeasureSpec((int)(dw * scale + 0.5) + paddingH, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)(dh * scale + 0.5) + paddingV, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (adjustWidth) {
                double dw = drawable.getIntrinsicWidth();
                if (dw > 0) {
                    // The width spec passes through; height is the content width times the
                    // drawable's height/width, so 480 wide and a 200x100 drawable give 240 plus
                    // vertical padding.
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(width * drawable.getIntrinsicHeight() / dw + 0.5) + paddingV, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (adjustHeight) {
                double dh = drawable.getIntrinsicHeight();
                if (dh > 0) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec((int)(height * drawable.getIntrinsicWidth() / dh + 0.5) + paddingH, MeasureSpec.EXACTLY), heightMeasureSpec);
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
