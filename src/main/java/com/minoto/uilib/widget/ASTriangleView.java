/*
 * Draws a filled triangle that points in one of four directions. Its colour comes from an
 * attribute, with red as the default. The measured size comes from RelativeDimensionHelper. onDraw
 * rebuilds the path from the current width and height on every draw, so setDirection only has to
 * invalidate. The nested Direction enum maps the integer ids used in attributes to constants.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import com.minoto.uilib.R;

public class ASTriangleView extends ZnoView {

    private Paint paint;
    private int color;
    private Direction direction;

    private RelativeDimensionHelper helper;

    public ASTriangleView(Context context) {
        super(context);
        init(context, null);
    }

    public ASTriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ASTriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ASTriangleView);

        // The colour is read only here, because no setter for it is shown.
        color = typedArray.getColor(R.styleable.ASTriangleView_color, Color.RED);

        // Direction defaults to DOWN (id 2), and an unknown id throws from fromId.
        direction = Direction.fromId(
                typedArray.getInt(R.styleable.ASTriangleView_direction, Direction.DOWN.id));

        typedArray.recycle();

        paint = new Paint();

        helper = new RelativeDimensionHelper(this, context, attrs);
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        // invalidate schedules a redraw, and onDraw then builds the path for the new direction.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // A new Path is built on every draw, so it always matches the view's current size.
        Path path = buildPath(direction);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size from the superclass is replaced by the helper's size, whatever the
        // measure specs say.
        setMeasuredDimension(helper.getWidth(), helper.getHeight());
    }

    /**
     * Puts the tip at the middle of the side named by the direction, with the base along the
     * opposite side. Example for UP with width 20 and height 10: the points are (10,0), (0,10) and
     * (20,10).
     */
    private Path buildPath(Direction direction) {
        Point p1 = new Point();
        Point p2 = null;
        Point p3 = null;

        int width = getWidth();
        int height = getHeight();

        if (direction == Direction.UP) {
            p1.x = width / 2;
            p1.y = 0;
            p2 = new Point(0, height);
            p3 = new Point(width, height);
        } else if (direction == Direction.DOWN) {
            p1.x = 0;
            p1.y = 0;
            p2 = new Point(width, 0);
            p3 = new Point(width / 2, height);
        } else if (direction == Direction.RIGHT) {
            p1.x = 0;
            p1.y = 0;
            p2 = new Point(0, height);
            p3 = new Point(width, height / 2);
        } else if (direction == Direction.LEFT) {
            p1.x = 0;
            p1.y = height / 2;
            p2 = new Point(width, 0);
            p3 = new Point(width, height);
        }

        // Only three points are added, which is enough because the FILL style closes the shape
        // when it is drawn.
        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);

        return path;
    }

    public enum Direction {

        RIGHT(1),

        DOWN(2),

        LEFT(3),

        UP(4);

        /**
         * These values match the integers that the direction attribute is read with.
         */
        int id;

        Direction(int id) {
            this.id = id;
        }

        /**
         * Scans values() in order and returns the first match. It throws IllegalArgumentException
         * with no message when no constant has the id.
         */
        static Direction fromId(int id) {
            for (Direction buttonType : values()) {
                if (buttonType.id == id) {
                    return buttonType;
                }
            }
            throw new IllegalArgumentException();
        }

    }

}
