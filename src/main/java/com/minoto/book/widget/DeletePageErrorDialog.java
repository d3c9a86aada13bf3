package com.minoto.book.widget;

import android.content.Context;

import com.minoto.book.R;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;

public final class DeletePageErrorDialog {

    /**
     * Static-only helper. Title and message both come from string resources, with one OK button.
     */
    public static void show(Context context) {
        new AlertDialogBuilder(context)
                .setTitle(R.string.delete_page_error_title)
                .setFormattedMessage(R.string.delete_page_error_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
