package com.minoto.productbase.archive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.FrameLayout;

import com.minoto.uilib.widget.element.DragHolder;

public class ArchiveDragCallRenderer extends FrameLayout implements DragHolder {
    public ArchiveDragCallRenderer(Context context) {
        super(context);
    }

    public ArchiveDragCallRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArchiveDragCallRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getDragTag() {
        return null;
    }

    @Override
    public Type getDragType() {
        return Type.CAPTURE;
    }

    @Override
    public Object getDragData() {
        return null;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // Returning false declines the event, and for ACTION_DRAG_STARTED that means the view gets
        // no further events for that drag.
        if (!(event.getLocalState() instanceof DragHolder)) {
            return false;
        }
        if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
            if (listener != null) {
                listener.onDragEnter();
            }
        }
        // Exit, drop and end all count as leaving. A drop followed by the ended event therefore
        // calls onDragExit twice for one drag.
        if (event.getAction() == DragEvent.ACTION_DRAG_EXITED ||
                event.getAction() == DragEvent.ACTION_DRAG_ENDED ||
                event.getAction() == DragEvent.ACTION_DROP) {
            if (listener != null) {
                listener.onDragExit();
            }
        }
        return true;
    }

    private DragListener listener;

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    public interface DragListener {
        void onDragEnter();
        void onDragExit();
    }
}
