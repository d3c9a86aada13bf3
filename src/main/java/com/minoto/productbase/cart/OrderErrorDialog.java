/*
 * Shows an order-error dialog with a fixed title and an OK button that has no click action. It
 * uses the given message when that is non-empty, otherwise a formatted resource message. A null
 * context shows nothing.
 */
package com.minoto.productbase.cart;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.minoto.productbase.R;
import com.minoto.uilib.widget.dialog.AlertDialogs;

public final class OrderErrorDialog
{
    public static void show(Context context, String message)
    {
        if (context != null)
        {
            AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(context)
                                        .setTitle(R.string.order_error_title)
                                        .setPositiveButton(R.string.ok, (View.OnClickListener) null);

            // TextUtils.isEmpty treats null and an empty string the same way, so both fall back to
            // the resource message.
            if (!TextUtils.isEmpty(message))
            {
                builder.setMessage(message);
            }
            else
            {
                builder.setFormattedMessage(R.string.order_error_message);
            }

            builder.create();
        }
    }
}
