package com.minoto.uilib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.minoto.common.utils.DensityUtils;
import com.minoto.uilib.R;

/**
 * A thumbnail that shows a border round its edge while it is selected.
 */
public class ASBorderImageView extends AppCompatImageView {

    private final Paint borderPaint = new Paint();

    public ASBorderImageView(Context context) {
        super(context);
        init(context);
    }

    public ASBorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ASBorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2f));
        borderPaint.setColor(ContextCompat.getColor(context, R.color.uilib_selected_border));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // The stroke is centred on the line, so it is inset by half its width to stay inside.
            float inset = borderPaint.getStrokeWidth() / 2f;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}
