/*
 * Runs after the user picks photos for a new book. After the base handling, it converts the picks
 * to Image objects, lets BookProjectLoader auto-fill a project from them, and opens the result in
 * BookMainActivity. Loading feedback goes through the registered provider's UI bridge, and the
 * analytics event through BookEvents. The product type for launching is read back from the
 * options' product entry.
 */
package com.minoto.book;

import android.content.Intent;

import com.minoto.analytics.tracking.events.BookEvents;
import com.minoto.book.activity.BookMainActivity;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.book.model.BookProjectLoader;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.spec.type.AsBookProductType;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.productbase.model.project.BaseProductSelectPhotosAction;
import com.minoto.uilib.model.task.HolderTaskRunner;
import com.minoto.uilib.model.common.ProductLaunchParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookOnSelectPhotosAction extends BaseProductSelectPhotosAction {

    private static final long serialVersionUID = 2820720429840707832L;

    public BookOnSelectPhotosAction(ProductType productType) {
        super(productType);
    }

    @Override
    public void onSelectPhotos(List<AlbumImageVO> images, final HashMap<String, String> options) {
        super.onSelectPhotos(images, options);

        autoFillBook(images, options);
    }

    private void autoFillBook(List<AlbumImageVO> images, final HashMap<String, String> options) {
        // The loader callbacks pair showLoading with hideLoading on both success and failure. On
        // failure nothing else happens and no activity is opened.
        BookProjectLoader loader = new BookProjectLoader(options, images(images));
        loader.load(new BookProjectLoader.Callback() {
            @Override
            public void onStart() {
                BookModuleProvider.getInstance().getUiBridge().showLoading();
            }

            @Override
            public void onProjectReady(BookProjectHolder holder) {
                BookModuleProvider.getInstance().getUiBridge().hideLoading();

                BookEvents.autoFillAllPages(holder.project().guid,
                        holder.project().title);
                startBook(holder, options);
            }

            @Override
            public void onFailure() {
                BookModuleProvider.getInstance().getUiBridge().hideLoading();
            }
        });
    }

    private List<Image> images(List<AlbumImageVO> images) {
        List<Image> imageList = new ArrayList<>();
        Image img;
        for (AlbumImageVO albumVo : images) {
            img = Image.createImage(albumVo.path);
            // Shot time is the picked date in epoch milliseconds, or 0 when the album entry has no
            // date.
            img.shotTime = albumVo.date != null ?
                    albumVo.date.getTime() : 0;

            imageList.add(img);
        }
        return imageList;
    }

    public void startBook(BookProjectHolder holder, HashMap<String, String> options) {
        // options must hold a product entry that AsBookProductType can map to a ProductType.
        ProductType productType = AsBookProductType.transformProductType(options.get("product"));
        // Order items are built and the holder refreshed only when update() returns true; the main
        // activity opens either way.
        if (holder.update()) {
            HolderTaskRunner.run(new HolderTaskRunner.OrderItemFactory(holder),
                    new HolderTaskRunner.HolderRefreshTask(holder, null));
        }
        startBookMainActivity(holder, productType);
    }

    public void startBookMainActivity(BookProjectHolder holder, ProductType productType) {
        // BookMainActivity receives the project as holder.uidpk together with the product type.
        Intent intent = new ProductLaunchParams(productType, holder.uidpk).createIntent(AppContext.getActivity(), BookMainActivity.class);
        AppContext.getActivity().startActivity(intent);
    }
}
