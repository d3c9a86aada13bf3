package com.minoto.uilib.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.minoto.uilib.R;

/**
 * Holds one Toast and inflated view per builder; each show call swaps the text and reshows that
 * same Toast.
 */
public class ToastBuilder
{
  private Context context;
  private Toast toast;
  private TextView messageView;
  public ToastBuilder(Context context)
  {
    this.context = context;
    initView();
  }
  private void initView()
  {
    View view = LayoutInflater.from(context).inflate(R.layout.item_toast_view, null);
    messageView = (TextView) view.findViewById(R.id.messageView);
    toast = new Toast(context);
    // Short unless setDuration changes it.
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.setView(view);
  }
  /**
   * how long to display the message.
   */
  public ToastBuilder setDuration(int duration)
  {
    toast.setDuration(duration);
    return this;
  }
  /**
   * Set the location at which the notification should appear on the screen.
   *
   * @param xOffset  The horizontal position of the toast on the screen.
   * @param yOffset  The vertical position of the toast on the screen.
   */
  public ToastBuilder setGravity(int gravity, int xOffset, int yOffset)
  {
    toast.setGravity(gravity, xOffset, yOffset);
    return this;
  }

  /**
   * Show the toast with the text of a string resource identifier.
   */
  public ToastBuilder showResource(int resId)
  {
    messageView.setText(resId);
    toast.show();
    return this;
  }

  /**
   * Shows at once, so setDuration and setGravity must be chained before this call.
   */
  public ToastBuilder showText(CharSequence s)
  {
    messageView.setText(s);
    toast.show();
    return this;
  }

  public ToastBuilder cancel()
  {
    toast.cancel();
    return this;
  }
}
