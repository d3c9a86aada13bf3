/*
 * Carries out the add-to-cart actions that PhotoPresenter requests for an LPS project. It opens
 * the cart, captures a preview thumbnail and uploads the project, or warns about missing photos
 * first. The hosting activity supplies both collaborators: a provider for the view to capture, and
 * a listener that receives the thumbnail and the added-to-cart signal. addToCart is the single
 * upload path, and the missing-photos dialog's continue button also reaches it.
 */
package com.minoto.appbase.lps.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.minoto.appbase.R;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.appbase.lps.editor.PhotoPresenter;
import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.StringResources;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.model.AppCallback;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import org.json.JSONException;
import org.json.JSONObject;

class LpsActionHandler implements PhotoPresenter.PhotoView {

	public interface PreviewViewProvider {
		View getPreviewView();
	}
	public interface ScreenshotResultListener {
		void onScreenshot(Bitmap thumbAsBitmap);
		void onAddedToCart();
	}
	private Context context;
	private ScreenshotResultListener resultListener;
	private PreviewViewProvider previewProvider;
	LpsActionHandler(BaseActivity activity, ScreenshotResultListener resultListener, PreviewViewProvider previewProvider){
		this.context = activity;
		this.resultListener = resultListener;
		this.previewProvider = previewProvider;
		// The provider is checked only after the fields are set, so a null provider makes the
		// constructor throw; the result listener is not checked here.
		if (previewProvider == null) throw new IllegalStateException("Get interface should not be null");
	}

	@Override
	public void openCart() {
		// A project already in the cart goes straight to the shopping cart.
		ShoppingCartActivity.start(context);
	}

	@Override
	public void addToCart(final LpsProjectHolder holder, final AsSpec spec) {
		View previewView = previewProvider.getPreviewView();
		// With no preview view yet, the thumbnail step is skipped and the upload still runs.
		if (previewView!=null) {
			Bitmap thumbAsBitmap = ProjectThumbnailUtils.captureThumbnail(previewView);
			resultListener.onScreenshot(thumbAsBitmap);
		}
		AddToCartObserver observer = new AddToCartObserver(context, holder);
		// The listener hears onAddedToCart from this callback's onMessage, after AddToCartObserver
		// reports back.
		observer.uploadAndAddToCart(new AppCallback(){
			@Override
			public void onMessage(String message) {
				super.onMessage(message);
				if (resultListener!=null){
					resultListener.onAddedToCart();
				}
			}
		});

	}

	@Override
	public void showMissingPhotosAlert(LpsProjectHolder project, AsSpec spec, int imageCount, int pageCount) {
		String title = StringResources.getString2(R.string.missing_image_alert_title);
		JSONObject dicts = new JSONObject();
		// A failed put is only logged, so the template may be filled from a partial set of keys.
		try {
			dicts.put("productName", project.productType.getTitle());
			dicts.put("imageCount", imageCount);
			dicts.put("pageCount", pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String msg = StringResources.fillTemplateFromJson(R.string.missing_image_alert_message, dicts);
		// Continue goes through addToCartAnyway to the normal add path; cancel has no action of
		// its own.
		new AlertDialogs.AlertDialogBuilder(context)
				.setTitle(title)
				.setMessage(msg.toString())
				.setPositiveButton(R.string.str_continue, view -> addToCartAnyway(project, spec, view))
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	/**
	 * The dialog view is not used. Continuing follows the same path as addToCart.
	 */
	private void addToCartAnyway(LpsProjectHolder project, AsSpec spec, View view) {
		addToCart(project, spec);
	}
}
