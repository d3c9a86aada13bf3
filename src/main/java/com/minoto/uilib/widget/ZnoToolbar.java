/*
 * Toolbar that, when its context leads to an AppCompatActivity, becomes that activity's support
 * action bar with an empty title, a back icon and a navigation click that calls onBackPressed.
 * Title reads and writes go through a TextView found in the activity by R.id.tool_bar_title. When
 * no activity is bound or the view is missing, getTitle returns an empty string and setTitle does
 * nothing. applyStyle switches to a transparent background, a chevron icon and a new title color.
 * addButton reads that color as each button is added, so buttons added before applyStyle keep the
 * old color.
 */
package com.minoto.uilib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.minoto.uilib.R;
import com.minoto.uilib.util.DimensionUtils;

import java.lang.ref.WeakReference;

public class ZnoToolbar extends Toolbar {

  /**
   * Set only when the context resolves to an AppCompatActivity; when it is null or cleared, title
   * lookups return nothing and action bar calls are skipped.
   */
  private WeakReference<AppCompatActivity> activityRef;
  private boolean homeAsUpEnabled = true;
  /**
   * Text color handed to each button at the moment it is added; applyStyle replaces it.
   */
  private int titleColor = 0xFFFFFFFF;

  public ZnoToolbar(Context context) {
    this(context, null);
  }

  public ZnoToolbar(Context context, AttributeSet attrs) {
    this(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
  }

  public ZnoToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Unwraps ContextWrapper layers, and no activity or a non-AppCompat one leaves the toolbar
    // unbound.
    Activity activity = findActivity(context);
    if (activity instanceof AppCompatActivity) {
      bindActivity((AppCompatActivity) activity);
    }
  }

  private void bindActivity(final AppCompatActivity activity) {
    activityRef = new WeakReference<>(activity);
    // Must come before getSupportActionBar, which then returns the action bar backed by this
    // toolbar.
    activity.setSupportActionBar(this);
    activity.getSupportActionBar().setTitle("");
    // activityRef is already set here, so this call reaches the action bar.
    this.setHomeAsUpEnabled(true);
    this.setNavigationIcon(R.drawable.ic_back);
    this.setNavigationOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Uses the activity captured at bind time, not activityRef, and any exception from
          // onBackPressed is ignored.
          activity.onBackPressed();
        } catch (Exception ignored) {

        }
      }
    });
  }

  public ZnoToolbar applyStyle() {
    this.setBackgroundColor(Color.TRANSPARENT);
    if (homeAsUpEnabled) {
      this.setNavigationIcon(R.drawable.ic_back_chevron);
    }
    TextView titleView = findTitleView();
    if (titleView != null) {
      titleView.setTextColor(0xFF3A3A3A);
    }
    this.titleColor = 0xFF3A3A3A;
    return this;
  }

  public ZnoToolbar setHomeAsUpEnabled(boolean homeAsUpEnabled) {
    this.homeAsUpEnabled = homeAsUpEnabled;
    if (activityRef != null && activityRef.get() != null) {
      activityRef.get().getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUpEnabled);
      activityRef.get().getSupportActionBar().setDisplayShowHomeEnabled(homeAsUpEnabled);
      activityRef.get().getSupportActionBar().setHomeButtonEnabled(homeAsUpEnabled);
    }
    return this;
  }

  @Override
  public CharSequence getTitle() {
    TextView titleView = findTitleView();
    if (titleView == null) {
      return "";
    }
    return titleView.getText();
  }

  @Override
  public void setTitle(CharSequence pTitle) {
    TextView titleView = findTitleView();
    if (titleView != null) {
      // A null or empty title hides the view instead of showing empty text, and this override
      // never calls super.setTitle.
      if (TextUtils.isEmpty(pTitle)) {
        titleView.setVisibility(GONE);
      } else {
        titleView.setText(pTitle);
        titleView.setVisibility(VISIBLE);
      }
    }
  }

  private TextView findTitleView() {
    if (activityRef == null || activityRef.get() == null) {
      return null;
    }
    // Searches the activity's whole view hierarchy, not only this toolbar's children.
    return (TextView) activityRef.get().findViewById(R.id.tool_bar_title);
  }

  public ToolbarButton addButton(int gravity) {
    return addButtonWithMargins(gravity, 0, 0);
  }

  public ToolbarButton addButtonWithMargins(int gravity, int leftDp, int rightDp) {
    ToolbarButton button = new ToolbarButton(getContext());
    this.addView(button);
    button.setTextColor(titleColor);
    // The button wraps its width, fills the toolbar height and is placed by gravity; margins are
    // given in dp and converted to pixels.
    Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.MATCH_PARENT,
        gravity);
    layoutParams.leftMargin = DimensionUtils.dpToPx(getContext(), (float) leftDp);
    layoutParams.rightMargin = DimensionUtils.dpToPx(getContext(), (float) rightDp);
    button.setLayoutParams(layoutParams);
    return button;
  }

  private Activity findActivity(Context cont) {
    if (cont != null) {
      if (cont instanceof Activity) return (Activity) cont;
      else if (cont instanceof ContextWrapper)
        return findActivity(((ContextWrapper) cont).getBaseContext());
    }

    return null;
  }
}
