/*
 * A PopupWindow holding a list of text items and two arrow views, placed next to an anchor view by
 * PopupPositioner. The positioner reads anchor and size metrics through the PositionHost methods,
 * then calls back to show an arrow, set its Y and finally display the window. A static weak
 * reference remembers the last menu shown, so showing a new one dismisses the previous one.
 * setMenuItems must come before showFromAnchor, because the content view is installed only when
 * there is at least one item. The host getters also read anchorView, which only showFromAnchor
 * sets.
 */
package com.minoto.productbase.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minoto.common.AppContext;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.DrawableUtils;
import com.minoto.productbase.R;
import com.minoto.productbase.model.IASController;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.ASTriangleView;
import com.minoto.uilib.widget.PopupPositioner;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A menu to popup.
 */
public class PopupMenu extends PopupWindow implements PopupPositioner.PositionHost {

    /**
     * Weak, so a dismissed menu can still be garbage collected; it is replaced on each show and
     * never cleared.
     */
    private static WeakReference<PopupWindow> currentPopup;

    private View contentView;
    private ViewGroup itemsContainer;
    private ASTriangleView leftTriangle;
    private ASTriangleView rightTriangle;
    private LayoutInflater inflater;
    private Context context;
    private View anchorView;
    private PopupPositioner anchorHelper;

    public PopupMenu(Context context) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.comp_menu_view, null);
        itemsContainer = contentView.findViewById(R.id.menu_items_container);
        leftTriangle = contentView.findViewById(R.id.menu_triangle_left);
        rightTriangle = contentView.findViewById(R.id.menu_triangle_right);
        anchorHelper = new PopupPositioner(this);
    }

    public void setMenuItems(final List<MenuItem> items) {
        // A null or empty list leaves any earlier items and content view as they were.
        if (items != null && !items.isEmpty()) {
            itemsContainer.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                final MenuItem item = items.get(i);
                View itemContentView = inflater.inflate(R.layout.item_popup_menu, null);
                View v = itemContentView.findViewById(R.id.menu_item_button);
                // Only a TextView button gets the title and click listener; any other view is
                // shown without either.
                if (v instanceof TextView) {
                    ((TextView) v).setText(item.titleRes);
                    v.setOnClickListener(new ItemClickListener(item.primaryAction, item.secondaryAction));
                }
                View divider = itemContentView.findViewById(R.id.menu_item_divider);
                // Only the last item's divider is hidden, so dividers appear only between items.
                if (i == items.size() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                itemsContainer.addView(itemContentView);
            }
            setContentView(contentView);
        }
    }

    public void showFromAnchor(View anchor) {
        if(currentPopup != null && currentPopup.get() != null){
            currentPopup.get().dismiss();
        }
        anchorView = anchor;
        // Dismisses this menu too, in case it is already showing, so a second call positions it
        // again from scratch.
        dismiss();
        // Both arrows start hidden; the positioner shows at most the one it picks through
        // showLeftArrow/showRightArrow.
        leftTriangle.setVisibility(View.GONE);
        rightTriangle.setVisibility(View.GONE);
        // A 0 spec means UNSPECIFIED, so the view is measured at its natural size, which
        // getPopupSpacing and getPopupHeight then return.
        contentView.measure(0, 0);

        setAnimationStyle(R.style.Anim_Window_Fade);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(DrawableUtils.getDrawable(context, R.drawable.drawable_transparent));
        // The positioner ends in setPopupTranslation, which is where the window is actually shown.
        anchorHelper.position();

        currentPopup = new WeakReference<PopupWindow>(this);
    }

    @Override
    public int getAnchorHeight() {
        return anchorView.getHeight();
    }

    @Override
    public int[] getAnchorLocation() {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        return location;
    }

    @Override
    public Rect getAnchorBounds() {
        Rect anchorRect = new Rect();
        anchorView.getGlobalVisibleRect(anchorRect);
        return anchorRect;
    }

    @Override
    public int[] getParentSize() {
        return DeviceUtils.getScreenSize(context);
    }

    @Override
    public int getPopupMargin() {
        return DimensionUtils.getDimensionPixelSize(context, R.dimen.editor_popup_menu_triangle_width);
    }

    @Override
    public int getArrowSize() {
        return DimensionUtils.getDimensionPixelSize(context, R.dimen.editor_popup_menu_triangle_height);
    }

    @Override
    public int getPopupSpacing() {
        return contentView.getMeasuredWidth();
    }

    @Override
    public int getPopupHeight() {
        return  contentView.getMeasuredHeight();
    }

    /**
     * Top edge of the activity window's visible display frame, in pixels.
     */
    @Override
    public int getArrowInset() {
        Rect r = new Rect();
        Window window = AppContext.getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        return r.top;
    }

    @Override
    public int getArrowMarginX() {
        // 6 dp converted to pixels for the current screen density.
        return (int)DensityUtils.dpToPx(context, 6.0F);
    }

    @Override
    public void showLeftArrow(boolean above) {
        leftTriangle.setVisibility(above ? View.VISIBLE : View.GONE );
    }

    @Override
    public void showRightArrow(boolean below) {
        rightTriangle.setVisibility(below ? View.VISIBLE : View.GONE );
    }

    @Override
    public void setLeftArrowY(float x) {
        leftTriangle.setY(x);
    }

    @Override
    public void setRightArrowY(float y) {
        rightTriangle.setY(y);
    }

    @Override
    public void setPopupTranslation(int x, int y) {
        // Offsets are relative to the anchor's bottom-left corner, as showAsDropDown defines them.
        showAsDropDown(anchorView, x, y);
    }

    /**
     * One menu entry; secondaryAction is optional and runs after the primary action.
     */
    public static final class MenuItem {
        public int titleRes;
        public IASController primaryAction;
        public IASController secondaryAction;

        public MenuItem(int titleRes, IASController action) {
            this(titleRes, action, null);
        }

        public MenuItem(int titleRes, IASController primaryAction, IASController secondaryAction){
            this.titleRes = titleRes;
            this.primaryAction = primaryAction;
            this.secondaryAction = secondaryAction;
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private IASController action;
        private IASController secondaryAction;

        ItemClickListener(IASController action, IASController secondaryAction){
            this.action = action;
            this.secondaryAction = secondaryAction;
        }

        /**
         * Runs the primary action and then the secondary one, skipping either if null, and
         * dismisses the menu in every case.
         */
        @Override
        public void onClick(View view) {
            if(action != null) {
                action.onExecute();
            }
            if(secondaryAction != null){
                secondaryAction.onExecute();
            }
            PopupMenu.this.dismiss();
        }
    }

}
