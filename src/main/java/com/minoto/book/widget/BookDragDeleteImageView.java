/*
 * Acts as a drop target that shows a tinted hint while an element is being dragged and hands the
 * dropped photo element to a PhotoDropListener. It is fully transparent at rest and becomes opaque
 * only between ACTION_DRAG_STARTED and the drop or drag end. Drags from other DragHolder types are
 * accepted without any visual change.
 */
package com.minoto.book.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.minoto.book.R;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.ui.PhotoHolder;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.element.DragHolder;

public class BookDragDeleteImageView extends ZnoFrameLayout implements DragHolder {

    private TextView dropText;
    private ImageView dropImage;

    public interface PhotoDropListener {
        void onPhotoDropped(PhotoElement photo);
    }

    private PhotoDropListener listener;

    public BookDragDeleteImageView(Context context) {
        super(context);

        initViews(context);
    }

    public BookDragDeleteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public BookDragDeleteImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_drap_delete_image, this);

        dropText = (TextView) findViewById(R.id.dropTextView);
        dropImage = (ImageView) findViewById(R.id.dropImageView);

        // Starts tinted and transparent, and the same partly transparent red tint returns whenever
        // the drag moves back out.
        setBackgroundColor(0x4DDE3418);
        hideHighlight();
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // Returning false here tells the framework this view does not want events for the rest of
        // this drag.
        if (!(event.getLocalState() instanceof DragHolder)) {
            return false;
        }

        DragHolder holder = (DragHolder) event.getLocalState();
        // Still returns true, so such drags keep sending events here, but nothing is shown and
        // nothing is dropped.
        if (holder.getDragType() != Type.ELEMENT) {
            return true;
        }

        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            dropText.setVisibility(VISIBLE);
            dropImage.setVisibility(GONE);
            setBackgroundColor(0x4DDE3418);
            showHighlight();
        }

        if(event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
            dropText.setVisibility(GONE);
            dropImage.setVisibility(VISIBLE);
            setBackgroundColor(Color.TRANSPARENT);
        }

        if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
            dropText.setVisibility(VISIBLE);
            dropImage.setVisibility(GONE);
            setBackgroundColor(0x4DDE3418);
        }

        // Assumes element drags carry a PhotoHolder as their drag data; with no listener set, the
        // drop is consumed and nothing is reported.
        if(event.getAction() == DragEvent.ACTION_DROP && listener != null) {
            PhotoHolder ph = (PhotoHolder) holder.getDragData();
            listener.onPhotoDropped(ph.getElement());
        }

        // DROP is handled here as well as ENDED, so the view is hidden at once instead of waiting
        // for the end event.
        if (event.getAction() == DragEvent.ACTION_DRAG_ENDED
                || event.getAction() == DragEvent.ACTION_DROP) {
            hideHighlight();
        }

        return true;
    }

    private void showHighlight() {
        setAlpha(1);
    }

    private void hideHighlight() {
        // Hidden through alpha rather than visibility, so the view keeps its place in the layout.
        setAlpha(0);
    }

    @Override
    public String getDragTag() {
        return null;
    }

    @Override
    public Object getDragData() {
        return null;
    }

    @Override
    public Type getDragType() {
        // Reports this view as a CAPTURE holder with no tag or data, unlike the element holders it
        // reacts to.
        return Type.CAPTURE;
    }

    public void setListener(PhotoDropListener listener) {
        this.listener = listener;
    }
}
