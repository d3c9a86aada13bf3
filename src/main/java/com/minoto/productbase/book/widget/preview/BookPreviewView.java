/*
 * Frame that hosts a FlipView for paging through a book preview. Touch events go to an optional
 * SwipeTouchListener and then to the flip view, and flip callbacks record the current page and
 * whether a flip is in progress. Instances are made through Builder, which hands the context and
 * holder to the private constructor.
 */
package com.minoto.productbase.book.widget.preview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.BaseAdapter;

import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.widget.preview.flip.FlipView;
import com.minoto.productbase.book.widget.preview.flip.OverFlipMode;
import com.minoto.uilib.widget.SwipeTouchListener;
import com.minoto.uilib.widget.ZnoFrameLayout;

import java.util.concurrent.atomic.AtomicBoolean;

public class BookPreviewView extends ZnoFrameLayout implements FlipView.OnFlipListener {
    protected BaseBookHolder holder;
    protected FlipView flipView;
    protected int currentPage = 0;
    protected Context context;
    private SwipeTouchListener touchListener;
    private boolean interceptTouches = false;
    /**
     * False from onFlipStart until onPageFlipped; starts true because no flip is running yet.
     */
    private AtomicBoolean pageFlipped = new AtomicBoolean(true);

    private BookPreviewView(Builder builder) {
        super(builder.context);
        holder = builder.holder;
        // Assigns the field and passes the same context on; initFlipView then sets it again.
        initFlipView(context = builder.context);
    }

    protected void initFlipView(Context context) {
        this.context = context;
        flipView = new FlipView(context);
        flipView.setOnFlipListener(this);
        flipView.setOverFlipMode(OverFlipMode.GLOW);
        addView(flipView);
    }

    public int getCurrentPage() {
        // Asks the flip view directly rather than reading the currentPage field.
        return flipView.getCurrentPage();
    }

    public void setTouchListener(SwipeTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onFlipStart() {
        pageFlipped.set(false);
    }

    @Override
    public void onPageFlipped(FlipView flipView, int page, long id) {
        pageFlipped.set(true);
        currentPage = page;
    }

    public void setAdapter(BaseAdapter adapter) {
        flipView.setAdapter(adapter);
    }

    public void setInterceptTouches(boolean interceptTouches) {
        // The flag goes both to the flip view and to this view's onInterceptTouchEvent.
        flipView.setInterceptTouches(interceptTouches);
        this.interceptTouches = interceptTouches;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A local copy, so the same reference is used for the null check and for the call.
        SwipeTouchListener touchListener = this.touchListener;
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }

        // super is not called, so each event goes to the listener and then only to flipView, and
        // every event returns true. A new gesture (ACTION_DOWN) first unlocks dragging on the flip
        // view.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            flipView.dispatchTouchEvent(event);
        } else {
            flipView.setDragLocked(false);
            flipView.dispatchTouchEvent(event);
        }

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouches || super.onInterceptTouchEvent(ev);
    }

    public static class Builder {
        private Context context;
        private BaseBookHolder holder;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setHolder(BaseBookHolder holder) {
            this.holder = holder;
            return this;
        }

        public BookPreviewView build() {
            return new BookPreviewView(this);
        }

    }

}
