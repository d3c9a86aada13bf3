/*
 * Shows a text bubble with a triangle pointer. It inflates a layout that holds a text view and two
 * triangle views, and shows only one triangle depending on the direction attribute. attachTo then
 * keeps the bubble centred horizontally on a reference view. The bubble goes above that view for
 * DOWN and below it for any other direction, and this is redone every time the reference view lays
 * out.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.minoto.uilib.R;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.ASTriangleView.Direction;

/**
 * 气泡提示,顶部上方或底部下方有三角。
 */
public class ASTipView extends ZnoLinearLayout {

    private String text;
    private Direction direction;

    private ASTriangleView upTriangle;
    private ASTriangleView downTriangle;

    private ZnoTextView tipText;

    private RelativeDimensionHelper helper;

    public ASTipView(Context context) {
        super(context);
        init(context, null);
    }

    public ASTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ASTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this view as the root adds the layout's children to it, so the
        // findViewById calls below find them on this view.
        View view = LayoutInflater.from(context).inflate(R.layout.comp_tip_view, this);

        downTriangle = view.findViewById(R.id.tip_triangle_down);
        upTriangle = view.findViewById(R.id.tip_triangle_up);
        tipText = view.findViewById(R.id.tip_text);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ASTipView);

        text = typedArray.getString(R.styleable.ASTipView_android_text);

        // Direction defaults to DOWN when the attribute is absent. fromId throws
        // IllegalArgumentException for any id outside 1 to 4, so a bad XML value fails here in the
        // constructor.
        direction = Direction.fromId(
                typedArray.getInt(R.styleable.ASTipView_direction, Direction.DOWN.id));

        typedArray.recycle();

        helper = new RelativeDimensionHelper(this, context, attrs);

        tipText.setText(this.text);
        downTriangle.setDirection(direction);

        // For DOWN the lower triangle is shown, pointing down from a bubble that attachTo places
        // above its target. Every other direction shows the upper triangle instead.
        if (direction == Direction.DOWN) {
            downTriangle.setVisibility(View.VISIBLE);
            upTriangle.setVisibility(View.GONE);
        } else {
            upTriangle.setVisibility(View.VISIBLE);
            downTriangle.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the field in step with the shown text, since init also reads text from this field.
     */
    public void setText(String text) {
        this.text = text;
        tipText.setText(this.text);
    }

    /**
     * 放置在 view 上方或下方。
     *
     * @param view 参考的 view。
     */
    public void attachTo(View view) {
        // The position is only set inside the callback, so the bubble does not move until the
        // reference view lays out again. Each call adds one more listener.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Worked example: left 100 and right 300 give a centre of 200, and a bubble 80
                // wide then gets X = 160.
                int viewCenterX = left + (right - left) / 2;
                setX(viewCenterX - getWidth() / 2);

                // The 4 dp gap is converted to pixels for the current screen density.
                int offset = DimensionUtils.dpToPxOffset(getContext(), 4.0F);
                if (direction == Direction.DOWN) {
                    // With top 500, height 60 and an offset of 8, Y becomes 432, so the bubble's
                    // bottom edge sits 8 px above the reference view.
                    setY(top - getHeight() - offset);
                } else {
                    setY(bottom + offset);
                }
            }

        });
    }

}
