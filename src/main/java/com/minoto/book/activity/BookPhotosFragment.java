/*
 * Lists the active project's images as pages in a ViewPager. Each page is a 4-column grid that
 * begins with an add-photo item, and the last page ends with a hide-used toggle. onResume (also
 * reached through refresh) attaches the pager adapter, reads the hide-used preference and rebuilds
 * the pages from the active holder's images. Tapping a photo forwards its path to the listener
 * given to newInstance. The add item opens the photo selector with request 276, and
 * onActivityResult adds the returned images to the project and calls update. Drag ends and toggle
 * changes rebuild the pages after a 100 ms delay posted on the fragment's handler.
 */
package com.minoto.book.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minoto.book.ActiveBookHolder;
import com.minoto.book.R;
import com.minoto.book.widget.BookPhotosAdapter;
import com.minoto.book.widget.BookPhotosAdapter.AdapterItem;
import com.minoto.common.model.Prefs;
import com.minoto.common.project.Image;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.ASTabLayout;
import com.minoto.uilib.widget.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookPhotosFragment extends BookFragment implements Refreshable {

    private ViewPager viewPager;
    private ASTabLayout tabLayout;
    /**
     * Bound to the looper of the thread that constructs the fragment. The delayed rebuilds run
     * there.
     */
    private Handler handler = new Handler();
    private PhotoSelectListener listener;
    private PhotoPagerAdapter pagerAdapter;

    /**
     * Set in onAttach and null before attach. Preference reads and writes check it first.
     */
    private Context context;

    /**
     * Mirrors the hide-used preference, so onHideUsedChanged can skip toggles that change nothing.
     */
    private boolean filterUsed = false;

    public interface PhotoSelectListener {
        void onSelect(String imagePath);
    }

    public static BookPhotosFragment newInstance(PhotoSelectListener listener) {
        // The listener is set only here. A fragment made any other way has a null listener, and
        // photo taps are then ignored.
        BookPhotosFragment f = new BookPhotosFragment();
        f.listener = listener;
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created once and reused on later resumes. It is attached again only if
        // the pager holds a different one.
        if (pagerAdapter == null) {
            pagerAdapter = new PhotoPagerAdapter();
        }
        if (viewPager.getAdapter() != pagerAdapter) viewPager.setAdapter(pagerAdapter);
        // Without a context the filter defaults to off.
        filterUsed = context == null ? false : Prefs.BookPrefs.isHideUsed(context);
        pagerAdapter.rebuildPages(filterUsed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_design_tool_photos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (ASTabLayout) view.findViewById(R.id.dotsTabLayout);
        tabLayout.setupWithViewPager(viewPager, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Images are added only for request 276 with result code 1 and non-null data.
        if (requestCode == 276 && resultCode == 1) {
            if (data != null) {
                PhotoSelector.SelectPhotosArgs args = new PhotoSelector.SelectPhotosArgs(data);
                ArrayList<String> images = args.getSelectedImages();
                ActiveBookHolder.getActiveHolder().project().addImages(images);
                ActiveBookHolder.getActiveHolder().update();
            }
        }
    }

    @Override
    public void refresh() {
        // Reruns the onResume body, so the preference is read again and the pages are rebuilt.
        onResume();
    }

    private class PhotoAdapterListener implements BookPhotosAdapter.BookPhotosListener {

        @Override
        public void onPhotoDragEnded() {
            // The rebuild waits 100 ms instead of running inside the drag callback.
            handler.postDelayed((new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }), 100);
        }

        @Override
        public void onAddPhotoClicked() {
            final PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(getActivity()).setShowSelectNeededDesc(false);
            startActivityForResult(builder.build(), 276);
        }

        @Override
        public void onHideUsedChanged(boolean hideUsed) {
            // Unchanged values return early, which avoids a preference write and a rebuild.
            if (filterUsed == hideUsed) return;
            filterUsed = hideUsed;
            if (context != null) Prefs.BookPrefs.setHideUsed(context, filterUsed);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.rebuildPages(filterUsed);
                    // The view jumps to the first page because the page count may have shrunk.
                    viewPager.setCurrentItem(0);
                }
            }, 100);
        }

        @Override
        public void onPhotoClicked(String imageUrl) {
            if (listener != null) listener.onSelect(imageUrl);
        }

    }

    class PhotoPage {
        List<AdapterItem> items = new ArrayList<>();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        private List<PhotoPage> pages = new ArrayList<>();

        public void rebuildPages(boolean filterUsed){
            final List<Image> images = ActiveBookHolder.getActiveHolder().project().images;
            List<Image> actImages = new ArrayList<>();
            for (Image image: images) {
                // With the filter on, only images with useCount 0 are kept. All kept counts are
                // then equal, so sorting is skipped.
                if (filterUsed && image.useCount != 0) continue;
                actImages.add(image);
            }
            if (!filterUsed) sortByUseCount(actImages);
            pages = new ArrayList<>();

            // A new page starts when none exists or the current one has 8 items, and each page
            // begins with an add item. For example, 10 images give page 1 with add plus 7 images,
            // and page 2 with add, 3 images and the toggle. With 0 images there is one page
            // holding add and the toggle.
            PhotoPage page = null;
            for (Image i: actImages) {
                if (page == null || page.items.size() >= 8) {
                    page = new PhotoPage();
                    page.items.add(AdapterItem.ofAddButton());
                    pages.add(page);
                }
                page.items.add(AdapterItem.ofImage(i));
            }
            // When the last page is already full (say exactly 7 images), a new page holding only
            // add and the toggle is made, so the toggle always has room.
            if (page == null || page.items.size() >= 8) {
                page = new PhotoPage();
                page.items.add(AdapterItem.ofAddButton());
                pages.add(page);
            }
            page.items.add(AdapterItem.ofHideUsed(filterUsed));
            // The tab strip is hidden when there is only one page.
            tabLayout.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);

            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh view, grid and adapter. destroyItem removes the view again.
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_recycler_view, container, false);

            RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 4);
            mRecyclerView.setLayoutManager(mLayoutManager);
            container.addView(view);

            BookPhotosAdapter adapter = new BookPhotosAdapter(getContext(), new PhotoAdapterListener());
            mRecyclerView.setAdapter(adapter);
            int spacingInPixels = DimensionUtils.dpToPx(getContext(), 5);
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacingInPixels, spacingInPixels, true));
            // The position indexes the list built by the last rebuildPages call.
            adapter.setItems(pages.get(position).items);

            return view;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Ascending by use count, then by order
        private void sortByUseCount(final List<Image> photos) {
            // Collections.sort is stable, so images equal in both use count and order keep their
            // list order.
            Collections.sort(photos, new Comparator<Image>() {
                public int compare(Image a, Image b) {
                    Integer au = a.useCount;
                    Integer bu = b.useCount;
                    int ret = au.compareTo(bu);
                    return ret == 0 ? Integer.valueOf(a.order).compareTo(b.order) : ret;
                }
            });
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager rebuild every page after notifyDataSetChanged, so the
            // new page lists are shown.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
