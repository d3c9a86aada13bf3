/*
 * Decides what happens when the user orders a book project: open the cart, block with a message,
 * warn about empty content, or upload and add the project to the cart. startOrder runs its checks
 * in a fixed order and stops at the first that applies: already in the cart, no used photos, no
 * network, a missing cameo photo, then empty sheets or an empty cover. Each warning offers
 * Continue, which reaches the same submitOrder call as the path with no warning, and Cancel, which
 * does nothing. Every check reads the project through the holder given at construction.
 */
package com.minoto.book.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.minoto.book.BookModuleProvider;
import com.minoto.book.R;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.book.model.SpineTextSerializer;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.CameoElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.utils.StringResources;
import com.minoto.network.util.NetworkUtils;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.model.AppCallback;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookOrderFlow {
    private BookProjectHolder holder;

    public BookOrderFlow(BookProjectHolder holder) {
        this.holder = holder;
    }

    /**
     * Treats a list as empty unless some photo element holds an image or some text element has
     * non-empty text. Other element kinds never count, and an empty list is empty. Example: a
     * photo without an image plus a text of "" gives true.
     */
    private static boolean isElementsEmpty(List<BaseElement> elements) {
        for (BaseElement element : elements) {
            if (element.isPhotoElement()) {
                if (((PhotoElement) element).isExistImage()) {
                    return false;
                }
            } else if (element.isTextElement()) {
                if (!TextUtils.isEmpty(((TextElement) element).getText())) {
                    return false;
                }
            }
        }
        return true;
    }

    public void startOrder(Context context) {
        // An order already in the cart skips every check and opens the cart screen instead.
        if (holder.isExistInCart()) {

            BookModuleProvider provider = BookModuleProvider.getInstance();
            context.startActivity(provider.getIntentFactory().createCartIntent(context, true));

        } else if (hasNoUsedImages()) {

            new AlertDialogBuilder(context)
                    .setMessage(StringResources.getString(R.string.no_photo_in_book_message))
                    .setPositiveButton(R.string.ok, null)
                    .create();

        } else if (!NetworkUtils.isConnected(context)) {

            new AlertDialogBuilder(context)
                    .setMessage(StringResources.getString(R.string.offline_error_message))
                    .setPositiveButton(R.string.ok, null)
                    .create();

        } else {
            Project project = holder.project();
            // When the project uses a cameo, ordering is blocked unless the holder finds a cameo
            // element and that element has an image. The return keeps the later warnings and the
            // submission from running.
            if (project.summary.useCameo) {
                CameoElement element = holder.findElement();
                if (element == null || !element.isExistImage()) {
                    new AlertDialogBuilder(context)
                            .setTitle(R.string.cameo_no_photos_title)
                            .setFormattedMessage(R.string.cameo_no_photos_message)
                            .setPositiveButton(R.string.ok, null)
                            .create();
                    return;
                }
            }

            int emptySheetCount = countEmptySheets();
            if (emptySheetCount > 0) {
                boolean emptyCover = hasEmptyCover();

                Map<String, String> params = new HashMap<>();
                // Each empty sheet counts as two pages for the message template, so 3 empty sheets
                // fill emptySheetCount with 3 and emptyPageCount with 6.
                params.put("emptySheetCount", "" + emptySheetCount);
                params.put("emptyPageCount", "" + emptySheetCount * 2);
                String message;
                // Four templates cover one sheet or several, each with or without an empty cover,
                // so a single dialog reports both problems.
                if (emptySheetCount == 1) {
                    if (emptyCover) {
                        message = StringResources.fillTemplate(R.string.book_tip_empty_page_and_empty_cover, params);
                    } else {
                        message = StringResources.fillTemplate(R.string.book_tip_empty_page, params);
                    }
                } else {
                    if (emptyCover) {
                        message = StringResources.fillTemplate(R.string.book_tip_empty_page_more_than_one_and_empty_cover, params);
                    } else {
                        message = StringResources.fillTemplate(R.string.book_tip_empty_page_more_than_one, params);
                    }
                }

                new AlertDialogBuilder(context)
                        .setTitle(R.string.warning)
                        .setMessage(message)
                        .setPositiveButton(R.string.str_continue, view -> onContinueWithEmptySheets(context, view))
                        .setNegativeButton(R.string.cancel, null)
                        .create();

            } else if (hasEmptyCover()) {

                // Reached only with no empty sheets, so the cover warning appears on its own.
                new AlertDialogBuilder(context)
                        .setTitle(R.string.warning)
                        .setMessage(StringResources.getString(R.string.book_tip_empty_cover))
                        .setPositiveButton(R.string.str_continue, view -> onContinueWithEmptyCover(context, view))
                        .setNegativeButton(R.string.cancel, null)
                        .create();

            } else {
                submitOrder(context);
            }
        }
    }

    /**
     * Ignores the clicked view; the order is submitted exactly as when no warning is shown.
     */
    private void onContinueWithEmptySheets(Context context, View view) {
        submitOrder(context);
    }

    private void onContinueWithEmptyCover(Context context, View view) {
        submitOrder(context);
    }

    /**
     * Uploads and adds to the cart through AddToCartObserver, passing a serializer built over the
     * same holder and a fresh AppCallback.
     */
    private void submitOrder(Context context) {
        new AddToCartObserver(context, holder).uploadAndAddToCart(new SpineTextSerializer(holder), new AppCallback());
    }

    /**
     * Returns true for a null or empty image list, and when every image has a use count of zero or
     * less. One image used once is enough to return false.
     */
    private boolean hasNoUsedImages() {
        Project project = holder.project();
        List<Image> images = project.images;
        if (images != null && images.size() > 0) {
            for (Image image : images) {
                if (image.useCount > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Counts printable pages whose elements are all empty by isElementsEmpty; pages with
     * backend.isPrint false are skipped whatever they hold.
     */
    private int countEmptySheets() {
        int count = 0;

        Project project = holder.project();
        List<Page> pages = project.pages;
        for (int i = 0; i < pages.size(); i++) {
            BasePage page = pages.get(i);
            if (page.backend.isPrint && isElementsEmpty(page.elements)) {
                count++;
            }
        }

        return count;
    }

    /**
     * The cover counts as empty only when the spec's cover value maps to a known type, that type
     * supports image printing, and the design container's elements are empty. A cover value that
     * maps to no type gives false.
     */
    private boolean hasEmptyCover() {
        Project project = holder.project();

        AsBookCoverType type = AsBookCoverType.transformType(project.spec.get("cover"));
        return type != null && type.supportImagePrint && isElementsEmpty(holder.designContainer().elements);
    }
}
