/*
 * Provides a bottom sheet dialog with Cancel and Confirm buttons around a content area that each
 * subclass supplies through createContentView. onAttach stores the context, and onCreateDialog
 * then builds the dialog using the options set beforehand, inflates the shared layout, installs a
 * behavior that ignores drags, and adds the subclass view; onStart expands the sheet. Results go
 * to a SelectionListener: subclasses call onSelect, the buttons report onConfirm or onCancel, and
 * any other dismissal reports onCancel. The buttonReported flag keeps a button press from also
 * being reported as a cancel by the dismiss it triggers.
 */
package com.minoto.productbase.book.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.minoto.productbase.R;
import com.minoto.uilib.widget.ZnoTextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class  BookOptionBottomSheet<T> extends BottomSheetDialogFragment implements View.OnClickListener {
    private ZnoTextView cancelButton;
    private ZnoTextView confirmButton;
    private View contentView;
    private BottomSheetDialog dialog;
    /**
     * Set by a button press just before dismiss and cleared in onDismiss, so it covers exactly one
     * dismissal.
     */
    private boolean buttonReported;

    /**
     * Set in onAttach. onCreateDialog and subclass content views use it, so neither works before
     * the fragment is attached.
     */
    public Context context;
    private NoSlideBottomSheetBehavior bottomSheetBehavior;
    /**
     * Height of the inflated sheet content, either in pixels or as a LayoutParams constant. It is
     * read once, when the dialog is built.
     */
    protected int contentHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private boolean cancelable = true;
    private boolean dimBackground = false;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new BottomSheetDialog(context);
        dialog.setCanceledOnTouchOutside(true);

        // A dim amount of 0.5 half-darkens the screen behind the sheet, and 0 leaves it undimmed.
        if (dimBackground)
            dialog.getWindow().setDimAmount(0.5f);
        else
            dialog.getWindow().setDimAmount(0);

        // A non-cancelable sheet can't be cancelled through the dialog. The key listener consumes
        // KEYCODE_BACK by returning true and lets every other key through.
        if (!this.cancelable) {
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        return true;

                    return false;
                }
            });
        }


        // The shared layout holds the ll_container slot and the two buttons that setupViews looks
        // up.
        contentView = View.inflate(context, R.layout.fragment_book_option_bottom_sheet, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);

        contentView.setLayoutParams(layoutParams);

        dialog.setContentView(contentView);
        // After setContentView, the content's parent is the sheet view inside the dialog's
        // CoordinatorLayout. Its params carry the sheet behavior, so setting the behavior there
        // replaces the default dragging one.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        bottomSheetBehavior = new NoSlideBottomSheetBehavior();

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Reaching STATE_COLLAPSED closes the sheet instead of leaving it partly visible.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {        }
        });

        if (params != null) {
            params.setBehavior(bottomSheetBehavior);
        }

        setupViews(contentView);
        return dialog;
    }

    // Bottom sheet behavior that ignores drag and nested scroll gestures.
    public class NoSlideBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

        @Override
        public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
            return false;
        }

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int axes) {
            return false;
        }

        @Override
        public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        }

        @Override
        public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target) {
        }

        @Override
        public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Read only in onCreateDialog, so it must be set before the dialog is created;
     * setContentHeight follows the same rule.
     */
    public void setDimBackground(boolean dim) {
        this.dimBackground = dim;
    }

    public void setContentHeight(int height) {
        this.contentHeight = height;
    }

    /**
     * Called from setupViews while the dialog is built, when context is already set. Returning
     * null leaves the content area empty.
     */
    public abstract View createContentView();

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismiss that follows Confirm or Cancel skips onCancel, since the button has already
        // reported. The flag is cleared so the next dismiss reports normally.
        if (buttonReported) {
            buttonReported = false;
            return;
        }

        if (this.listener != null)
            this.listener.onCancel();
    }

    /**
     * Expanding on start shows the whole sheet at once. The behavior stays null until
     * onCreateDialog has run.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (bottomSheetBehavior != null)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Expects the inflated layout to contain ll_container, btn_cancel and btn_confirm. The
     * subclass view is appended to the container.
     */
    private void setupViews(View view) {
        LinearLayout container = view.findViewById(R.id.ll_container);

        if (createContentView() != null)
            container.addView(createContentView());

        cancelButton = view.findViewById(R.id.btn_cancel);
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Each button sets the flag before dismissing, so onDismiss doesn't report a second
        // cancel, and then notifies the listener itself. With no listener set, only the dismissal
        // happens.
        if (view.getId() == R.id.btn_cancel) {
            buttonReported = true;
            dismiss();
            if (listener != null)
                listener.onCancel();
        } else if (view.getId() == R.id.btn_confirm) {
            buttonReported = true;
            dismiss();
            if (listener != null)
                listener.onConfirm();
        }

    }

    public interface SelectionListener<T> {
        void onSelect(T item);

        void onConfirm();

        void onCancel();
    }

    /**
     * Declared without a type argument, so onSelect accepts any object through this field;
     * setListener is what ties a listener to T.
     */
    protected SelectionListener listener;

    public void setListener(SelectionListener<T> listener) {
        this.listener = listener;
    }
}
