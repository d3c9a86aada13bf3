/*
 * Shows one photo cell in a grid: the image, a use-count badge, and a button that takes clicks and
 * starts drags on long press. A long press vibrates, starts a system drag carrying the image URL
 * with this view as local state, and dims the cell. Drag events undim it, and the end of the drag
 * calls the completion listener only on the cell that started it. The DragHolder methods describe
 * the payload to drop targets as an image keyed by the same URL.
 */
package com.minoto.book.widget;

import android.content.ClipData;
import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.minoto.book.R;
import com.minoto.uilib.widget.ImageDragShadowBuilder;
import com.minoto.uilib.widget.ZnoButton;
import com.minoto.uilib.widget.element.DragHolder;
import com.bumptech.glide.Glide;

import java.text.MessageFormat;

public class BookPhotoItemRenderer extends FrameLayout implements View.OnLongClickListener, DragHolder {
    private String imageUrl;

    private ZnoButton actionButton;
    private ImageView imageView;
    private TextView countText;

    private DragCompleteListener dragListener;

    public BookPhotoItemRenderer(Context context) {
        super(context);
        init(context);
    }

    public BookPhotoItemRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookPhotoItemRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_photo_grid, this, true);
        imageView = (ImageView) findViewById(R.id.iv_image);
        actionButton = (ZnoButton) findViewById(R.id.btn_covert);
        countText = (TextView) findViewById(R.id.text_count);

        actionButton.setLongClickable(true);
        actionButton.setOnLongClickListener(this);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        Glide.with(getContext())
                .asBitmap()
                .load(imageUrl)
                .into(imageView);
    }

    /**
     * Hides the badge first so a recycled cell drops an old count; counts of zero or less stay
     * hidden. MessageFormat applies the locale's number format, so 1234 shows as 1,234 in English.
     */
    public void setUseCount(int count) {
        countText.setVisibility(GONE);
        if (count > 0) {
            countText.setVisibility(VISIBLE);
            countText.setText(MessageFormat.format("{0}", count));
        }
    }

    public BookPhotoItemRenderer setDragCompleteListener(DragCompleteListener listener) {
        this.dragListener = listener;
        return this;
    }

    /**
     * Routes the listener to the action button, the same view that handles long presses.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    @Override
    public boolean onLongClick(View view) {
        // Without a vibrator service the long press is not consumed and no drag starts.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return false;
        }
        vibrator.vibrate(30);

        boolean rc = startDrag(ClipData.newPlainText("", imageUrl), new ImageDragShadowBuilder(imageView), this, 0);
        // The cell dims only if the system accepted the drag; the long press is consumed either
        // way.
        if (rc) {
            setDragging(true);
        }

        return true;
    }

    /**
     * Returning true keeps this view receiving drag events. Every listening view sees
     * ACTION_DRAG_ENDED, so the local-state check fires the listener only on the cell that began
     * the drag.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DROP) {
            setDragging(false);
        } else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            setDragging(false);
            if (event.getLocalState() == this && dragListener != null) {
                dragListener.onDragComplete();
            }
        }
        return true;
    }

    @Override
    public Type getDragType() {
        return Type.IMAGE;
    }

    @Override
    public String getDragData() {
        return imageUrl;
    }

    private void setDragging(boolean dragging) {
        if (dragging) {
            setAlpha(0.6f);
        } else {
            setAlpha(1f);
        }
    }

    @Override
    public String getDragTag() {
        return null;
    }

    public interface DragCompleteListener {
        void onDragComplete();
    }
}
