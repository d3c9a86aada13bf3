/*
 * Selectable tile showing a shape icon and a label, both read from XML attributes and shown in the
 * inflated item_shape layout. Selection sets full opacity when on and half opacity when off, and
 * passes the same state to the label.
 */
package com.minoto.wallart.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.minoto.wallart.R;

public class ShapeItemView extends FrameLayout {

    private String shapeText;
    private int shapeIcon;
    private TextView label;

    public ShapeItemView(Context context) {
        this(context, null);
    }

    public ShapeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes must be read first because initViews applies shapeText and shapeIcon to the
        // inflated views.
        readAttributes(context, attrs, defStyle);
        initViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ShapeItemView, defStyle, 0);

        shapeText = a.getString(R.styleable.ShapeItemView_shapeText);
        // Falls back to the square icon when no shapeIcon is given; shapeText stays null when
        // absent.
        shapeIcon = a.getResourceId(R.styleable.ShapeItemView_shapeIcon, R.drawable.ic_shape_square);

        // The typed array is recycled once both values are copied out.
        a.recycle();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_shape, this);

        ImageView mShape = findViewById(R.id.viewShape);
        mShape.setImageResource(shapeIcon);

        label = findViewById(R.id.viewShapeText);
        label.setText(shapeText);
    }

    @Override
    public void setSelected(boolean selected) {
        // The tile's own state is set first, then the label mirrors it so its selected styling
        // follows the tile.
        super.setSelected(selected);
        label.setSelected(selected);
        if (selected) {
            setAlpha(1f);
        } else {
            setAlpha(0.5f);
        }

    }
}
