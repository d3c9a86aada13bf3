/*
 * Builds the pages of a tabbed design-tools pager from a list of tool types, creating one fragment
 * per page and keeping a reference to the latest fragment of each kind. Callers then push state
 * into those fragments through the refresh and position methods, and each fragment's callbacks
 * come back through small inner classes to the single Listener. Because getItemPosition always
 * returns POSITION_NONE, every notifyDataSetChanged call drops and rebuilds all pages. So setTools
 * replaces the list first and only then updates any fragment still held.
 */
package com.minoto.book.widget;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.minoto.book.R;
import com.minoto.book.activity.BookCameoFragment;
import com.minoto.book.activity.BookLayoutsFragment;
import com.minoto.book.activity.BookPhotosFragment;
import com.minoto.book.activity.BookSpineTextFragment;
import com.minoto.book.activity.EditListener;
import com.minoto.book.activity.Refreshable;
import com.minoto.book.activity.SizePickListener;
import com.minoto.book.activity.Updatable;
import com.minoto.book.model.TemplateItemHolder;
import com.minoto.common.logging.AppLog;
import com.minoto.common.utils.StringResources;

import java.util.ArrayList;
import java.util.List;

public class BookDesignToolsAdapter extends FragmentStatePagerAdapter {

    /**
     * Titles are read from string resources once, when the enum class is first initialised, so
     * they will not follow a later locale change.
     */
    public static enum DesignToolType {
        LAYOUTS(StringResources.getString2(R.string.layouts)),
        PHOTOS(StringResources.getString2(R.string.photos)),
        CAMEO(StringResources.getString2(R.string.cameo)),
        SPINE_TEXT(StringResources.getString2(R.string.spine_text));

        String title;

        private DesignToolType(String t) {
            this.title = t;
        }

        public String title() {
            return title;
        }
    }

    public interface Listener {
        void onLayoutSelected(TemplateItemHolder holder);

        void onPhotoSelected(String imageUrl);

        void onCameoChanged();

        void onSpineTextChanged();
    }

    /**
     * Decides both the page count and which fragment each page gets; a type listed twice makes two
     * pages.
     */
    private List<DesignToolType> tools = new ArrayList<>();
    private Refreshable photosFragment;
    private SizePickListener layoutsFragment;
    private EditListener cameoFragment;
    private Updatable spineTextFragment;
    /**
     * Layout page index handed to a newly created layouts fragment, so a rebuilt page opens where
     * the old one was.
     */
    private int currentPosition = 0;
    private Listener listener;

    public BookDesignToolsAdapter(FragmentManager fm, Listener listener) {
        super(fm);

        this.listener = listener;
    }

    /**
     * The list is copied into the adapter's own list, so later changes to the caller's list leave
     * the pages unchanged until setTools is called again.
     */
    public void setTools(int curPosition, List<DesignToolType> tools) {
        this.currentPosition = curPosition;
        this.tools.clear();
        this.tools.addAll(tools);
        this.notifyDataSetChanged();
        // These calls reach fragments created before the rebuild; fragments created afterwards
        // start from currentPosition instead.
        if (layoutsFragment != null) {
            layoutsFragment.setPageIndex(curPosition);
        }
        if (photosFragment != null) {
            photosFragment.refresh();
        }
    }

    public void refreshPhotos() {
        if (photosFragment != null) {
            photosFragment.refresh();
        }
    }

    public void setLayoutsPosition(int position) {
        if (layoutsFragment != null) {
            layoutsFragment.setPageIndex(position);
        }
    }

    public void refreshCameo() {
        if (cameoFragment != null) {
            cameoFragment.onEdited();
        }
    }

    public void refreshSpineText() {
        if (spineTextFragment != null) {
            spineTextFragment.update();
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (tools.get(position) == DesignToolType.PHOTOS) {
            photosFragment = BookPhotosFragment.newInstance(new PhotosListener());
            return (Fragment) photosFragment;
        }

        if (tools.get(position) == DesignToolType.LAYOUTS) {
            layoutsFragment = BookLayoutsFragment.newInstance(currentPosition,
                    new LayoutsListener());
            return (Fragment) layoutsFragment;
        }

        if (tools.get(position) == DesignToolType.CAMEO) {
            cameoFragment = BookCameoFragment.newInstance(new CameoListener());
            return (Fragment) cameoFragment;
        }

        if (tools.get(position) == DesignToolType.SPINE_TEXT) {
            spineTextFragment = BookSpineTextFragment.newInstance(new SpineTextListener());
            return (Fragment) spineTextFragment;
        }

        // Types with no branch above get an empty placeholder page rather than null.
        return new Fragment();
    }

    @Override
    public int getCount() {
        return tools.size();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            AppLog.report(e);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tools.get(position).title();
    }

    public void setCurrentPosition(int position) {
        // Stored as well as forwarded, so a layouts fragment built later starts at this index.
        currentPosition = position;
        if (this.layoutsFragment != null) {
            layoutsFragment.setPageIndex(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private class PhotosListener implements BookPhotosFragment.PhotoSelectListener {
        @Override
        public void onSelect(String imageUrl) {
            listener.onPhotoSelected(imageUrl);
        }
    }

    private class LayoutsListener implements BookLayoutsFragment.LayoutSelectListener {
        @Override
        public void onLayoutSelected(TemplateItemHolder holder) {
            listener.onLayoutSelected(holder);
        }
    }

    private class CameoListener implements BookCameoFragment.Callback {
        @Override
        public void onChanged() {
            listener.onCameoChanged();
        }
    }

    private class SpineTextListener implements BookSpineTextFragment.TextChangeListener {

        @Override
        public void onTextChanged() {
            listener.onSpineTextChanged();
        }
    }
}
