/*
 * Holds a process-wide navigator, assigned through setInstance and read through getInstance, whose
 * subclasses supply a UiHelper and an IntentFactory. The factory builds intents for product
 * screens, cropping, login and the cart, and parses crop and edit-title values back out of
 * activity results.
 */
package com.minoto.timeline;

import android.content.Context;
import android.content.Intent;

import com.minoto.common.ProductType;
import com.minoto.productbase.model.EditTitleResult;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.user.ASThirdPartyLoginInfo;
import com.minoto.uilib.UiHelper;

public abstract class AppNavigator {
    private static AppNavigator instance;
    public static void setInstance(AppNavigator p){
        instance = p;
    }

    /**
     * Returns null until setInstance has been called.
     */
    public static AppNavigator getInstance(){
        return instance;
    }

    public interface IntentFactory {
        Intent createIntent(Context context, ProductType type, long timeStamp);
        Intent createIntentWithExtras(Context context, ProductType sourceProductType, long timeStamp, String timelineId, String projectId);
        Intent createCropIntent(Context context, CropImageValue value);
        Intent createLoginIntent(Context context, ASThirdPartyLoginInfo loginInfo);
        CropImageValue parseCropResult(int requestCode, int resultCode, Intent data);
        Intent createCartIntent(Context context, boolean fromWidget);
        EditTitleResult parseEditTitleResult(int requestCode, int resultCode, Intent data);
    }
    public abstract UiHelper getUiHelper();
    public abstract IntentFactory getIntentFactory();


}
