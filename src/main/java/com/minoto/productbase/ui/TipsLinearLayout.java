/*
 * Vertical overlay that dims its whole area with translucent black, except for one "tip" child
 * left showing through a cleared rectangle. The tip child's id comes from the tipViewId attribute
 * or setTipViewId and is looked up on every draw. Every touch that reaches this layout is
 * consumed.
 */
package com.minoto.productbase.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minoto.productbase.R;

public class TipsLinearLayout extends LinearLayout {
    private Paint maskPaint;
    /**
     * -1 means no tip view has been chosen yet.
     */
    private int tipViewId = -1;

    public TipsLinearLayout(Context context, int contentViewId) {
        super(context);

        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(contentViewId, this, true);

        init(context, null);
    }

    public TipsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TipsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setBackgroundColor(Color.TRANSPARENT);

        maskPaint = new Paint();
        // SRC_IN with a transparent colour turns the drawn rectangle fully transparent inside the
        // layer, cutting a hole in the dim.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskPaint.setColor(Color.TRANSPARENT);

        if (attrs != null) {
            TypedArray tArray = context.obtainStyledAttributes(attrs,
                    R.styleable.CropLinearLayout);

            tipViewId = tArray.getInteger(R.styleable.CropLinearLayout_tipViewId, -1);
            tArray.recycle();
        }
    }

    public void setTipViewId(int id) {
        tipViewId = id;
    }

    public void setChildClickListener(int viewId, OnClickListener listener) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private View getTipView() {
        // This throws until an id comes from the tipViewId attribute or from setTipViewId.
        if (tipViewId == -1) {
            throw new RuntimeException("Prompt view id is not set! Please execute setTipViewId() first!");
        }
        return findViewById(tipViewId);
    }

    public MarginLayoutParams getTipLayoutParams() {
        ViewGroup.LayoutParams params = getTipView().getLayoutParams();

        if (params instanceof MarginLayoutParams) {
            return (MarginLayoutParams) params;
        } else {
            // A non-margin params object is wrapped in a new MarginLayoutParams, so changing it
            // does nothing to the view unless it is set back on the view.
            return new MarginLayoutParams(params);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getChildCount() <= 0) {
            return;
        }

        // The offscreen layer keeps the hole limited to the dim, so content drawn beneath this
        // view is not cleared.
        int counter = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // #99000000 is black at alpha 153 of 255, about 60 percent.
        int alpha = Color.parseColor("#99000000");
        canvas.drawColor(alpha);

        View view = getTipView();
        // The bounds are relative to the tip view's own parent, so they line up only when that
        // parent is this layout.
        RectF tipRect = new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

        canvas.drawRect(tipRect, maskPaint);
        canvas.restoreToCount(counter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch that reaches this layout keeps it from passing to views beneath
        // the overlay.
        return true;
    }
}
