/*
 * Shows a grid of photos, optionally split under date headers, with a final load-more row, and
 * lets the user select photos by dragging sideways across them. dispatchTouchEvent decides once
 * per gesture whether the drag is horizontal. If it is, the gesture turns into drag selection:
 * each newly entered photo goes to the SelectionListener, and the list scrolls when the finger
 * nears the top or bottom edge, while onScrolled keeps selecting under the last finger point and
 * asks for more data near the end. Selection state lives in the SelectionPolicy; the view only
 * reports intents and redraws through toggleItem or refreshGroupStates. The adapter flattens the
 * photos into header and image rows, and each item view carries its adapter position in a tag so
 * that a hit-tested view maps back to a photo index. setSpanCount must run before any scroll,
 * because onScrolled casts the layout manager to SpeedyLinearLayoutManager.
 */
package com.minoto.productbase.ui;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.utils.DensityUtils;
import com.minoto.productbase.R;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.resources.loader.WebFileDownloader;
import com.minoto.uilib.widget.GridSpacingItemDecoration;
import com.minoto.uilib.widget.RelativeDimensionHelper;
import com.minoto.uilib.widget.ZnoCheckBox;
import com.minoto.uilib.widget.ZnoTextView;
import com.bumptech.glide.Glide;
import com.rey.material.widget.ProgressView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Recycler view for selecting photo
 **/
public class ASSelectPhotosRecyclerView extends RecyclerView {

    /** Whether horizontal drag selection is enabled **/
    private boolean dragSelectEnabled = true;
    /**
     * True when the first move past the slop was within 45 degrees of horizontal; together with
     * gestureResolved and pressedPosition it gates canDragSelect.
     */
    private boolean horizontalDrag;
    /**
     * Set once the direction is decided and cleared on up or cancel, so the direction is not
     * re-evaluated in the middle of a gesture.
     */
    private boolean gestureResolved = false;
    /**
     * Distance in pixels (20dp) the finger must travel from the down point, in either axis, before
     * the direction is decided.
     */
    private float touchSlop;

    /**
     * View-local coordinates of ACTION_DOWN, used for the drag angle and to find the view where
     * the drag started.
     */
    private float downX;
    private float downY;
    /**
     * Updated only while edge auto-scrolling, so that onScrolled can keep selecting under a finger
     * that stays still while the content moves beneath it.
     */
    private float lastX;
    private float lastY;

    /**
     * Index of the photo currently under the finger, so that each photo is
     * entered only once while dragging; -1 if none.
     */
    private int pressedPosition;

    private PhotoGridAdapter photoAdapter;

    /**
     * Turns true when a horizontal drag starts and is cleared by the next ACTION_DOWN; it is only
     * read through isDragSelecting.
     */
    private boolean dragSelecting;
    /**
     * Pixel bands 40dp high at the top and bottom edges that trigger auto-scroll; both are
     * recomputed in onSizeChanged.
     */
    private float topScrollZone;
    private float bottomScrollZone;
    /**
     * Keeps onLoadMore from firing on every scroll once the end is reached; only setAlbumImages
     * resets it.
     */
    private boolean loadingMore;

    private boolean groupByDate;
    private boolean showSelectAll;

    /**
     * Both start as no-op objects and their setters ignore null, so calls on them need no null
     * checks.
     */
    private SelectionListener selectionListener = SelectionListener.NONE;
    private SelectionPolicy selectionPolicy = SelectionPolicy.NONE;

    /**
     * Shared state bound to the last adapter row; it is never part of the adapter's items list.
     */
    private LoadMoreState loadMoreState;
    private CompositeDisposable disposables;
    /**
     * Supplies the size that onMeasure reports in place of what RecyclerView computed.
     */
    private RelativeDimensionHelper measureHelper;

    public ASSelectPhotosRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public ASSelectPhotosRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ASSelectPhotosRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach, disposables still exists from init, so nothing happens. After a
        // detach it is null, and rebinding every row restarts the downloads that bind skipped
        // while it was null.
        if (disposables == null) {
            disposables = new CompositeDisposable();
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // disposables stays null until the view is attached again, so no new downloads start from bind meanwhile.
        clearDisposables();
    }

    /**
     * Disposing stops every pending download observer at once; the null makes ImageViewHolder.bind
     * skip new subscriptions until the view is attached again.
     */
    public void clearDisposables() {
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }

