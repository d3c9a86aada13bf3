/*
 * Base RecyclerView adapter over a copied list of print pages. ElementCallback applies photo edits
 * from page widgets to a BasePrintProjectHolder in a fixed order. First it changes the elements.
 * Next it resets the size of each affected page. Then it calls holder.update() and refreshes the
 * affected rows by page index. PageViewFactory supplies the page context that renderers need, here
 * and in the pager adapter.
 */
package com.minoto.appbase.print;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.uilib.widget.element.PhotoElementListener;

import java.util.LinkedList;
import java.util.List;

public abstract class PrintPagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final List<BasePage> pages = new LinkedList<BasePage>();
    protected final Context context;
    protected final PageViewFactory holderFactory;
    protected final LayoutInflater inflater;
    protected OnPageUpdatedListener pageListener;

    public PrintPagesAdapter(Context context, PageViewFactory holderFactory) {
        this.context = context;
        this.holderFactory = holderFactory;
        this.inflater = LayoutInflater.from(context);
    }

    public PrintPagesAdapter setPageListener(OnPageUpdatedListener listener) {
        this.pageListener = listener;
        return this;
    }

    public void setPages(List<Page> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    /**
     * Each call creates a new callback bound to the given holder.
     */
    public PhotoElementListener createElementCallback(BasePrintProjectHolder projectHolder) {
        return new ElementCallback(projectHolder);
    }

    public class ElementCallback implements PhotoElementListener {
        private BasePrintProjectHolder holder;

        public ElementCallback(BasePrintProjectHolder projectHolder) {
            this.holder = projectHolder;
        }

        @Override
        public void onPhotoSelected(String elementId) {
        }

        @Override
        public void onPhotosSwapped(String sourceId, String targetId) {
            BaseElement sourceEle = holder.project().findElementById(sourceId);
            BaseElement targetEle = holder.project().findElementById(targetId);
            // If either element is not a photo element, nothing changes and no row is refreshed.
            if (sourceEle.isPhotoElement() && targetEle.isPhotoElement()) {
                // Swap the images of the two photo elements
                PhotoElement sourcePhoto = (PhotoElement) sourceEle;
                // A new element serves only as a holder for the source image, so source and target
                // can each take the other's image; its copy is released once the swap is done.
                PhotoElement tempPhoto = new PhotoElement();
                tempPhoto.copyImageFrom(sourcePhoto);
                PhotoElement targetPhoto = (PhotoElement) targetEle;
                sourcePhoto.copyImageFrom(targetPhoto);
                targetPhoto.copyImageFrom(tempPhoto);
                tempPhoto.releaseImage();

                BasePage sourcePage = ((Project) holder.project()).findPage(sourceEle);
                BasePage targetPage = ((Project) holder.project()).findPage(targetEle);
                // Both pages are reset because a new image can change a page's size; when both
                // elements sit on one page, it is reset twice.
                holder.resetPageSize(sourcePage);
                holder.resetPageSize(targetPage);
                holder.update();

                // Rows are refreshed after update so that they show the saved state.
                notifyItemChanged(holder.project().findPageIndex(sourceEle));
                notifyItemChanged(holder.project().findPageIndex(targetEle));
            }
        }

        @Override
        public void onPhotoUpdated(String elementId, String path) {
            // An image already in the project under this path is reused instead of being added
            // twice.
            Image image = holder.project().findImageByUrl(path);
            if (image == null) {
                image = holder.project().addImage(path);
            }
            BaseElement ele = holder.project().findElementById(elementId);
            // Only photo elements take the image; for any other element the image stays added but
            // nothing else changes.
            if (ele.isPhotoElement()) {
                PhotoElement photo = (PhotoElement) ele;
                photo.setImage(image);
                photo.resetExifImgRot();
                photo.resetCropValue();
                BasePage page = ((Project) holder.project()).findPage(ele);
                // The page is resized before update and before its row is refreshed.
                holder.resetPageSize(page);
                holder.update();

                notifyItemChanged(holder.project().findPageIndex(ele));
            }
        }
    }

    public interface PageViewFactory {
        PrintPageContext createPageContext(BasePage page);
    }

    public interface OnPageUpdatedListener {
        void onPageUpdated(int index, Page page);
    }
}
