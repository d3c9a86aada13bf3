/*
 * Builds a new project from the chosen photos, fetches the default template for the chosen size
 * and cover type, and applies that template, a best-fit cover photo and the spine text to the
 * printed full cover container. The template is fetched on an IO thread and handled on the main
 * thread. Progress is shown on subscribe, the project is updated and saved only when something
 * changed, and the option screen opens on completion. The options map given at construction, not
 * the one passed to onSelectPhotos, feeds the project builder.
 */
package com.minoto.lbb.model;

import android.content.Context;
import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.StringResources;
import com.minoto.lbb.LbbAppContext;
import com.minoto.lbb.R;
import com.minoto.lbb.ui.activity.LbbOptionActivity;
import com.minoto.network.exception.ResponseNotSuccessfulException;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.project.BaseProductSelectPhotosAction;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.model.template.TemplateSpreadInfo;
import com.minoto.productbase.template.DefaultTemplateProvider;
import com.minoto.productbase.template.TemplateCoverTypes;
import com.minoto.uilib.model.task.HolderTaskRunner;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

class LbbOnSelectPhotosAction extends BaseProductSelectPhotosAction {

    private static final long serialVersionUID = 1597911305140786357L;
    private int retry = 0;

    /**
     * Options captured when the size was picked; LbbOnSelectSizeAction puts the chosen size id
     * under "size" before passing this map in.
     */
    private HashMap<String, String> options;

    LbbOnSelectPhotosAction(ProductType productType, HashMap<String, String> options) {
        super(productType);
        this.options  = options;
    }

    @Override
    public void onSelectPhotos(ArrayList<String> paths, HashMap<String, String> options) {
        super.onSelectPhotos(paths, options);

        AsSpec spec = SpecCache.getSpec(productType());

        // Passes 24 as the count argument, the same number LbbOnSelectSizeAction uses for the
        // minimum, maximum and auto-select photo counts.
        LbbProjectHolder holder = new LbbProjectBuilder()
                .setImages(paths)
                .setOptions(this.options)
                .setSpec(spec)
                .buildProject(productType(), 24);

        // The cover image, size id and sheet type are read from the freshly built holder before
        // subscribing, and the callbacks below use those values. The sheet type is derived from
        // the holder's cover option.
        Image coverImage = holder.findBestCoverImage();
        String itemId = holder.getSizeOption();
        String sheetType = TemplateCoverTypes.toSheetType(holder.getCoverOption());
        new DefaultTemplateProvider(holder.productType, null)
                .observeFilteredTemplate(itemId, sheetType, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver() {
                    @Override public void onNext(Object value) {
                        onTemplate((TemplateSpreadInfo) value);
                    }

                    // The template is applied only when one was delivered and the holder has a
                    // printed full cover container; otherwise the cover stays as built. The
                    // template goes on first, then the cover image and the spine text element.
                    public void onTemplate(TemplateSpreadInfo value) {
                        super.onNext(value);

                        TemplateSpreadInfo templateInfo = value;
                        if (templateInfo != null) {
                            Container container = holder.findFullCoverContainer();
                            if (container != null) {
                                TextElement textElement = holder.findSpineTextElement();

                                container.applyTemplate(templateInfo);
                                container.useImages(coverImage);
                                container.useText(textElement);
                            }
                        }
                    }

                    // Keeps progress visible while update runs. The holder is serialized and
                    // refreshed only when update reports a change, and the option screen opens
                    // either way.
                    @Override public void onComplete() {
                        super.onComplete();
                        LbbAppContext.getInstance().getUiHelper().showProgress();
                        boolean changed = holder.update();
                        if (changed) {
                            HolderTaskRunner.run(new LbbHolderSerializer(holder), new HolderTaskRunner.HolderRefreshTask(holder, null));
                        }
                        startActivity(holder);

                    }

                    // A ResponseNotSuccessfulException gets the server-connection message and any
                    // other error gets the generic one. Progress is hidden before the dialog is
                    // built.
                    @Override public void onError(Throwable e) {
                        super.onError(e);
                        String message = StringResources.getString(R.string.common_error_message);
                        if (e instanceof ResponseNotSuccessfulException) {
                            message = StringResources.getString(R.string.connect_to_server_failed_message);
                        }

                        LbbAppContext.getInstance().getUiHelper().hideProgress();
                        AlertDialogs.AlertDialogBuilder dialogBuilder = new AlertDialogs.AlertDialogBuilder(AppContext.getActivity());
                        dialogBuilder.setMessage(message)
                                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                                .create();
                    }

                    // Progress appears as soon as the subscription starts and stays until
                    // startActivity or onError hides it.
                    @Override protected void onStart() {
                        super.onStart();
                        LbbAppContext.getInstance().getUiHelper().showProgress();
                    }
                });
    }

    /**
     * Finishes the current activity first, then posts to the UI thread to hide progress and start
     * the option screen for the new project id, with colour change, cover upgrade and size upgrade
     * all enabled.
     */
    private void startActivity(final LbbProjectHolder holder) {
        AppContext.getActivity().finish();
        final Context context = AppContext.getActivity();
        AppContext.getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                LbbAppContext.getInstance().getUiHelper().hideProgress();
                LbbOptionActivity.OptionParams optionParams = new LbbOptionActivity.OptionParams();
                optionParams.setProductType(productType());
                optionParams.setProductId(holder.uidpk);
                optionParams.setChangeColor(true);
                optionParams.setUpgradeCover(true);
                optionParams.setUpgradeSize(true);
                context.startActivity(optionParams.createIntent(AppContext.getActivity()));
            }
        });
    }
}
