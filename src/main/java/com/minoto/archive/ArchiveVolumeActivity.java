/*
 * Lists the stored projects of one product type as a swipeable, checkable list and sends the
 * checked ones to the shopping cart. onResume reloads the list on an io thread (ids, then rows,
 * then a newest-first sort) and hands it to VolumeAdapter. Checkbox taps in VolumeItemHolder add
 * or remove ids in selectedIds, which also sets whether the toolbar cart button is enabled.
 * Pressing that button opens the upgrade screen for a single small-size draft, or else uploads the
 * selected projects' images, saves and adds each to the cart, and opens the cart screen. Swiping a
 * draft row shows a delete action that removes the stored project and its row.
 */
package com.minoto.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Image;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.project.KindChecks;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.network.service.SaveJsonProject;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.productbase.model.storage.ProjectDeleter;
import com.minoto.productbase.cart.ErrorForwardingObserver;
import com.minoto.productbase.cart.OrderErrorDialog;
import com.minoto.productbase.upload.ImageUploadHelper;
import com.minoto.productbase.upload.UploadImageCache;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.model.task.HolderTaskRunner;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoCheckBox;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.TextStyleAttributes;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArchiveVolumeActivity extends ToolbarActivity {

    /**
     * Read from the launch intent in onCreate. Its product type filters which projects are listed,
     * and it starts new or existing projects.
     */
    private UIProduct product;

    private SwipeMenuRecyclerView recyclerView;
    private VolumeAdapter adapter;

    /**
     * Ids of checked projects, kept across reloads so onResume restores checkmarks. It is
     * copy-on-write because it is read and iterated on io threads while checkbox taps change it on
     * the main thread; each iteration sees a snapshot.
     */
    private List<Long> selectedIds = new CopyOnWriteArrayList<>();

    /**
     * Hidden when the list is empty, and enabled at full opacity only while at least one id is
     * selected.
     */
    private ToolbarButton cartButton;

    /**
     * The product goes in as a Serializable extra, which onCreate reads back under the same key.
     */
    public static Intent createIntent(Context context, UIProduct param) {
        Intent intent = new Intent();
        intent.setClass(context, ArchiveVolumeActivity.class);
        intent.putExtra("INTENT_EXTRA_PRODUCT", param);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_volume);

        findViewById(R.id.addNewBookButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddBookClicked(v);
            }
        });

        cartButton = getToolbar().addButton(Gravity.END);
        cartButton.setTextResource(R.string.add_to_cart);
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCartClicked(v);
            }
        });
        // An id that is not selected leaves the list unchanged and only refreshes the cart button;
        // with nothing selected yet, the button ends disabled at 0.6 alpha.
        deselectVolume(-1);

        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recyclerView);
        setUpSwipeMenu();

        recyclerView.setLayoutManager(new SafeLinearLayoutManager(this));
        adapter = new VolumeAdapter();
        recyclerView.setAdapter(adapter);

        // Read after the views are wired. Click handlers and loadVolumes, which runs from
        // onResume, use it only after onCreate returns.
        product = (UIProduct) getIntent().getSerializableExtra("INTENT_EXTRA_PRODUCT");
    }

    private void onAddBookClicked(View v) {
        // -1 asks the product to start a fresh project, while row clicks pass a stored project id.
        product.startProject(-1);
    }

    private void onCartClicked(View button) {
        // The upgrade path takes precedence; uploading runs only when tryUpgradeSingleBook
        // declines and returns false.
        if (!tryUpgradeSingleBook()) {
            uploadSelected();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up projects created, saved or carted on other screens.
        loadVolumes();
    }

    private void loadVolumes() {
        // The loading indicator is hidden in onNext or onError, so either way the chain ends, it
        // is cleared.
        ArchiveHost.getInstance().getUiHost().showLoading();

        // defer postpones the repository query until subscription, so it runs on the io scheduler
        // set below rather than on the main thread.
        Observable.defer(new Callable<ObservableSource<List<Long>>>() {
            @Override
            public ObservableSource<List<Long>> call() throws Exception {
                return loadProjectIds();
            }
        }).flatMap(new Function<List<Long>, ObservableSource<? extends List<VolumeItem>>>() {
            @Override
            public ObservableSource<? extends List<VolumeItem>> apply(List<Long> volumeIds) throws Exception {
                return buildVolumeItems(volumeIds);
            }
        }).flatMap(new Function<List<VolumeItem>, ObservableSource<? extends List<VolumeItem>>>() {
            @Override
            public ObservableSource<? extends List<VolumeItem>> apply(List<VolumeItem> volumeItems) throws Exception {
                return sortVolumes(volumeItems);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingObserver<List<VolumeItem>>() {
            @Override
            public void onNext(List<VolumeItem> volumeItems) {
                super.onNext(volumeItems);

                // An empty list hides the cart button entirely; otherwise it shows, and the
                // selection still decides whether it is enabled.
                if (volumeItems.isEmpty()) {
                    cartButton.setVisibility(View.GONE);
                } else {
                    cartButton.setVisibility(View.VISIBLE);
                }

                adapter.setItems(volumeItems);

                ArchiveHost.getInstance().getUiHost().hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                ArchiveHost.getInstance().getUiHost().hideLoading();
            }
        });
    }

    private ObservableSource<List<Long>> loadProjectIds() throws Exception {
        // Only projects of this screen's product type are listed.
        return Observable.just(ImageRepository.listIdsByProductType(product.productType.getId()));
    }

    private ObservableSource<List<VolumeItem>> buildVolumeItems(List<Long> volumeIds) throws Exception {
        List<VolumeItem> volumeItems = new ArrayList<>();
        for (long id : volumeIds) {
            VolumeItem item = VolumeItem.create(this, id, product.productType);
            // Ids without a record make VolumeItem.create return null and are dropped, so there
            // can be fewer rows than ids.
            if (item != null) {
                // Restores the checkmark for ids that were selected before this reload.
                item.selected = selectedIds.contains(id);
                volumeItems.add(item);
            }
        }
        return Observable.just(volumeItems);
    }

    private static int compareVolumes(VolumeItem o1, VolumeItem o2) {
        // The arguments are swapped, so a later updated time sorts first and the list runs newest
        // first.
        return (o2.date.compareTo(o1.date));
    }

    /**
     * Sorts the given list in place and emits that same list.
     */
    private static ObservableSource<List<VolumeItem>> sortVolumes(List<VolumeItem> volumes) throws Exception {
        Collections.sort(volumes, new Comparator<VolumeItem>() {
            @Override
            public int compare(VolumeItem o1, VolumeItem o2) {
                return compareVolumes(o1, o2);
            }
        });
        return Observable.just(volumes);
    }

    private void selectVolume(long id) {
        // The contains check keeps each id at most once, so one deselect always removes the id
        // completely.
        if (!selectedIds.contains(id)) {
            selectedIds.add(id);
        }
        cartButton.setEnabled(true);
        cartButton.setAlpha(1.0f);
    }

    private void deselectVolume(long id) {
        if (selectedIds.contains(id)) {
            // The cast to Long selects List.remove(Object); with a plain long the call would
            // resolve to remove(int) and remove by position.
            selectedIds.remove((Long)id);
        }
        // For example, with one id selected, removing it leaves the list empty, so the button is
        // disabled and dimmed to 0.6; with two selected, removing one keeps it enabled at 1.0.
        cartButton.setEnabled(!selectedIds.isEmpty());
        if (selectedIds.isEmpty())
            cartButton.setAlpha(0.6f);
        else
            cartButton.setAlpha(1.0f);
    }

    /**
     * Holds its own copy of the rows. setItems replaces all of them, while swipe deletion removes
     * one position at a time.
     */
    private class VolumeAdapter extends RecyclerView.Adapter {
        private List<VolumeItem> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VolumeItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Copies the given list rather than keeping a reference to it, then redraws every row.
         */
        private void setItems(List<VolumeItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bindItem(VolumeItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        public VolumeItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(parent.getContext(), R.layout.item_archive_volume, null);
            return new VolumeItemHolder(itemView);
        }

        /**
         * notifyItemRemoved animates out only that row. The position must match items, and the
         * caller takes it from the swipe bridge.
         */
        void removeItem(int adapterPosition) {
            items.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
        }

        VolumeItem getItem(int adapterPosition) {
            return items.get(adapterPosition);
        }
    }

    private class VolumeItemHolder extends RecyclerView.ViewHolder {
        private ImageView screenshotView;
        private ZnoTextView titleView;
        private ZnoTextView subtitleView;
        private ZnoTextView statusView;
        private ZnoCheckBox checkBox;
        private View checkBoxLayout;

        private VolumeItemHolder(View itemView) {
            super(itemView);

            titleView = (ZnoTextView) itemView.findViewById(R.id.titleTextView);
            subtitleView = (ZnoTextView) itemView.findViewById(R.id.subtitleTextView);
            statusView = (ZnoTextView) itemView.findViewById(R.id.statusTextView);

            checkBox = (ZnoCheckBox) itemView.findViewById(R.id.checkBox);
            checkBoxLayout = itemView.findViewById(R.id.checkBoxLayout);
            screenshotView = (ImageView) itemView.findViewById(R.id.screenshotImageView);
        }

        /**
         * Every view is reset before it is set because holders are reused across rows; without the
         * resets, a row with no title or thumbnail would show the previous row's.
         */
        private void bind(final VolumeItem item) {
            // Resource 0 clears the image left from an earlier row before Glide loads this row's
            // thumbnail bytes.
            screenshotView.setImageResource(0);
            if (item.thumbnail != null) {
                RequestOptions options = GlideOptionPresets.thumbnailOptions();
                Glide.with(ArchiveVolumeActivity.this).load(item.thumbnail).apply(options).into(screenshotView);
            }
            titleView.setText("");
            if (!TextUtils.isEmpty(item.title))
                titleView.setText(item.title);

            subtitleView.setText("");
            if (!TextUtils.isEmpty(item.subtitle))
                subtitleView.setText(item.subtitle);

            statusView.setText("");
            if (!TextUtils.isEmpty(item.status))
                statusView.setText(item.status);

            // One listener serves both the checkbox and its surrounding layout, so a tap on either
            // toggles the same item.
            View.OnClickListener onCheckChanged = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCheckChanged(item, v);
                }
            };
            checkBox.setEnabled(true);
            checkBox.setChecked(item.selected);
            checkBox.setOnClickListener(onCheckChanged);
            checkBoxLayout.setOnClickListener(onCheckChanged);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Projects already in the cart open in the preview screen; others reopen
                    // through the product.
                    if (ImageRepository.isInCart(item.projectId)) {
                        ArchivePreviewActivity.launch(ArchiveVolumeActivity.this, item.productType, item.projectId);
                    } else {
                        product.startProject(item.projectId);
                    }
                }
            });

            // Only drafts can be swiped to show the delete action; onSwipeMenuItemClicked checks
            // the same condition again.
            if (itemView instanceof SwipeMenuLayout) {
                ((SwipeMenuLayout) itemView).setSwipeEnable(ImageRepository.isDraft(item.projectId));
            }
        }

        /**
         * Flips the flag stored on the VolumeItem itself so the state survives rebinding, then
         * mirrors it into selectedIds and the cart button.
         */
        private void onCheckChanged(VolumeItem item, View v) {
            item.selected = !item.selected;
            checkBox.setChecked(item.selected);

            if (item.selected) {
                selectVolume(item.projectId);
            } else {
                deselectVolume(item.projectId);
            }
        }
    }

    /**
     * Display data for one project, built once per reload; after that only selected changes.
     */
    private static class VolumeItem {
        public String title;
        public String subtitle;
        public String status;
        public String detail;
        public ProductType productType;
        public long projectId;
        public Date date;
        public byte[] thumbnail;

        public boolean selected;

        /**
         * Returns null when no record exists for the id, which buildVolumeItems uses to skip the
         * row.
         */
        private static VolumeItem create(Context context, long projectId, ProductType productType) {
            ASProjectEntity project = ImageRepository.findRecord(projectId);
            if (project == null) return null;

            BaseProjectHolder holder = ProjectHolderFactory.getProjectHolder(projectId, productType);

            VolumeItem item = new VolumeItem();
            // A blank or whitespace-only project name falls back to the product type's title.
            item.title = TextUtils.isEmpty(holder.project().name.trim()) ? productType.getTitle() : holder.project().name;
            item.subtitle = holder.project().subname;
            item.productType = productType;
            item.projectId = projectId;
            item.selected = false;
            item.detail = project.getPath();
            item.date = project.getUpdatedTime();
            item.thumbnail = project.getThumbnail();
            // The record's sort order picks the status label: the zero check gives saved, the one
            // check gives in cart, and any other value gives ordered.
            if (KindChecks.isZero(project.getSortOrder())) {
                item.status = StringResources.getString2(R.string.saved);
            } else if (KindChecks.isOne(project.getSortOrder())){
                item.status = StringResources.getString2(R.string.in_cart);
            } else {
                item.status = StringResources.getString2(R.string.ordered);
            }
            return item;
        }
    }

    /**
     * Linear layout manager with item prefetch turned off and layout errors caught, as below.
     */
    private class SafeLinearLayoutManager extends LinearLayoutManager {

        private SafeLinearLayoutManager(Context context) {
            super(context);
            setItemPrefetchEnabled(false);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Swallows RecyclerView inconsistency errors instead of crashing
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the creator that builds each row's swipe menu and the listener for taps on its
     * items; onCreate calls it before the adapter is attached.
     */
    private void setUpSwipeMenu() {
        recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                createSwipeMenu(swipeLeftMenu, swipeRightMenu, viewType);
            }
        });

        recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                onSwipeMenuItemClicked(menuBridge);
            }
        });
    }

    /**
     * Adds a single delete item to the right-hand menu, 100 dp wide converted to pixels and as
     * tall as the row. The left menu stays empty, so only one swipe direction opens a menu.
     */
    private void createSwipeMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
        {
            SwipeMenuItem item = new SwipeMenuItem(this)
                    .setBackgroundColor(0xFFDE3418)
                    .setText(R.string.delete)
                    .setTextColor(0xFFFFFFFF)
                    .setTextSize(16)
                    .setTextTypeface(TextStyleAttributes.loadTypeface(StringResources.getString2(com.minoto.uilib.R.string.font_medium)))
                    .setWidth((int) DensityUtils.dpToPx(this, 100))
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(item);
        }
    }

    private void onSwipeMenuItemClicked(SwipeMenuBridge menubBridge) {
        // The menu is closed before the row is removed.
        menubBridge.closeMenu();

        int adapterPosition = menubBridge.getAdapterPosition();
        VolumeItem item = adapter.getItem(adapterPosition);
        if (item == null) return;
        // Non-draft projects are never deleted here.
        if (!ImageRepository.isDraft(item.projectId)) return;

        // Order matters: the stored project is deleted first, then its row, then its id leaves
        // selectedIds so the cart button reflects the smaller selection.
        ProjectDeleter.delete(item.projectId);
        adapter.removeItem(adapterPosition);
        deselectVolume(item.projectId);
    }

    /**
     * First stage of the cart flow. It loads holders for every selected id on an io thread,
     * uploads their images, and calls addSelectedToCart only when the upload reports that it has
     * finished.
     */
    private void uploadSelected() {
        if (selectedIds.isEmpty())
            return;

        Observable<List<BaseProjectHolder>> holdersObservable = Observable.defer(new Callable<ObservableSource<List<BaseProjectHolder>>>() {
            @Override
            public ObservableSource<List<BaseProjectHolder>> call() throws Exception {
                return buildSelectedHolders();
            }
        });

        // Shown here and hidden on a holder-loading error, on a missing image, or at the end of
        // addSelectedToCart.
        ArchiveHost.getInstance().getUiHost().showLoading();

        LoggingObserver<List<BaseProjectHolder>> observer = new LoggingObserver<List<BaseProjectHolder>>() {
            @Override
            public void onNext(List<BaseProjectHolder> userProjectHolders) {
                super.onNext(userProjectHolders);

                ImageUploadHelper uploadHelper = new ImageUploadHelper(ArchiveVolumeActivity.this);
                uploadHelper.uploadHolders(userProjectHolders, new UploadImageCache.UploadCallback() {
                    @Override
                    public void onFinished() {
                        addSelectedToCart();
                    }

                    @Override
                    public void onMissingImage(Image image) {
                        // A missing image stops the flow: addSelectedToCart is not reached, and
                        // only the loading indicator is cleared.
                        ArchiveHost.getInstance().getUiHost().hideLoading();
                    }

                    @Override
                    public void onProgress(int total, int current) {
                    }

                    @Override
                    public void onCountKnown(int size) {
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                ArchiveHost.getInstance().getUiHost().hideLoading();
            }
        };
        holdersObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Ids whose record or holder cannot be found are skipped, so the list may be shorter than the
     * selection, or empty.
     */
    private ObservableSource<List<BaseProjectHolder>> buildSelectedHolders() throws Exception {
        List<BaseProjectHolder> holders = new LinkedList<>();
        for (long id : selectedIds) {
            ASProjectEntity entity = ImageRepository.findRecord(id);
            if (entity == null) continue;
            // The holder's product type comes from the record's hash, not from this screen's
            // product.
            BaseProjectHolder holder = ProjectHolderFactory.getProjectHolder(entity.getId(), ProductType.transformType(entity.getHash()));
            if (holder == null) continue;
            holders.add(holder);
        }
        return Observable.just(holders);
    }

    /**
     * Starts the upgrade screen and returns true only when exactly one project is selected, it is
     * a draft, the product type supports upgrading, its record and holder exist, and the book's
     * size option equals the small size name. Any failed check returns false, so the caller
     * uploads instead.
     */
    private boolean tryUpgradeSingleBook() {
        if (selectedIds.size() != 1)
            return false;

        long projectId = selectedIds.get(0);
        if (!ImageRepository.isDraft(projectId))
            return false;

        if (!ProductArchiveHelper.supportsUpgrade(product.productType))
            return false;

        ASProjectEntity entity = ImageRepository.findRecord(projectId);
        if (entity == null) return false;

        // Cast to BaseBookHolder because the size option is read from it.
        BaseBookHolder holder = (BaseBookHolder) ProjectHolderFactory.getProjectHolder(entity.getId(), ProductType.transformType(entity.getHash()));
        if (holder == null) return false;

        if (!TextUtils.equals(holder.getSizeOption(), ProductArchiveHelper.getSmallSizeName(product.productType)))
            return false;

        ProductLaunchParams params = new ProductLaunchParams(holder.productType, Long.valueOf(projectId));
        // Both size names are passed, the small one matching the current size option checked
        // above.
        startActivity(ArchiveUpgradeActivity.createIntent(this, ProductArchiveHelper.getUpgradeActivity(product.productType), params, ProductArchiveHelper.getSmallSizeName(product.productType), ProductArchiveHelper.getLargeSizeName(product.productType)));
        return true;
    }

    /**
     * Builds one chain per selected id: find the holder, save the project unless it is already in
     * the cart, add it to the cart, then mark a draft with status 1. combineLatest emits once
     * every chain has produced a result, so the cart screen opens only after all succeed, and an
     * error in any chain reaches onError. The empty guard ensures at least one source.
     */
    private void addSelectedToCart() {
        if (selectedIds.isEmpty())
            return;

        List<Observable<GetShoppingCart.Result>> observables = new LinkedList<>();
        for (final long projectId : selectedIds) {
            observables.add(Observable.defer(new Callable<ObservableSource<BaseProjectHolder>>() {
                @Override
                public ObservableSource<BaseProjectHolder> call() throws Exception {
                    return createHolderSource(projectId);
                }
            }).flatMap(new Function<BaseProjectHolder, ObservableSource<SaveJsonProject.Result>>() {
                @Override
                public ObservableSource<SaveJsonProject.Result> apply(BaseProjectHolder holder) throws Exception {
                    return prepareForCart(projectId, holder);
                }
            }).flatMap(new Function<SaveJsonProject.Result, ObservableSource<GetShoppingCart.Result>>() {
                @Override
                public ObservableSource<GetShoppingCart.Result> apply(SaveJsonProject.Result jsonResult) throws Exception {
                    return toCartItem(jsonResult);
                }

                public ObservableSource<GetShoppingCart.Result> toCartItem(SaveJsonProject.Result jsonResult) {
                    AddShoppingCartItem.RequestData requestData = new AddShoppingCartItem.RequestData();
                    // After a save, the returned guid is stored as the project guid and sent as the
                    // cart project id. Without a save result, the record's existing path is sent.
                    if (jsonResult != null) {
                        ImageRepository.setProjectGuid(projectId, jsonResult.data == null ? "" : jsonResult.data.guid);
                        requestData.setProjectId(jsonResult.data.guid);
                    } else {
                        requestData.setProjectId(ImageRepository.findRecord(projectId).getPath());
                    }
                    requestData.setQuality(1);

                    return new AddShoppingCartItem(requestData).async();
                }
            }).flatMap(new Function<GetShoppingCart.Result, ObservableSource<GetShoppingCart.Result>>() {
                @Override
                public ObservableSource<GetShoppingCart.Result> apply(GetShoppingCart.Result cartResult) throws Exception {
                    return applyCartResult(projectId, cartResult);
                }
            }));
        }

        // Wrapped below, first in TokenRedirectObserver and then in ErrorForwardingObserver; the
        // outermost wrapper is the one subscribed.
        LoggingObserver<Boolean> observer = new LoggingObserver<Boolean>() {
            @Override
            public void onNext(Boolean success) {
                super.onNext(success);

                onCartAdded(success);
            }

            private void onCartAdded(Boolean success) {
                // Clearing the selection and refreshing with -1 leaves the cart button disabled
                // before the cart screen opens, and the next onResume reloads the rows without
                // checkmarks.
                selectedIds.clear();
                deselectVolume(-1);

                Intent intent = ArchiveHost.getInstance().getIntentFactory().createCartIntent(ArchiveVolumeActivity.this, true);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                ArchiveHost.getInstance().getUiHost().hideLoading();
                // The same dialog, with a null second argument, is shown whichever chain failed.
                OrderErrorDialog.show(ArchiveVolumeActivity.this, null);
            }

            @Override
            public void onComplete() {
                super.onComplete();

                // Completion clears the loading indicator that uploadSelected showed.
                ArchiveHost.getInstance().getUiHost().hideLoading();
            }
        };
        TokenRedirectObserver<Boolean> delegate = new TokenRedirectObserver<>(observer);
        ErrorForwardingObserver<Boolean> errorForwardingObserver = new ErrorForwardingObserver<>(delegate);
        // The combiner ignores the per-project results and emits true.
        Observable.combineLatest(observables, new Function<Object[], Boolean>() {
            @Override
            public Boolean apply(Object[] array) throws Exception {
                return alwaysTrue(array);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(errorForwardingObserver);
    }

    /**
     * A missing record or holder becomes an error signal, which fails the whole combined cart
     * request.
     */
    private static ObservableSource<BaseProjectHolder> createHolderSource(final long projectId) throws Exception {
        ASProjectEntity entity = ImageRepository.findRecord(projectId);
        if (entity == null) return Observable.error(new NullPointerException("Entity Data is null"));

        BaseProjectHolder holder = ProjectHolderFactory.getProjectHolder(entity.getId(), ProductType.transformType(entity.getHash()));
        if (holder == null) return Observable.error(new NullPointerException("Project Data is null"));
        return Observable.just(holder);
    }

    /**
     * Projects already in the cart skip saving: a hand-built source emits a single null and
     * completes, so toCartItem sends the record's path. Otherwise the holder is saved through
     * HolderTaskRunner with an order-item factory and an image task.
     */
    private ObservableSource<SaveJsonProject.Result> prepareForCart(long projectId, BaseProjectHolder holder) throws Exception {
        if (ImageRepository.isInCart(projectId)) {
            return new ObservableSource<SaveJsonProject.Result>() {
                @Override
                public void subscribe(Observer<? super SaveJsonProject.Result> observer) {
                    observer.onSubscribe(Disposables.empty());
                    observer.onNext(null);
                    observer.onComplete();
                }
            };
        }

        final HolderTaskRunner.OrderItemFactory factory = new HolderTaskRunner.OrderItemFactory(holder);
        HolderTaskRunner.ProductImageTask imageTask = new HolderTaskRunner.ProductImageTask(holder);
        return HolderTaskRunner.saveProject(factory, imageTask);
    }

    private static ObservableSource<GetShoppingCart.Result> applyCartResult(long projectId, GetShoppingCart.Result cartResult) throws Exception {
        // Only drafts get status 1; projects past draft keep their status.
        if (ImageRepository.isDraft(projectId)) {
            ImageRepository.setStatus(projectId, 1);
        }
        return Observable.just(cartResult);
    }

    private static Boolean alwaysTrue(Object[] array) throws Exception {
        return true;
    }
}
