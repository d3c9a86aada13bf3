/*
 * Sizes, pads and spaces a view from x1* float attributes, each converted to pixels with
 * DimensionUtils. Widths and horizontal padding or margins use scaleByWidth, and heights and
 * vertical ones use scaleByHeight. Padding is applied in the constructor. Size and margins wait
 * for the first attach to a window, because they are written into the view's layout params. An
 * attribute of zero or less keeps the view's own value.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.uilib.R;
import com.minoto.uilib.util.DimensionUtils;

public class RelativeDimensionHelper {
    /**
     * Read from the attributes but not applied by this class; callers read it directly.
     */
    public float textSize;
    private View view;
    private float relativeWidth;
    private float relativeHeight;
    private boolean keepRatio;
    private float padding;
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float paddingBottom;

    private float marginLeft;
    private float marginRight;
    private float marginTop;
    private float marginBottom;

    private View.OnAttachStateChangeListener attachListener;

    private int width;
    private int height;

    public RelativeDimensionHelper(View view, final Context context, AttributeSet attrs) {
        this.view = view;
        // Without attributes no listener is added and every value stays 0, so the getters fall
        // back to measured sizes.
        if (attrs == null) {
            return;
        }
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {

            }
            @Override
            public void onViewAttachedToWindow(View v) {

                // One-shot listener: it removes itself before applying, so later reattaches do not
                // apply size and margins again.
                view.removeOnAttachStateChangeListener(attachListener);
                attachListener = null;
                applySize(v);
                applyMargins(v);
            }
        };

        view.addOnAttachStateChangeListener(attachListener);

        // Must come before resolveSizes and applyPadding, which read the fields it fills.
        readAttributes(context, attrs);
        resolveSizes(context);
        applyPadding(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RelativeDimension);
        textSize = a.getFloat(R.styleable.RelativeDimension_x1TextSize, 0);
        relativeWidth = a.getFloat(R.styleable.RelativeDimension_x1Width, 0);
        relativeHeight = a.getFloat(R.styleable.RelativeDimension_x1Height, 0);
        keepRatio = a.getBoolean(R.styleable.RelativeDimension_x1KeepRatio, false);
        padding = a.getFloat(R.styleable.RelativeDimension_x1Padding, 0);
        paddingLeft = a.getFloat(R.styleable.RelativeDimension_x1PaddingLeft, 0);
        paddingRight = a.getFloat(R.styleable.RelativeDimension_x1PaddingRight, 0);
        paddingTop = a.getFloat(R.styleable.RelativeDimension_x1PaddingTop, 0);
        paddingBottom = a.getFloat(R.styleable.RelativeDimension_x1PaddingBottom, 0);

        marginLeft = a.getFloat(R.styleable.RelativeDimension_x1MarginLeft, 0);
        marginRight = a.getFloat(R.styleable.RelativeDimension_x1MarginRight, 0);
        marginTop = a.getFloat(R.styleable.RelativeDimension_x1MarginTop, 0);
        marginBottom = a.getFloat(R.styleable.RelativeDimension_x1MarginBottom, 0);

        a.recycle();


    }

    private void resolveSizes(Context context) {
        int width = 0;
        int height = 0;
        // With keepRatio both sides use the width-based scale, so both follow one reference. Both
        // values must be positive, otherwise both stay 0 and no size is applied.
        if (keepRatio) {
            if (relativeWidth > 0 && relativeHeight > 0) {
                width = DimensionUtils.scaleByWidth(context, relativeWidth);
                height = DimensionUtils.scaleByWidth(context, relativeHeight);
            }
        } else {
            if (relativeWidth > 0) {
                width = DimensionUtils.scaleByWidth(context, relativeWidth);
            }
            if (relativeHeight > 0) {
                height = DimensionUtils.scaleByHeight(context, relativeHeight);
            }
        }
        this.width = width;
        this.height = height;
    }

    private void applySize(View v) {
        if (this.width > 0) {
            // Only positive resolved sizes overwrite the layout params, so a 0 leaves the layout's
            // own width or height.
            v.getLayoutParams().width = this.width;
        }
        if (this.height > 0) {
            v.getLayoutParams().height = this.height;
        }
    }

    private void applyPadding(Context context) {
        int pl;
        int pr;
        int pt;
        int pb;
        // When no padding attribute is positive, the view's existing padding is left alone.
        if (padding > 0 || paddingLeft > 0 || paddingRight > 0 || paddingTop > 0 || paddingBottom > 0) {
            pl = view.getPaddingLeft();
            pr = view.getPaddingRight();
            pt = view.getPaddingTop();
            pb = view.getPaddingBottom();

            // The shared value fills all four sides first, and any positive per-side value then
            // overrides its side. For example, padding plus paddingTop gives a height-scaled top
            // and width-scaled other sides.
            if (padding > 0) {
                pl = pr = pt = pb = DimensionUtils.scaleByWidth(context, padding);
            }
            if (paddingLeft > 0) {
                pl = DimensionUtils.scaleByWidth(context, paddingLeft);
            }
            if (paddingRight > 0) {
                pr = DimensionUtils.scaleByWidth(context, paddingRight);
            }
            if (paddingTop > 0) {
                pt = DimensionUtils.scaleByHeight(context, paddingTop);
            }
            if (paddingBottom > 0) {
                pb = DimensionUtils.scaleByHeight(context, paddingBottom);
            }
            view.setPadding(pl, pt, pr, pb);
        }
    }

    private void applyMargins(View v) {
        Context context = v.getContext();
        if (marginLeft > 0 || marginRight > 0 || marginTop > 0 || marginBottom > 0) {
            ViewGroup.LayoutParams rlp = v.getLayoutParams();
            // Margins apply only to MarginLayoutParams; other layout param types are skipped.
            if (rlp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rlp;
                int pl = lp.leftMargin;
                int pr = lp.rightMargin;
                int pt = lp.topMargin;
                int pb = lp.bottomMargin;
                if (marginLeft > 0) {
                    pl = DimensionUtils.scaleByWidth(context, marginLeft);
                }
                if (marginRight > 0) {
                    pr = DimensionUtils.scaleByWidth(context, marginRight);
                }
                if (marginTop > 0) {
                    pt = DimensionUtils.scaleByHeight(context, marginTop);
                }
                if (marginBottom > 0) {
                    pb = DimensionUtils.scaleByHeight(context, marginBottom);
                }
                lp.setMargins(pl, pt, pr, pb);
                // Setting the params back asks the view to lay out again so the new margins take
                // effect.
                v.setLayoutParams(rlp);

            }
        }
    }

    /**
     * Uses the resolved width when positive, otherwise the view's measured width, which is 0
     * before measurement.
     */
    public int getWidth() {
        int width = this.width;
        if (width <= 0) {
            width = view != null ? view.getMeasuredWidth() : 0;
        }
        return width;
    }

    public int getHeight() {
        int height = this.height;
        if (height <= 0) {
            height = view != null ? view.getMeasuredHeight() : 0;
        }
        return height;
    }
}
