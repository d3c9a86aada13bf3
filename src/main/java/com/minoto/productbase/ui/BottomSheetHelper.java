/*
 * Shows an ASBottomSheetDialogFragment listing the given items, with overloads that default the
 * title to an empty string and the gravity to CENTER. The fragment is added without a container
 * under the tag "BottomActionSheet". It is committed with commitAllowingStateLoss, so showing it
 * after the activity has saved its state does not throw, but the sheet may not survive a state
 * restore.
 */
package com.minoto.productbase.ui;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.minoto.productbase.ui.model.BottomSheetItem;

import java.util.ArrayList;

public class BottomSheetHelper {

    public static void show(FragmentActivity activity, ArrayList<BottomSheetItem> beanList){
        show(activity, beanList, "");
    }

    public static void show(FragmentActivity activity, ArrayList<BottomSheetItem> beanList,String title){
        show(activity, beanList, title,ASBottomSheetDialogFragment.Gravity.CENTER);
    }

    public static void show(FragmentActivity activity, ArrayList<BottomSheetItem> beanList,String title,
                            ASBottomSheetDialogFragment.Gravity gravity){

        ASBottomSheetDialogFragment asBottomSheetDialogFragment = ASBottomSheetDialogFragment.newInstance(title,beanList,gravity);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(asBottomSheetDialogFragment, "BottomActionSheet");
        ft.commitAllowingStateLoss();
    }

}
