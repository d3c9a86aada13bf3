/*
 * A full-screen cover menu inflated from a layout. It has two tap targets that forward to a
 * CoverMenuListener: the spine-text area calls onSpineText and the shuffle area calls onShuffle.
 */
package com.minoto.archive.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.archive.R;

/**
 * @Description act as Cover menu, including spine text and shuffle
 */
public class ArchiveCoverMenuWidget extends FrameLayout {
    public interface CoverMenuListener {
        void onSpineText();

        void onShuffle();
    }

    /**
     * May stay null, in which case taps are ignored. The click handlers read this field at tap
     * time, so setListener can set or replace it at any point after construction.
     */
    private CoverMenuListener listener;

    public ArchiveCoverMenuWidget(Activity activity) {
        super(activity);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        LayoutInflater.from(activity).inflate(R.layout.item_archive_cover_menu, this, true);
        findViewById(R.id.spineTextLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onSpineText();
                }
            }
        });
        findViewById(R.id.shuffleImageLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onShuffle();
                }
            }
        });
    }

    public void setListener(CoverMenuListener listener) {
        this.listener = listener;
    }
}
