/*
 * Builds a confirmation dialog that reports how many image pages and blank pages there are by
 * filling both counts into a string template. The positive button runs the caller's listener and
 * the negative button has no listener of its own.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.view.View;

import com.minoto.productbase.R;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.minoto.common.utils.StringResources;

import java.util.HashMap;
import java.util.Map;

public class BlankPageDialog {

    public static void show(Context context, int imageCount, int blankCount, View.OnClickListener onClickListener) {
        Map<String, String> values = new HashMap<>();
        values.put("imageCount", "" + imageCount);
        values.put("blankCount", "" + blankCount);
        // The template placeholders are keyed imageCount and blankCount, and both counts are
        // passed as decimal strings.
        String message = StringResources.fillTemplate(R.string.error_tip_book_blank_page, values);
        AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(R.string.str_continue, onClickListener)
                .setNegativeButton(R.string.cancel, null);
        builder.create();
    }
}
