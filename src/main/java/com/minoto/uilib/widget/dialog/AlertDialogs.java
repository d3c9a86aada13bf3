/*
 * Builds system alert dialogs through a chained builder that wraps AlertDialog.Builder. The
 * setters pass title, message, buttons and content view straight to the wrapped builder, but the
 * cancel flags are only stored. create() builds the dialog and shows it with those flags only when
 * the context is an Activity that is not finishing or destroyed. Button labels are made uppercase,
 * and View.OnClickListener callbacks are adapted to dialog button callbacks that receive a null
 * view.
 */
package com.minoto.uilib.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public class AlertDialogs
{
	/**
	 * 消息框构造器
	 */
	public static class AlertDialogBuilder
	{
		private Context context;
		private CharSequence title;
		//系统消息框构造器
		private AlertDialog.Builder builder;
		/**
		 * Both default to true and are applied in create() only when the dialog is shown.
		 */
		private boolean cancelable;
		private boolean canceledOnTouchOutside;

		public AlertDialogBuilder(Context context)
		{
			this.context = context;
			builder = new AlertDialog.Builder(context);
			cancelable = true;
			canceledOnTouchOutside = true;
		}

		public AlertDialogBuilder setTitle(int titleId)
		{
			builder.setTitle(titleId);
			return this;
		}

		public AlertDialogBuilder setTitle(CharSequence title)
		{
			builder.setTitle(title);
			// The text title is also kept so create() can drop the title bar when it is empty.
			this.title = title;
			return this;
		}

		/**
		 * 格式化输出消息
		 */
		public AlertDialogBuilder setFormattedMessage(int resId, Object... objects)
		{
			// The resource is a format string, filled with the given arguments.
			String msg = context.getString(resId, objects);
			builder.setMessage(msg);
			return this;
		}

		public AlertDialogBuilder setMessage(CharSequence msg)
		{
			builder.setMessage(msg);
			return this;
		}

		public AlertDialogBuilder setPositiveButton(int textId, final View.OnClickListener listener)
		{
			CharSequence s = context.getText(textId);
			// Labels are shown in uppercase using the default locale.
			String text = s.toString().toUpperCase();
			builder.setPositiveButton(text, wrapClickListener(listener));
			return this;
		}

		public AlertDialogBuilder setNegativeButton(int textId, final View.OnClickListener listener)
		{
			CharSequence s = context.getText(textId);
			String text = s.toString().toUpperCase();
			builder.setNegativeButton(text, wrapClickListener(listener));
			return this;
		}

		private DialogInterface.OnClickListener wrapClickListener(final View.OnClickListener listener)
		{
			if (listener != null)
			{
				// The dialog and button index are not passed to the View listener.
				return (dialog, which) -> invokeClickListener(listener, dialog, which);
			}
			return null;
		}

		private static void invokeClickListener(View.OnClickListener listener, DialogInterface dialog, int which)
		{
			if (listener != null)
			{
				// The view argument is always null, so listeners must not use it.
				listener.onClick(null);
			}
		}

		public AlertDialogBuilder setCancelable(boolean cancelable)
		{
			this.cancelable = cancelable;
			return this;
		}

		public AlertDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
		{
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		public AlertDialogBuilder setContentLayout(int resId)
		{
			View view = LayoutInflater.from(context).inflate(resId, null);
			builder.setView(view);
			return this;
		}

		/**
		 * 设置对话框的view
		 */
		public AlertDialogBuilder setContentView(View view)
		{
			builder.setView(view);
			return this;
		}

		public AlertDialog create()
		{
			if (context == null)
			{
				return null;
			}
			AlertDialog dialog = builder.create();
			// Any other context, including a non-Activity one, gets the built dialog back unshown
			// and without the cancel flags set.
			if (!isActivityAlive(context))
			{
				return dialog;
			}
			if (TextUtils.isEmpty(title))
			{
				// The window feature is requested before show(), while the dialog has not yet been
				// shown.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
			dialog.setCancelable(cancelable); // 是否能由back键取消
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside); // 是否能由点击外部取消
			dialog.show();
			return dialog;
		}

		private boolean isActivityAlive(Context context)
		{
			return (context instanceof Activity) && ((Activity) context).isFinishing() == false && ((Activity) context).isDestroyed() == false;
		}
	}
}
