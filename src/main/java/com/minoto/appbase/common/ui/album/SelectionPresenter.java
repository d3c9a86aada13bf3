/*
 * Lets the user refine a set of images, all of which start selected. Taps toggle one item, and a
 * drag gives every image between the anchor and the finger the opposite of the anchor's state.
 * Images that leave the dragged range go back to how they were when the drag began. Each change
 * updates the count title and the select-all/deselect-all label, which toggleAll reads to decide
 * between filling and emptying the selection. beginDrag must run before dragTo, and
 * publishSelection returns the current set.
 */
package com.minoto.appbase.common.ui.album;

import android.text.TextUtils;

import com.minoto.appbase.R;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.model.project.AlbumImageVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class SelectionPresenter {

    /**
     * Both labels are resolved once, when the class initializes; toggleAll compares toggleLabel
     * against these same strings.
     */
    private static final String selectAllLabel = StringResources.getString2(R.string.select_all);
    private static final String deselectAllLabel = StringResources.getString2(R.string.deselect_all);

    private SelectionView view;

    private ArrayList<AlbumImageVO> images = new ArrayList<>();

    /**
     * Insertion ordered, so the returned set lists items in the order they were last added.
     */
    private LinkedHashSet<AlbumImageVO> selected = new LinkedHashSet<>();

    private String toggleLabel;

    /**
     * anchorIndex and anchorSelected are fixed by beginDrag for the whole drag.
     */
    private int anchorIndex;

    private boolean anchorSelected;

    /**
     * A copy of the selection taken when the drag starts, used to restore items that leave the
     * range.
     */
    private LinkedHashSet<AlbumImageVO> selectionSnapshot;

    /**
     * Maps each index to the state last sent to the view during this drag, so repeated dragTo
     * calls refresh only the changes.
     */
    private Map<Integer, Boolean> dragStates;

    private Map<AlbumImageVO, Boolean> imageSelection = new HashMap<>();

    /**
     * The range and position from the previous dragTo; the list is reset to null by beginDrag.
     */
    private List<AlbumImageVO> lastDragList;

    private int lastDragIndex;

    public interface SelectionView{
        void setSelectionMode(int max, boolean showCount);
        void setToolbarTitle(String title);
        void returnSelection(LinkedHashSet<AlbumImageVO> images);
        void showImages(List<AlbumImageVO> images);
        void refreshItem(int index);
        void refreshAll();
        void setActionText(String txt);
    }

    public void attach(SelectionView view, LinkedHashSet<AlbumImageVO> paths){
        this.view = view;
        this.selected.addAll(paths);
        // The grid shows exactly the attached images, each of them already selected.
        this.images.addAll(paths);
        this.view.setSelectionMode(4, true);
        this.view.showImages(images);
        updateTitle();
    }

    /**
     * Returns false for a position outside the list; otherwise it returns the image's membership
     * and records it in imageSelection.
     */
    public boolean refreshSelection(int pos) {
        if (pos < 0 || pos >= images.size()) {
            return false;
        }

        AlbumImageVO img = images.get(pos);
        boolean selected = isSelected(img);
        imageSelection.put(img, selected);
        return selected;
    }

    private boolean isSelected(AlbumImageVO image) {
        return selected.contains(image);
    }

    private boolean isSelectedAt(int index) {
        return isSelected(imageAt(index));
    }

    /**
     * Returns null outside the list, so isSelectedAt looks up null instead of throwing.
     */
    private AlbumImageVO imageAt(int index) {
        return index >= 0 && index < images.size() ? images.get(index) : null;
    }

    private void addSelection(AlbumImageVO image) {
        selected.add(image);
        updateTitle();
    }

    private void removeSelection(AlbumImageVO image) {
        selected.remove(image);
        updateTitle();
    }

    /**
     * indexOf finds the first equal element, so only that grid cell is refreshed.
     */
    private void refreshImage(AlbumImageVO image) {
        int index = images.indexOf(image);
        if (index != -1) {
            view.refreshItem(index);
        }
    }

    /**
     * The label shows "select all" only when nothing is selected; toggleAll relies on this to pick
     * its branch.
     */
    protected void updateTitle() {
        final String selectedText = StringResources.getFormattedString(R.string.n_photos_selected, selected.size());
        view.setToolbarTitle(selectedText);

        if (selected.size() == 0) {
            toggleLabel = selectAllLabel;
        } else {
            toggleLabel = deselectAllLabel;
        }
        view.setActionText(toggleLabel);
    }

    /**
     * Positions outside the list are ignored. Each toggle also refreshes the title through
     * addSelection or removeSelection.
     */
    public void toggleItem(int position) {
        if (position < 0 || position >= images.size()) {
            return;
        }

        AlbumImageVO image = images.get(position);
        if (isSelected(image)) {
            removeSelection(image);
        } else {
            addSelection(image);
        }

        refreshImage(image);
    }

    /**
     * Resets the drag bookkeeping, so the first dragTo sees no previous range and refreshes every
     * index it touches.
     */
    public void beginDrag(int pos) {
        anchorIndex = pos;
        anchorSelected = isSelectedAt(pos);
        selectionSnapshot = new LinkedHashSet<>(selected);
        dragStates = new HashMap<>();
        lastDragList = null;
    }

    /**
     * Example: the anchor is 2 and unselected. dragTo(5) selects 2..5. dragTo(3) then puts 4 and 5
     * back to their state in the snapshot, reselects 2..3, and checks indexes 2..5 for refresh.
     * pos must be a valid index, because rangeOf reads the images without a bounds check.
     */
    public void dragTo(int pos) {
        List<AlbumImageVO> dragList = rangeOf(anchorIndex, pos);

        // Restore the pre-drag state of items that left the dragged range
        if(lastDragList != null && !lastDragList.isEmpty()){
            // Checked against the snapshot, not the current set, so an item ends up as it was
            // before the drag no matter how often it passed in and out of the range.
            for(AlbumImageVO oldDrag : lastDragList){
                if(!dragList.contains(oldDrag)){
                    if(selectionSnapshot.contains(oldDrag)) {
                        addSelection(oldDrag);
                    } else {
                        removeSelection(oldDrag);
                    }
                }
            }
        }

        // Apply the inverse of the anchor's state to every item in the dragged range
        for (AlbumImageVO image : dragList) {
            // Every item in the range gets the same state each time, even when it already has it;
            // the title is updated on each call.
            if (anchorSelected) {
                removeSelection(image);
            } else {
                addSelection(image);
            }
        }

        // The refresh window is widened to the previous position so that items just restored
        // outside the new range are also redrawn.
        int fromIndex = Math.min(anchorIndex, pos);
        int toIndex = Math.max(anchorIndex, pos);

        if(lastDragList != null){
            fromIndex = Math.min(fromIndex, lastDragIndex);
            toIndex = Math.max(toIndex, lastDragIndex);
        }

        // Refresh only the items whose selection state changed since their last refresh
        for (int index = fromIndex; index <= toIndex; index++) {
            // A null prevState means the index has not yet been refreshed during this drag.
            final Boolean prevState = dragStates.get(index);
            boolean isSelected = isSelectedAt(index);
            if (prevState == null || isSelected != prevState) {
                view.refreshItem(index);
                dragStates.put(index, isSelected);
            }
        }

        lastDragList = dragList;
        lastDragIndex = pos;
    }

    /**
     * Inclusive at both ends and always ascending, whichever argument is larger; both indexes must
     * lie inside the images list.
     */
    private List<AlbumImageVO> rangeOf(int start, int end) {
        List<AlbumImageVO> range = new ArrayList<>();

        if (start > end) {
            int temp = end;
            end = start;
            start = temp;
        }

        for (int index = start; index <= end; index++) {
            range.add(images.get(index));
        }

        return range;
    }


    /**
     * Passes the live set rather than a copy, so later toggles are visible to whoever holds it.
     */
    public void publishSelection(){
        view.returnSelection(selected);
    }

    /**
     * The set is always cleared first and refilled only when the label read "select all". The
     * refill follows grid order, and updateTitle then flips the label.
     */
    public void toggleAll() {
        selected.clear();

        if (TextUtils.equals(toggleLabel, selectAllLabel)) {
            selected.addAll(images);
        }

        view.refreshAll();
        updateTitle();
    }
}
