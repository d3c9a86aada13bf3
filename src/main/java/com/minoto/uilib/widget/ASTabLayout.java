package com.minoto.uilib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.uilib.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Themed TabLayout.
 */

public class ASTabLayout extends TabLayout {

    /**
     * Only the dispatcher in setupListenerDispatch is registered with TabLayout itself. Every
     * listener added through this class lands here and is called in the order it was added. The
     * no-op placeholderListener always comes first.
     */
    private List<OnTabSelectedListener> listeners;

    private boolean touchEnabled;

    private String fontName;
    private String selectedFontName;

    private ColorStateList textColor;
    private ColorStateList selectedTextColor;

    private RelativeDimensionHelper helper;

    public ASTabLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ASTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ASTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Touch is on by default. setTouchEnabled(false) makes dispatchTouchEvent swallow every
        // event.
        this.touchEnabled = true;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ASTabLayout);

        fontName = typedArray.getString(R.styleable.ASTabLayout_tabFont);

        selectedFontName = typedArray.getString(R.styleable.ASTabLayout_tabSelectedFont);

        textColor = typedArray.getColorStateList(R.styleable.ASTabLayout_tabTextColor);

        selectedTextColor = typedArray.getColorStateList(R.styleable.ASTabLayout_tabSelectedTextColor);

        typedArray.recycle();

        helper = new RelativeDimensionHelper(this, context, attrs);

        setupListenerDispatch();
    }

    /**
     * Dispatch the touch event to receiving children.
     *
     * @param event The event to dispatch.
     * @return {@code true} if the event should be consumed, otherwise {@code false} to ignore.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When touch is disabled, the event is reported as consumed but never reaches the tabs, so
        // taps do nothing.
        if (!touchEnabled) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Set whether Tab is touched or not.
     *
     * @param enabled Whether can be touched.
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * Tab select.
     *
     * @param position If tab is not present, false is returned.
     */
    public boolean selectTab(int position) {
        // Out-of-range positions return false instead of calling select() on a null tab.
        if (position >= 0 && position < getTabCount()) {
            getTabAt(position).select();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add a tab.
     *
     * @param tab         The tab to add.
     * @param setSelected Whether the tab should be selected.
     */
    @Override
    public void addTab(Tab tab, boolean setSelected) {
        super.addTab(tab, setSelected);
        // styleTab installs the custom view. The next line needs it because
        // getCustomView().getParent() is only non-null once the tab is styled and attached.
        styleTab(tab);

        // Remove the touch listener on the tab view.
        ((View) tab.getCustomView().getParent()).setOnTouchListener(null);
    }

    /**
     * Add {@code listener} to listen tab selected, tab unselected and tab reselected event.
     *
     * @param listener {@code OnTabSelectedListener} instance.
     */
    @Override
    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // A null listener is ignored. Non-null ones go to this class's list, not to TabLayout, and
        // are reached through the single dispatcher.
        if (null != listener) {
            ensureListeners();
            listeners.add(listener);
        }
    }

    /**
     * Remove {@code listener} that was added by {@link #addOnTabSelectedListener}.
     *
     * @param listener {@code OnTabSelectedListener} instance.
     */
    @Override
    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        if (null != listeners) {
            listeners.remove(listener);
        }
        super.removeOnTabSelectedListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size from RelativeDimensionHelper replaces whatever TabLayout measured.
        setMeasuredDimension(helper.getWidth(), helper.getHeight());
    }

    /**
     * Creates the list on first use and seeds it with the placeholder, so the list is never empty
     * once it exists.
     */
    private void ensureListeners() {
        if (null == listeners) {
            this.listeners = new ArrayList<>();
            this.listeners.add(placeholderListener);
        }
    }

    private void setupListenerDispatch() {
        ensureListeners();

        // Registered exactly once, from init. It fans each callback out to the current contents of
        // listeners.
        ASTabLayout.super.addOnTabSelectedListener(new OnTabSelectedListener() {

            @Override
            public void onTabSelected(Tab tab) {
                // This iterates the live ArrayList. Adding a listener from inside a callback
                // changes the list mid-loop, which the iterator rejects with
                // ConcurrentModificationException.
                for (BaseOnTabSelectedListener listener : listeners) {
                    listener.onTabSelected(tab);
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                for (BaseOnTabSelectedListener listener : listeners) {
                    listener.onTabUnselected(tab);
                }
            }

            @Override
            public void onTabReselected(Tab tab) {
                for (BaseOnTabSelectedListener listener : listeners) {
                    listener.onTabReselected(tab);
                }
            }

        });

    }

    /**
     * Use ZnoTextView as the CustomView of tab.
     *
     * @param tab The tab to style.
     */
    private void styleTab(Tab tab) {
        // The title text is copied from the tab once, when the tab is added.
        ZnoTextView titleView = new ZnoTextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setText(tab.getText());

        TextStyleAttributes textStyle = titleView.getStyler();
        textStyle.typeFace = fontName;
        textStyle.selectedFont = selectedFontName;
        textStyle.textColor = textColor;
        textStyle.selectedTextColor = selectedTextColor;
        // The text size comes from the layout's RelativeDimensionHelper, so all tabs share it.
        textStyle.textSize = helper.textSize;
        textStyle.applyAll();

        tab.setCustomView(titleView);
    }

    /**
     * A no-op entry that keeps the listener list non-empty.
     */
    private OnTabSelectedListener placeholderListener = new OnTabSelectedListener() {

        @Override
        public void onTabSelected(Tab tab) {
        }

        @Override
        public void onTabUnselected(Tab tab) {
        }

        @Override
        public void onTabReselected(Tab tab) {
        }

    };

}
