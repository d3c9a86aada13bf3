/*
 * Packs photo-picker settings into an Intent and reads them back. SelectPhotosIntentBuilder
 * collects options through chained setters, then build asks the cart navigator for a base intent
 * and stores each option under a string key. SelectPhotosArgs wraps the received intent and reads
 * the same keys, with fallbacks matching the builder's defaults (1, Integer.MAX_VALUE,
 * R.string.next, true, false, 100). The two classes share nothing but those key strings, so a key
 * renamed or a default changed on one side only makes the reader fall back without any error.
 */
package com.minoto.productbase.ui.model;

import android.content.Context;
import android.content.Intent;

import com.minoto.common.project.Image;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.R;
import com.minoto.productbase.model.project.ProjectOnSelectPhotosAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoSelector {

    public static class SelectPhotosIntentBuilder{

        private Context context;
        private ArrayList<String> selectedImages;
        private ArrayList<String> disabledImages;

        private ProjectOnSelectPhotosAction nextAction;
        private List<Image> usedImages;

        private String replaceImageKeyId;
        private HashMap<String, String> options;
        private SelectPhotosOrderBy orderBy;
        /**
         * -1 marks a size limit as unset; build turns an unset minimum into 1 and an unset maximum
         * into Integer.MAX_VALUE.
         */
        private int minSelectSize = -1;
        private int maxSelectSize = -1;
        private int doneTitleTextRes = R.string.next;
        private boolean showSelectedDesc = true;
        private boolean showSelectNeededDesc = true;
        private boolean supportAutoSelect = false;
        private int autoSelectImageCount = 100;
        private boolean closeActivityRightNow = true;

        public SelectPhotosIntentBuilder(final Context context) {
            this.context = context;
        }

        public SelectPhotosIntentBuilder setNextAction(final ProjectOnSelectPhotosAction nextAction) {
            this.nextAction = nextAction;
            return this;
        }

        public SelectPhotosIntentBuilder setCloseActivityRightNow(final boolean closeActivityRightNow) {
            this.closeActivityRightNow = closeActivityRightNow;
            return this;
        }

        /**
         * The list reference is kept and only read when build runs, so changes the caller makes to
         * it before build are included in the intent.
         */
        public SelectPhotosIntentBuilder setSelectedImages(final ArrayList<String> selectedImages) {
            this.selectedImages = selectedImages;
            return this;
        }

        public SelectPhotosIntentBuilder setDisabledImages(final ArrayList<String> disabledImages) {
            this.disabledImages = disabledImages;
            return this;
        }

        public SelectPhotosIntentBuilder setUsedImages(final List<Image> usedImages) {
            this.usedImages = usedImages;
            return this;
        }

        public SelectPhotosIntentBuilder setMinSelectSize(int minSelectSize) {
            this.minSelectSize = minSelectSize;
            return this;
        }

        public SelectPhotosIntentBuilder setMaxSelectSize(int maxSelectSize) {
            this.maxSelectSize = maxSelectSize;
            return this;
        }

        public SelectPhotosIntentBuilder setReplaceImageKeyId(final String replaceImageKeyId) {
            this.replaceImageKeyId = replaceImageKeyId;
            return this;
        }

        public SelectPhotosIntentBuilder setOptions(final HashMap<String, String> options) {
            this.options = options;
            return this;
        }

        public SelectPhotosIntentBuilder setOrderBy(final SelectPhotosOrderBy orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public SelectPhotosIntentBuilder setDoneTitleText(final int doneTitleTextRes) {
            this.doneTitleTextRes = doneTitleTextRes;
            return this;
        }

        public SelectPhotosIntentBuilder setShowSelectedDesc(final boolean showSelectedDesc) {
            this.showSelectedDesc = showSelectedDesc;
            return this;
        }

        public SelectPhotosIntentBuilder setShowSelectNeededDesc(final boolean showSelectNeededDesc) {
            this.showSelectNeededDesc = showSelectNeededDesc;
            return this;
        }

        public SelectPhotosIntentBuilder setSupportAutoSelect(final boolean supportAutoSelect) {
            this.supportAutoSelect = supportAutoSelect;
            return this;
        }

        public SelectPhotosIntentBuilder setAutoSelectImageCount(final int autoSelectImageCount) {
            this.autoSelectImageCount = autoSelectImageCount;
            return this;
        }

        /**
         * Fills defaults into the builder's own fields as it goes, so after one build
         * selectedImages is an empty list and the limits are 1 and Integer.MAX_VALUE instead of
         * null and -1; a second build yields the same extras.
         */
        public Intent build() {
            Intent intent = ProductBase.getInstance().getCartNavigator().createIntent(context);
            // A null selection becomes an empty list so getSelectedImages on the reader returns a
            // list; disabledImages gets no such default and is sent as null when unset.
            if (selectedImages == null) {
                selectedImages = new ArrayList<String>();
            }
            intent.putExtra("selected_images", selectedImages);
            intent.putExtra("disabled_images", disabledImages);
            // Flattens used images into a map from imageUrl to useCount; if two images share a
            // url, the later one's count wins. With no used images the extra is omitted and
            // getUsedImages returns null.
            if (usedImages != null) {
                HashMap<String, Integer> set = new HashMap<String, Integer>();
                for (final Image usedImage : usedImages ){
                    set.put(usedImage.imageUrl, usedImage.useCount);
                }
                intent.putExtra("used_images", set);
            }
            // For example, a builder given no limits sends min_select_size 1 and max_select_size
            // Integer.MAX_VALUE (2147483647); an explicit -1 from a setter is treated the same as
            // unset.
            if (minSelectSize == -1) {
                minSelectSize = 1;
            }
            intent.putExtra("min_select_size", minSelectSize);

            if (maxSelectSize == -1) {
                maxSelectSize = Integer.MAX_VALUE;
            }
            intent.putExtra("max_select_size", maxSelectSize);

            intent.putExtra("next_action", nextAction);
            intent.putExtra("replace_image_key_id", replaceImageKeyId);

            intent.putExtra("INTENT_EXTRA_OPTIONS", options);
            // The comparator object itself is sent, so the receiving side can sort with it after
            // it is deserialized.
            intent.putExtra("INTENT_EXTRA_ORDER_BY", orderBy);

            intent.putExtra("INTENT_EXTRA_ORDER_BY", orderBy);

            intent.putExtra("INTENT_EXTRA_DONE_TITLE_TEXT", doneTitleTextRes);
            intent.putExtra("INTENT_EXTRA_SHOW_SELECTED_DESC", showSelectedDesc);
            intent.putExtra("INTENT_EXTRA_SHOW_SELECT_NEEDED_DESC", showSelectNeededDesc);

            intent.putExtra("INTENT_EXTRA_SUPPORT_AUTO_SELECT", supportAutoSelect);
            intent.putExtra("INTENT_EXTRA_AUTO_SELECT_IMAGE_COUNT", autoSelectImageCount);

            intent.putExtra("INTENT_EXTRA_IS_CLOSE_ACTIVITY_RIGHT_NOW", closeActivityRightNow);

            return intent;
        }
    }

    /**
     * Reads a picker intent made by the builder; every getter queries the intent on each call,
     * nothing is cached, and a null intent throws on first use.
     */
    public static class SelectPhotosArgs{
        private Intent intent;

        public SelectPhotosArgs(Intent intent) {
            this.intent = intent;
        }

        public int getMinSelectSize() {
            return intent.getIntExtra("min_select_size", 1);
        }

        public int getMaxSelectSize() {
            return intent.getIntExtra("max_select_size", Integer.MAX_VALUE);
        }

        public int getDoneTitleText() {
            return intent.getIntExtra("INTENT_EXTRA_DONE_TITLE_TEXT", R.string.next);
        }

        public boolean isShowSelectedDesc() {
            return intent.getBooleanExtra("INTENT_EXTRA_SHOW_SELECTED_DESC", true);
        }

        public boolean isSupportAutoSelect() {
            return intent.getBooleanExtra("INTENT_EXTRA_SUPPORT_AUTO_SELECT", false);
        }

        public boolean isShowSelectNeededDesc() {
            return intent.getBooleanExtra("INTENT_EXTRA_SHOW_SELECT_NEEDED_DESC", true);
        }

        public int getAutoSelectImageCount() {
            return intent.getIntExtra("INTENT_EXTRA_AUTO_SELECT_IMAGE_COUNT", 100);
        }

        public ArrayList<String> getDisabledImages() {
            return intent.getStringArrayListExtra("disabled_images");
        }

        public ArrayList<String> getSelectedImages() {
            return intent.getStringArrayListExtra("selected_images");
        }

        /**
         * Unchecked cast: the map holds whatever the sender put under used_images, and the result
         * is null when the builder had no used images.
         */
        @SuppressWarnings("unchecked")
        public HashMap<String, Integer> getUsedImages() {
            return (HashMap<String, Integer>)intent.getSerializableExtra("used_images");
        }

        /**
         * Returns an empty string rather than null when the selection is missing or empty;
         * otherwise the first entry in list order.
         */
        public String getFirstSelectedImage() {
            final ArrayList<String> selectedImages = getSelectedImages();
            return selectedImages != null && !selectedImages.isEmpty() ? selectedImages.get(0) : "";
        }

        public ProjectOnSelectPhotosAction getNextAction() {
            return (ProjectOnSelectPhotosAction)intent.getSerializableExtra("next_action");
        }

        public String getReplaceImageKeyId() {
            return intent.getStringExtra("replace_image_key_id");
        }

        /**
         * Returns null when no options were set, because the builder puts a null map under this
         * key.
         */
        @SuppressWarnings("unchecked")
        public HashMap<String, String> getOptions() {
            return (HashMap<String, String>)(HashMap<String, String>)intent.getSerializableExtra("INTENT_EXTRA_OPTIONS");
        }

        public SelectPhotosOrderBy getOrderBy() {
            return (SelectPhotosOrderBy)intent.getSerializableExtra("INTENT_EXTRA_ORDER_BY");
        }

        public boolean isCloseActivityRightNow() {
            return intent.getBooleanExtra("INTENT_EXTRA_IS_CLOSE_ACTIVITY_RIGHT_NOW", true);
        }
    }

}
