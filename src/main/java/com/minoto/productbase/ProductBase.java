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
      Intent intentFor(Context context, String productType);

      Intent intentFor(Context context, boolean open);

      Intent orderIntent(Context context, String productTypeForTrial);

      Intent cartIntent(Context context);

      Intent cartIntent(Context context, boolean open);

      Intent cropIntent(Activity activity, CropImageValue cropImage);

      /**
       * Turns the result of an activity started from cropIntent back into a crop value.
       */
      CropImageValue parseCropResult(int resultCode, int requestCode, Intent data);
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
