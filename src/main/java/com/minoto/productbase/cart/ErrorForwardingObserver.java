/*
 * Forwards every event to a delegate observer, except SkuInvalidException. That error is handled
 * here: progress is hidden, and a dialog shows the exception's message or a fallback text. Its OK
 * button dismisses the current activity. The delegate therefore never gets onError for that case,
 * so its own failure handling does not run for it.
 */
package com.minoto.productbase.cart;

import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.network.exception.SkuInvalidException;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.R;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import io.reactivex.observers.DisposableObserver;

/**
 * Forwards to a delegate observer, but shows a dialog for invalid SKU errors.
 */
public class ErrorForwardingObserver<T> extends DisposableObserver<T>
{
   private DisposableObserver<T> delegate;

   public ErrorForwardingObserver(DisposableObserver<T> delegate)
   {
      this.delegate = delegate;
   }

   @Override
   public void onNext(T t)
   {
      delegate.onNext(t);
   }

   @Override
   public void onError(Throwable throwable)
   {
      if (throwable instanceof SkuInvalidException)
      {
         ProductBase.getInstance().getUiHelper().hideProgress();

         // Relies on the current activity being a BaseActivity; the dismiss call needs that type.
         BaseActivity activity = (BaseActivity) AppContext.getActivity();
         // The fallback text is used only when the exception carries no message.
         String message = throwable.getMessage() != null
               ? throwable.getMessage()
               : "This product is no longer available. We apologize for the inconvenience.";
         new AlertDialogs.AlertDialogBuilder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.ok, v -> dismissActivity(activity, v))
            .create();
      }
      else
      {
         delegate.onError(throwable);
      }
   }

   private static void dismissActivity(BaseActivity activity, View v)
   {
      activity.dismiss();
   }

   @Override
   public void onComplete()
   {
      delegate.onComplete();
   }
}
