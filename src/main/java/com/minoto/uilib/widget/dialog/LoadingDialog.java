/*
 * Shows a title-less loading dialog that cannot be cancelled, built from the comp_loading layout,
 * with its message taken from a string resource. msgResId 0 selects the default loading string.
 * The dialog is shown unless the context is an Activity that is finishing or destroyed; unlike
 * AlertDialogs, a non-Activity context counts as alive and is shown. The dialog is always
 * returned, shown or not, so the caller can dismiss it.
 */
package com.minoto.uilib.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.minoto.common.utils.StringResources;
import com.minoto.uilib.R;

/**
 * Description:加载提示框
 */
public final class LoadingDialog
{
    public static Dialog show(Context context)
    {
        // 0 selects the default R.string.loading message.
        return show(context, 0);
    }

    public static Dialog show(Context context, int msgResId)
    {
        Dialog dialog = createDialog(context, msgResId);
        if (!isActivityAlive(context))
        {
            return dialog;
        }
        dialog.show();
        return dialog;
    }

    private static Dialog createDialog(Context context, int msgResId)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.comp_loading, null);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        int resourceId = msgResId != 0 ? msgResId : R.string.loading;
        if (resourceId != 0)
        {
            String msg = StringResources.getString2(resourceId);
            TextView msgText = (TextView) view.findViewById(R.id.message);
            // If the layout has no message view, the text is skipped without error.
            if (msgText != null)
            {
                msgText.setText(msg);
            }
        }
        // Neither an outside touch nor the back key can close it; the caller must dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    private static boolean isActivityAlive(Context context)
    {
        // Only an Activity can fail this check; any other context passes.
        return !(context instanceof Activity) || (((Activity) context).isFinishing() == false && ((Activity) context).isDestroyed() == false);
    }

}
