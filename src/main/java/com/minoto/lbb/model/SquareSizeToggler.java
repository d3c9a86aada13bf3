/*
 * Toggles between the two square size options "8X8" and "6X6" through
 * ProjectOptionSwitcher.changeSizeOption; isSquare() is true only for "8X8".
 */
package com.minoto.lbb.model;

import android.text.TextUtils;

import com.minoto.common.spec.AsSpec;

import io.reactivex.Observable;

public class SquareSizeToggler {
    private AsSpec spec;
    private LbbProjectHolder holder;

    public SquareSizeToggler(AsSpec spec, LbbProjectHolder holder) {
        this.spec = spec;
        this.holder = holder;
    }

    public Observable<Boolean> setSquareSize(boolean square) {
        String orginSize = holder.getSizeOption();
        String newSize = square ? "8X8" : "6X6";
        // Asking for the current size returns just(false) without creating a switcher or
        // rebuilding anything.
        if(TextUtils.equals(orginSize, newSize)){
            return Observable.just(false);
        }else{
            return changeSize(newSize);
        }
    }

    public Observable<Boolean> changeSize(String newSqrSize) {
        ProjectOptionSwitcher switcher = new ProjectOptionSwitcher(spec, holder);
        return switcher.changeSizeOption(newSqrSize);
    }

    public boolean isSquare(){
        String sizeOption = holder.getSizeOption();
        return TextUtils.equals(sizeOption, "8X8");
    }
}
