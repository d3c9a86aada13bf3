/*
 * Hosts a page frame that callers size, position and fill, and that acts as a drop target for
 * drags whose local state is a DragHolder. When an image drag is dropped on the page, the drag's
 * tag is passed to the ImageDropListener as the image name.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.uilib.widget.element.DragHolder;

public class BookPageRenderer extends FrameLayout {
    private FrameLayout pageView;
    private ImageDropListener listener;

    public BookPageRenderer(Context context) {
        super(context);
        setupViews(context);
    }

    public BookPageRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public BookPageRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    public void setListener(ImageDropListener listener) {
        this.listener = listener;
    }

    private void setupViews(Context context) {
        pageView = new PageDropView(context);
        addView(pageView);
    }

    /**
     * Fresh LayoutParams in pixels replace any earlier ones; setPageSize does the same for the
     * inner page.
     */
    public void setSize(int width, int height) {
        LayoutParams params = new LayoutParams(width, height);
        setLayoutParams(params);
    }

    public void setPageSize(int width, int height) {
        LayoutParams params = new LayoutParams(width, height);
        pageView.setLayoutParams(params);
    }

    public void setPagePosition(float x, float y) {
        pageView.setX(x);
        pageView.setY(y);
    }

    public void addPageContent(View content) {
        pageView.addView(content);
    }

    public interface ImageDropListener {
        void onImageDropped(String imageName);
    }

    public final class PageDropView extends FrameLayout {

        public PageDropView(Context context) {
            super(context);
        }

        @Override
        public boolean onDragEvent(DragEvent dragEvent) {
            // A drag without a DragHolder local state is refused by returning false, so this view
            // gets no further events for that drag, including its drop.
            if (!(dragEvent.getLocalState() instanceof DragHolder)) {
                return false;
            }

            DragHolder state = (DragHolder) dragEvent.getLocalState();

            // Only the drop of an IMAGE-type drag reaches the listener. Every other action, such
            // as entered or exited, is accepted and ignored.
            if (dragEvent.getAction() == DragEvent.ACTION_DROP && state.getDragType() == DragHolder.Type.IMAGE) {
                if (listener != null) {
                    listener.onImageDropped(state.getDragTag());
                }
            }

            // Returning true, above all for ACTION_DRAG_STARTED, keeps this view receiving the
            // drag's later events up to the drop.
            return true;
        }
    }
}