    /**
     * Builds a new grid layout manager on each call. With a span count of 4, a date header or the
     * load-more row returns 4 and fills a whole row, while each image returns 1.
     */
    public void setSpanCount(int spanCount) {
        SpeedyLinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(getContext(), spanCount);
        final  int finalSpanCount = spanCount;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // images take one column, other rows span the whole row
                return getAdapter() != null && getAdapter().getItemViewType(position) == ITEM_VIEW_TYPE_IMAGE ? 1
                        : finalSpanCount;
            }
        });
        // onScrolled relies on this type when it casts getLayoutManager().
        setLayoutManager(layoutManager);

        addItemDecoration(new GridSpacingItemDecoration(spanCount, 2, false));
    }

    public void setDragSelectEnabled(boolean dragSelectEnabled) {
        this.dragSelectEnabled = dragSelectEnabled;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        if (selectionListener != null) {
            this.selectionListener = selectionListener;
        }
    }

    public void setSelectionPolicy(SelectionPolicy selectionPolicy) {
        if (selectionPolicy != null) {
            this.selectionPolicy = selectionPolicy;
        }
    }

    /**
     * The flags are set before setImages because buildItems reads groupByDate. Clearing
     * loadingMore lets the next scroll to the end request more data again.
     */
    public void setAlbumImages(List<AlbumImageVO> items, boolean groupByDate, boolean showSelectAll) {
        this.groupByDate = groupByDate;
        this.showSelectAll = showSelectAll;
        photoAdapter.setImages(items);
        photoAdapter.notifyDataSetChanged();
        loadingMore = false;
    }

    /**
     * Clearing horizontalDrag makes canDragSelect false for the rest of the gesture, and
     * stopScroll halts any edge auto-scroll.
     */
    public void stopDragging() {
        horizontalDrag = false;
        stopScroll();
    }

    public boolean isDragSelecting() {
        return dragSelecting;
    }

    /**
     * index is a photo index. This only redraws the photo row and its header, so the policy must
     * already hold the new selection state.
     */
    public void toggleItem(int index) {
        photoAdapter.toggleImage(index);
    }

    public void refreshGroupStates() {
        photoAdapter.refreshSelection();
    }

    /**
     * The load-more row is always the last adapter position, which equals items.size().
     */
    public void showLoadMore() {
        loadMoreState.visible = true;
        photoAdapter.notifyItemChanged(photoAdapter.getItemCount() - 1);
    }

    public void hideLoadMore() {
        loadMoreState.visible = false;
        photoAdapter.notifyItemChanged(photoAdapter.getItemCount() - 1);
    }

    /**
     * Grid layout manager whose smooth scrolls take 500 / densityDpi ms per pixel; at 480 dpi that
     * is about 1.04 ms per pixel, or roughly one second for 1000 px.
     */
    public class SpeedyLinearLayoutManager extends GridLayoutManager {
        public SpeedyLinearLayoutManager(Context context, int cols) {
            super(context, cols);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView,
                                           RecyclerView.State state, final int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                // The scroll direction comes from GridLayoutManager's own
                // computeScrollVectorForPosition.
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return SpeedyLinearLayoutManager.this
                            .computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return 500f / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * The adapter is created last; onAttachedToWindow and the public methods use photoAdapter, so
     * it must exist before the view is attached.
     */
    private void init(Context context, AttributeSet attrs) {
        measureHelper = new RelativeDimensionHelper(this, context, attrs);
        this.setContentDescription(this.getClass().getSimpleName());

        disposables = new CompositeDisposable();
        loadMoreState = new LoadMoreState();
        loadMoreState.visible = false;

        touchSlop = DensityUtils.dpToPx(context, 20.0F);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While auto-scrolling, items move under a finger that sends no move events, so
                // selection is re-applied at the last recorded finger point.
                if (canDragSelect()) {
                    selectAt(lastX, lastY);
                }

                // Check if we need to load more
                if (!loadingMore && dy > 0) {
                    SpeedyLinearLayoutManager layoutManager = (SpeedyLinearLayoutManager) getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                        loadingMore = true;
                        selectionListener.onLoadMore();
                    }
                }
            }
        });

        photoAdapter = new PhotoGridAdapter(context);
        setAdapter(photoAdapter);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The helper's size replaces the measured size, but super.onMeasure still runs first.
        setMeasuredDimension(measureHelper.getWidth(), measureHelper.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        topScrollZone = DensityUtils.dpToPx(getContext(), 40.0F);
        // For example, at a height of 1000 px and a density giving 40dp = 120 px, auto-scroll
        // starts above y 120 and below y 880.
        bottomScrollZone = h - topScrollZone;
    }

    /**
     * Runs before RecyclerView's own handling. Returning true during drag selection keeps move
     * events away from super, so the list does not scroll with the finger and the children get
     * nothing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getAction()) {
            // Each gesture starts unresolved. pressedPosition is set only when the down point is
            // on a photo row; on a header, the load-more row or a gap it stays -1, which blocks
            // drag selection for this gesture.
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragSelecting = false;
                pressedPosition = -1;
                View view = findItemViewAt(x, y);
                if (null != view) {
                    int pos = getItemPosition(view);
                    pos = getImagePosition(pos);
                    if (pos != -1) {
                        // Clearing the tag lets a plain tap on this photo reach its click
                        // listener.
                        setItemSelected(view, false);
                        pressedPosition = pos;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag direction is decided once per gesture, when the finger first leaves the
                // touch slop in either axis. The flag is reset on ACTION_UP and ACTION_CANCEL.
                if (!gestureResolved) {
                    if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                        // The y difference is inverted so that upward is positive, and atan2
                        // yields -180 to 180 degrees. A move of dx = -30 and up 10 gives about
                        // 161.6 degrees, which is horizontal; dx = 5 and down 30 gives about -80.5
                        // degrees, which is vertical.
                        double degrees = Math.toDegrees(Math.atan2((double) (downY - y), (double) (x - downX)));
                        horizontalDrag = (degrees >= 135 && degrees <= 180)
                                || (degrees < -135 && degrees >= -180)
                                || (degrees > -45 && degrees <= 45);
                        // onDragStart receives the photo under the down point, or -1 if the down
                        // row was not a photo. Tagging the start view as selected makes its click
                        // listener ignore the coming release.
                        if (horizontalDrag) {
                            dragSelecting = true;
                            view = this.findItemViewAt(downX, downY);
                            if (view != null) {
                                selectionListener.onDragStart(pressedPosition);
                                setItemSelected(view, true);
                            }
                        }
                        gestureResolved = true;
                    }
                }
                if (canDragSelect()) {
                    this.selectAt(e.getX(), e.getY());

                    boolean scrolling = false;
                    // Near the top edge the list scrolls toward position 0, near the bottom toward
                    // the end. Finger coordinates are kept only while scrolling, and leaving both
                    // bands stops the scroll.
                    float ry = Math.round(e.getY());
                    if (ry < topScrollZone) {
                        smoothScrollToPosition(0);
                        scrolling = true;
                    } else if (ry > bottomScrollZone) {
                        smoothScrollToPosition(getAdapter().getItemCount());
                        scrolling = true;
                    }
                    if (scrolling) {
                        lastX = x;
                        lastY = y;
                    } else {
                        stopScroll();
                    }

                    // Consuming the move here keeps super.dispatchTouchEvent from running for it.
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // horizontalDrag and dragSelecting keep their values until the next gesture, but
                // canDragSelect already turns false because gestureResolved is cleared.
                gestureResolved = false;
                stopScroll();
                break;
        }

        return super.dispatchTouchEvent(e);
    }

    private boolean canDragSelect() {
        return dragSelectEnabled && gestureResolved && horizontalDrag && pressedPosition != -1;
    }

    /**
     * Reports a photo only when the finger enters one other than pressedPosition. Headers, the
     * load-more row and gaps (where findItemViewAt returns null) are ignored and leave
     * pressedPosition as it was.
     */
    private void selectAt(float x, float y) {
        View view = this.findItemViewAt(x, y);
        int pos = getItemPosition(view);
        if (pos != -1) {
            pos = this.getImagePosition(pos);
            if (pos != -1 && pos != pressedPosition) {
                selectionListener.onDragMove(pos);
                pressedPosition = pos;
            }
        }
    }

    /**
     * Scans the attached children in order, with rounded coordinates and strict bounds, so a point
     * exactly on a view edge or in the spacing between items returns null.
     */
    private View findItemViewAt(float x, float y) {
        int ix = Math.round(x);
        int iy = Math.round(y);
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            if (ix > view.getLeft() && ix < view.getRight()) {
                if (iy > view.getTop() && iy < view.getBottom()) {
                    return view;
                }
            }
        }

        return null;
    }

    /**
     * The tag marks that the view took part in a drag; the item's click listener ignores clicks
     * while it is true.
     */
    private void setItemSelected(View view, boolean selected) {
        if (view != null) {
            view.setTag(R.id.tag_select_photos_item_view_multi_select, selected);
        }
    }

    private boolean isItemSelected(View view) {
        if (view != null) {
            // A view whose tag was never set counts as not selected.
            Object val = view.getTag(R.id.tag_select_photos_item_view_multi_select);
            if (val != null) {
                return (Boolean) val;
            }
        }

        return false;
    }

    /**
     * Written in ImageViewHolder.bind; getItemPosition reads it back during hit testing.
     */
    private void setItemPosition(View view, int pos) {
        if (view != null) {
            view.setTag(R.id.tag_select_photos_item_view_position, pos);
        }
    }

    /**
     * @return adapter position stored on the item view, or -1
     * */
    private int getItemPosition(View view) {
        if (view != null) {
            Object pos = view.getTag(R.id.tag_select_photos_item_view_position);
            if (pos != null) {
                return (int) pos;
            }
        }
        return -1;
    }

    /**
     * @return index of the photo at the given adapter position, or -1
     * */
    private int getImagePosition(int pos) {
        // Maps an adapter position to a photo index. Headers and the load-more row, at position
        // items.size(), give -1, as does a view with no position tag.
        if (photoAdapter != null && photoAdapter.items != null) {
            if (pos >= 0 && pos < photoAdapter.items.size()) {
                ListItem item = photoAdapter.items.get(pos);
                if (item instanceof ImageItem) {
                    return ((ImageItem) item).photoIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Disabled photos count as selected, so their checkbox shows checked and they do not keep a
     * group from being all-selected.
     */
    private boolean isPhotoSelected(int index) {
        return selectionPolicy.isSelected(index) || selectionPolicy.isDisabled(index);
    }

    /**
     * Values returned by getItemViewType; the span lookup gives only the image type a single
     * column.
     */
    private static final int ITEM_VIEW_TYPE_LOAD_MORE = 3;
    private static final int ITEM_VIEW_TYPE_IMAGE = 1;
    private static final int ITEM_VIEW_TYPE_DATE_GROUP = 2;

    private interface ListItem {
    }

    /**
     * Header row for one run of photos with the same formatted date; allSelected is a cache that
     * is recomputed from the policy.
     */
    private class DateGroup implements ListItem {
        String date;
        List<ImageItem> images;
        boolean allSelected;

        public DateGroup(String date) {
            this.date = date;
            this.images = new ArrayList<>();
        }

        public boolean matchesDate(String date) {
            return TextUtils.equals(this.date, date);
        }

        public void addImage(ImageItem imageItem) {
            images.add(imageItem);
        }
    }

    /**
     * photoIndex is the index in the list given to setAlbumImages; groupIndex is the header's
     * adapter position, or -1 when not grouped.
     */
    private class ImageItem implements ListItem {
        final int photoIndex;
        final AlbumImageVO image;
        final int groupIndex;

        public ImageItem(AlbumImageVO image, int photoIndex, int groupIndex) {
            this.image = image;
            this.photoIndex = photoIndex;
            this.groupIndex = groupIndex;
        }
    }

    private class LoadMoreState implements ListItem {
        public boolean visible;
    }

    private class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * positions maps a photo index to its adapter position and has one entry per image.
         */
        private List<ListItem> items = new ArrayList<>();
        private int[] positions;
        private Context context;

        public PhotoGridAdapter(Context context) {
            this.context = context;
        }

        public void setImages(List<AlbumImageVO> items) {
            // positions is allocated first because buildItems fills it in while it builds the
            // rows.
            positions = new int[items.size()];
            this.items = buildItems(items);
        }

        /**
         * start and end are the first and last photo indexes of the group; a group is only created
         * together with an image, so images is never empty. select is the opposite of the cached
         * state, and allSelected is re-read from the policy after the listener returns; only the
         * header row is redrawn here.
         */
        public void onGroupClick(DateGroup group, int position) {
            int start = group.images.get(0).photoIndex;
            int end = group.images.get(group.images.size() - 1).photoIndex;
            boolean select = !group.allSelected;
            selectionListener.onGroupSelected(start, end, select);
            group.allSelected = isGroupSelected(group);
            notifyItemChanged(position);
        }

        public void toggleImage(int index) {
            // Indexes outside the photo list are ignored. In ungrouped mode groupIndex is -1, so
            // only the photo row is redrawn.
            if (index >= 0 && index < positions.length) {
                int pos = positions[index];
                notifyItemChanged(pos);
                ImageItem imageItem = (ImageItem) items.get(pos);
                if (imageItem.groupIndex >= 0 && imageItem.groupIndex < items.size()) {
                    DateGroup group = (DateGroup) items.get(imageItem.groupIndex);
                    group.allSelected = isGroupSelected(group);
                    notifyItemChanged(imageItem.groupIndex);
                }
            }
        }

        /**
         * Recomputes every header's cached state from the policy, then redraws all rows.
         */
        public void refreshSelection() {
            for (ListItem item : items) {
                if (item instanceof DateGroup) {
                    DateGroup group = (DateGroup) item;
                    group.allSelected = isGroupSelected(group);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Stops at the first photo that is neither selected nor disabled; a group with no images
         * would count as selected.
         */
        private boolean isGroupSelected(DateGroup group) {
            boolean allSelected = true;
            for (ImageItem item : group.images) {
                if (!isPhotoSelected(item.photoIndex)) {
                    allSelected = false;
                    break;
                }
            }
            return allSelected;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // The extra row is the load-more row, which is present even while hidden.
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The load-more check comes before items.get, since that position is past the end of
            // items.
            if (position == getItemCount() - 1) {
                return ITEM_VIEW_TYPE_LOAD_MORE;
            }
            ListItem item = items.get(position);
            if (item instanceof DateGroup) {
                return ITEM_VIEW_TYPE_DATE_GROUP;
            } else {
                return ITEM_VIEW_TYPE_IMAGE;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final View rootView;
            RecyclerView.ViewHolder holder = null;
            if (viewType == ITEM_VIEW_TYPE_IMAGE) {
                rootView = View.inflate(viewGroup.getContext(), R.layout.item_select_photos_image, null);
                holder = new ImageViewHolder(rootView);
            } else if (viewType == ITEM_VIEW_TYPE_DATE_GROUP) {
                rootView = View.inflate(viewGroup.getContext(), R.layout.item_select_photos_group, null);
                holder = new GroupViewHolder(rootView, this);
            } else if (viewType == ITEM_VIEW_TYPE_LOAD_MORE) {
                rootView = View.inflate(viewGroup.getContext(), R.layout.item_loading_more_data, null);
                holder = new LoadingViewHolder(rootView);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            final int viewType = getItemViewType(pos);
            if (viewType == ITEM_VIEW_TYPE_IMAGE) {
                final ImageViewHolder imageViewHolder = (ImageViewHolder)holder;
                imageViewHolder.bind(context, ((ImageItem)items.get(pos)), pos);
            } else if (viewType == ITEM_VIEW_TYPE_DATE_GROUP) {
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                groupViewHolder.bind((DateGroup) items.get(pos), pos);
            } else if (viewType == ITEM_VIEW_TYPE_LOAD_MORE) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.bind(loadMoreState);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Releasing on recycle and on detach cancels downloads for rows that scroll away.
            if (holder instanceof ImageViewHolder) {
                ((ImageViewHolder) holder).release();
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder instanceof ImageViewHolder) {
                ((ImageViewHolder) holder).release();
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // A row detached mid-download lost its download in release and still has its image
            // hidden. RecyclerView may re-attach it without binding, so bind runs again here to
            // restart the download.
            int pos = holder.getAdapterPosition();
            if (holder instanceof ImageViewHolder && pos != RecyclerView.NO_POSITION
                    && ((ImageViewHolder) holder).loadSubscriber == null
                    && ((ImageViewHolder) holder).imageView.getVisibility() == View.GONE) {
                onBindViewHolder(holder, pos);
            }
        }

        /**
         * In grouped mode, consecutive photos with the same formatted date share a header. Dates
         * A, A, B, A give rows [A, p0, p1, B, p2, A, p3] and positions [1, 2, 4, 6]; a repeated
         * date after a different one starts a new header.
         */
        private List<ListItem> buildItems(List<AlbumImageVO> images) {
            List<ListItem> items = new ArrayList<>();

            if (groupByDate) {
                DateGroup group = null;

                // The formatted string, in the default locale, is both the grouping key and the
                // header text.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                int groupIndex = 0;
                for (int i = 0; i < images.size(); i++) {
                    AlbumImageVO image = images.get(i);
                    String date = sdf.format(image.date);
                    if (group == null || !group.matchesDate(date)) {
                        // new group
                        group = new DateGroup(date);
                        items.add(group);
                        groupIndex = items.size() - 1;
                    }

                    ImageItem item = new ImageItem(image, i, groupIndex);
                    items.add(item);
                    group.addImage(item);
                    positions[i] = items.size() - 1;
                }

                // Set each header's initial state from the policy once all rows exist.
                for (ListItem item : items) {
                    if (item instanceof DateGroup) {
                        DateGroup albumGroup = (DateGroup) item;
                        albumGroup.allSelected = isGroupSelected(albumGroup);
                    }
                }
            } else {
                // Without grouping, each photo's adapter position equals its photo index.
                for (int i = 0; i < images.size(); i++) {
                    AlbumImageVO image = images.get(i);
                    ImageItem item = new ImageItem(image, i, -1);
                    items.add(item);
                    positions[i] = i;
                }
            }

            return items;
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        public View disabledOverlay;
        public ZnoCheckBox checkBox;
        public ImageView imageView;
        public TextView useCountView;
        public View itemRoot;

        /**
         * The download in flight for this holder; loadSubscriber being null means none, which
         * onViewAttachedToWindow checks.
         */
        private WebFileDownloader downloader;
        private LoggingObserver<Boolean> loadSubscriber;

        public ImageViewHolder(final View itemView) {
            super(itemView);
            disabledOverlay = itemView.findViewById(R.id.iv_image_disabled);
            checkBox = (ZnoCheckBox) itemView.findViewById(R.id.iv_image_check);
            imageView = (ImageView) itemView.findViewById(R.id.iv_album_image);
            useCountView = (TextView) itemView.findViewById(R.id.tv_image_use_count);
            itemRoot = itemView;
        }

        /**
         * pos is the photo index used with the policy and the listener; itemPos is the adapter
         * position stored in the tag for hit testing.
         */
        public void bind(Context context, ImageItem item, int itemPos) {
            final int pos = item.photoIndex;
            final AlbumImageVO image = item.image;

            if (selectionPolicy.isDisabled(pos)) {
                disabledOverlay.setVisibility(View.VISIBLE);
            } else {
                disabledOverlay.setVisibility(View.GONE);
            }

            // The use count is shown only when the layout provides this view and the count is
            // positive.
            if (useCountView != null) {
                int count = selectionPolicy.getUseCount(pos);
                if (count > 0) {
                    useCountView.setText("" + count);
                    useCountView.setVisibility(View.VISIBLE);
                } else {
                    useCountView.setVisibility(View.GONE);
                }
            }

            checkBox.setChecked(isPhotoSelected(pos));
            // Outside selection mode the checkbox is INVISIBLE rather than GONE, so the cell keeps
            // its layout.
            if (selectionPolicy.isSelectionMode()) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.INVISIBLE);
            }
            setItemPosition(this.itemView, itemPos);

            if (image != null) {
                if (image.localAvailable()) {
                    loadImage(context, image.uri);
                } else {
                    // The image stays hidden until the download finishes; release first drops any
                    // download left over from this holder's previous bind.
                    this.imageView.setVisibility(View.GONE);
                    // start download
                    release();
                    // defer creates the downloader only on subscription, on the io thread, and
                    // keeps it in the field so release can cancel it. An exception becomes an
                    // error that carries only its message.
                    Observable<Boolean> observable = Observable
                            .defer(new Callable<ObservableSource<? extends Boolean>>() {
                                @Override
                                public ObservableSource<? extends Boolean> call() throws Exception {
                                    try {
                                        downloader = new WebFileDownloader(image.url, image.path);
                                        return
                                            Observable.just(downloader.download());
                                    } catch (Exception e) {
                                        return Observable.error(new Throwable(e.getMessage()));
                                    }
                                }
                            });
                    loadSubscriber = new LoggingObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean value) {
                            onDownloaded(value);
                        }

                        protected void onDownloaded(boolean result) {
                            // A false result leaves the image hidden.
                            if (result) {
                                loadImage(context, image.path);
                            }
                        }
                    };
                    // While the view is detached no subscription starts, and the image stays
                    // hidden until a later rebind.
                    if (disposables != null) {
                        disposables.add(loadSubscriber);
                        observable.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(loadSubscriber);
                    }
                }
                // The listener is attached only when the item has an image; clicks on a view
                // tagged as part of a drag are ignored.
                itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isItemSelected(itemView)) {
                            selectionListener.onItemClick(pos);
                        }
                    }
                });
                // The checkbox does not take taps, so they reach itemRoot's listener.
                checkBox.setClickable(false);
            }
        }

        private void loadImage(Context context, String uri) {
            this.imageView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .into(imageView);
        }

        /**
         * Cancels the downloader and removes and disposes the observer; both fields are nulled, so
         * a second call does nothing.
         */
        public void release() {
            if (downloader != null) {
                downloader.cancel();
                downloader = null;
            }
            if (loadSubscriber != null) {
                if (disposables != null) {
                    disposables.remove(loadSubscriber);
                }
                if (!loadSubscriber.isDisposed()) {
                    loadSubscriber.dispose();
                }
                loadSubscriber = null;
            }
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        private View loadingView;
        private ProgressView progressView;
        private ZnoTextView noMoreText;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            this.loadingView = itemView.findViewById(R.id.loading_more_data);
            this.progressView = (ProgressView) itemView.findViewById(R.id.pv_loading);
            this.noMoreText = (ZnoTextView) itemView.findViewById(R.id.ztv_noMoreData);
        }

        public void bind(LoadMoreState state) {
            // INVISIBLE keeps the row's height when it is hidden; the progress animation is
            // started only when the row is shown.
            loadingView.setVisibility(state.visible ? View.VISIBLE : View.INVISIBLE);
            if (state.visible) {
                progressView.start();
            }
        }
    }


    private class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        View selectAllContainer;
        ZnoCheckBox selectAllBox;
        PhotoGridAdapter adapter;

        public GroupViewHolder(View itemView, PhotoGridAdapter adapter) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.selectAllContainer = itemView.findViewById(R.id.iv_select_all_container);
            this.selectAllBox = (ZnoCheckBox) itemView.findViewById(R.id.iv_select_all);
            this.adapter = adapter;
        }

        /**
         * Both the container and the box call onGroupClick with the adapter position captured at
         * this bind.
         */
        public void bind(final DateGroup group, final int position) {
            titleView.setText(group.date);
            if (showSelectAll) {
                selectAllBox.setChecked(group.allSelected);
                View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.onGroupClick(group, position);
                    }
                };
                selectAllContainer.setOnClickListener(l);
                selectAllBox.setOnClickListener(l);
                selectAllBox.setVisibility(VISIBLE);
            } else {
                selectAllBox.setVisibility(GONE);
            }
        }
    }

    /**
     * Every index is a photo index; onGroupSelected gets the inclusive first and last index of a
     * group.
     */
    public interface SelectionListener {
        SelectionListener NONE = new SelectionListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onGroupSelected(int startIndex, int endIndex, boolean select) {
            }

            @Override
            public void onItemClick(int itemIndex) {
            }

            @Override
            public void onDragStart(int itemIndex) {

            }

            @Override
            public void onDragMove(int itemIndex) {

            }
        };

        void onLoadMore();
        void onGroupSelected(int startIndex, int endIndex, boolean select);
        void onItemClick(int itemIndex);
        void onDragStart(int itemIndex);
        void onDragMove(int itemIndex);
    }

    public interface SelectionPolicy {
        /**
         * Default policy: checkboxes are shown, and nothing is selected, disabled or counted.
         */
        SelectionPolicy NONE = new SelectionPolicy() {
            @Override
            public boolean isSelectionMode() {
                return true;
            }

            @Override
            public boolean isSelected(int index) {
                return false;
            }

            @Override
            public boolean isDisabled(int index) {
                return false;
            }

            @Override
            public int getUseCount(int index) {
                return 0;
            }
        };

        boolean isSelectionMode();
        boolean isSelected(int index);
        boolean isDisabled(int index);
        int getUseCount(int index);
    }
}
