package com.minoto.productbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.minoto.common.ProductType;
import com.minoto.productbase.ui.ProductLaunchConfig;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.resources.StreamSource;
import com.minoto.uilib.UiHelper;

import java.util.Locale;

/**
 * Services the product module needs from the app; an implementation is set with setInstance.
 */
public abstract class ProductBase
{
   public interface ProductFactory
   {
      StreamSource create(Context context, ProductType productType);
   }

   public interface CartNavigator
   {
      /**
       * The upload screen of an order.
       */
      Intent createUploadIntent(Context context, String orderId);

      Intent createSignInIntent(Context context, boolean expectResult);

      /**
       * The screen telling that the order's photos are all uploaded.
       */
      Intent createOrderSucceedIntent(Context context, String orderId);

      /**
       * The photo picker.
       */
      Intent createIntent(Context context);

      /**
       * The shopping cart.
       */
      Intent createCartIntent(Context context, boolean startFromCart);

      Intent createCropIntent(Activity activity, CropImageValue cropImage);

      /**
       * Turns the result of an activity started from createCropIntent back into a crop value.
       */
      CropImageValue parseCropResult(int requestCode, int resultCode, Intent data);
   }

   public interface Refreshable
   {
      public void refresh();
   }

   public interface ScreenProvider
   {
      /**
       * CartItemOpener opens nothing when this returns null.
       */
      ProductLaunchConfig getScreen(ProductType productType);
   }

   public abstract Locale getLocale();

   public abstract ProductFactory getProductFactory();

   public abstract CartNavigator getCartNavigator();

   public abstract Refreshable getRefreshable();

   public abstract ScreenProvider getScreenProvider();

   public abstract UiHelper getUiHelper();

   /**
    * Must be called before any use of getInstance; until then it returns null, and a later call
    * replaces the instance.
    */
   public static void setInstance(ProductBase base)
   {
      instance = base;
   }

   public static ProductBase getInstance()
   {
      return instance;
   }

   private static ProductBase instance = null;
}
