/*
 * Drives a switch between two fixed size names for a holder's book, sending each UI step to a
 * SizeUpgradeListener. start stores the listener and holder, and if the holder is null it reports
 * onNoHolder and stops. Otherwise it removes lost images, asks the listener to present a picker
 * with both sizes, the current size, a PriceLoader and the project spec, and then reports
 * onHolderReady. Each later selection reports onSizeChosen and then onHolderReady again.
 */
package com.minoto.archive;

import com.minoto.common.project.Image;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.widget.UpgradeSizePicker;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.price.PriceLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SizeUpgradeController {

    private String firstSize;
    private String secondSize;

    private BaseBookHolder holder;

    private SizeUpgradeListener listener;

    public SizeUpgradeController(String firstSize, String secondSize) {

        this.firstSize = firstSize;
        this.secondSize = secondSize;
    }

    public void start(SizeUpgradeListener listener, BaseBookHolder holder) {

        this.listener = listener;
        this.holder = holder;

        // The null check returns before any step that touches the holder, so onNoHolder is the
        // only callback in that case.
        if(this.holder == null) {
            listener.onNoHolder();
            return;
        }

        removeLostImages();

        showSizePicker();

        // This runs right after the picker is requested, so the listener gets onHolderReady once
        // before any selection and once more after each selection.
        notifyReady();
    }

    private void showSizePicker() {

        listener.presentSizePicker(
                buildSizeList(),
                holder.getSizeOption(),
                new PriceLoader(),
                holder.project().spec,
                new UpgradeSizePicker.OnSizeSelectedListener() {

                    @Override
                    public void onSizeSelected(String selectedSize) {

                        listener.onSizeChosen(selectedSize);

                        notifyReady();
                    }
                }
        );


    }

    /**
     * The list order, firstSize then secondSize, is the order the picker receives.
     */
    private List<ASProductSizeVo> buildSizeList() {

        List<ASProductSizeVo> sizes = new ArrayList<ASProductSizeVo>();
        sizes.add(new ASProductSizeVo(firstSize));
        sizes.add(new ASProductSizeVo(secondSize));
        return sizes;
    }

    private void removeLostImages() {

        List<Image> loseImages = holder.project().findLoseImages();
        // A null or empty result skips both the update and the callback, so onLostImagesRemoved
        // fires only when images were removed and reports how many.
        if(loseImages != null && loseImages.size() > 0) {

            // 1. ALL LOSE IMAGES MUST BE REMOVE BEFORE SWITCH SIZE
            for (Image image : loseImages) {

                holder.project().removeImage(image);
            }

            // 2. APPLY THE CHANGES
            holder.update();

            listener.onLostImagesRemoved(loseImages.size());
        }
    }

    /**
     * Uses the listener and holder stored by start, so start must be called first or the listener
     * is still null.
     */
    public void notifyReady() {

        listener.onHolderReady(holder);
    }

    public interface SizeUpgradeListener {

        public void onNoHolder();

        public void onLostImagesRemoved(int count);

        public void presentSizePicker(
                List<ASProductSizeVo> sizes, String currentSize, PriceLoader loader,
                Map<String, String> spec, UpgradeSizePicker.OnSizeSelectedListener listener);

        public void onSizeChosen(String size);

        public void onHolderReady(BaseBookHolder holder);
    }
}
