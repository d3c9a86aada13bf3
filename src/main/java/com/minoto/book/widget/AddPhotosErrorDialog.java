/*
 * Keeps the context given at construction and, on each showError call, builds an alert whose title
 * is a fixed string resource and whose body is the caller's message, with an OK button.
 */
package com.minoto.book.widget;

import android.content.Context;

import com.minoto.book.R;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;

public class AddPhotosErrorDialog {
    private Context context;

    public AddPhotosErrorDialog(Context context) {
        this.context = context;
    }

    public void showError(String message) {
        new AlertDialogBuilder(context)
                .setTitle(R.string.add_photos_error_message)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
