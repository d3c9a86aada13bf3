/*
 * Base ViewPager adapter over a copied list of project pages. Subclasses build each page's view.
 * instantiateItem adds that view to the pager and returns the view itself as its key, and
 * destroyItem removes it.
 */
package com.minoto.appbase.print;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.minoto.appbase.print.model.Page;
import com.minoto.common.project.BasePage;

import java.util.LinkedList;
import java.util.List;

public abstract class PrintPagerAdapter extends PagerAdapter {
    /**
     * Holds its own copy; setPages replaces the contents, not the reference.
     */
    protected final List<BasePage> pages = new LinkedList<BasePage>();
    protected Context context;
    protected final PrintPagesAdapter.PageViewFactory listener;

    public PrintPagerAdapter(Context context, PrintPagesAdapter.PageViewFactory listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPages(List<Page> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = createPageView(position);
        container.addView(pageView);
        return pageView;
    }

    protected abstract View createPageView(int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page counts as gone, so after setPages the pager rebuilds all page views
        // instead of keeping stale ones.
        return PagerAdapter.POSITION_NONE;
    }
}
