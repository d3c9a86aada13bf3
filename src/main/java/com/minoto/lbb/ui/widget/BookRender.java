/*
 * Shows a book that can be turned either by a page flip or by a page curl, stacking a FlipView and
 * a CurlView and routing each touch to one or both. The PageProvider decides per page and per drag
 * direction which effect applies, and supplies the page bitmaps and the page rects used for
 * centering. The two views are kept on the same page: a curl start flips the FlipView to the curl
 * index, and a finished flip moves the curl index and recenters its margins. The curl's bitmaps
 * come from CurlPageProvider, which cuts each page into a mirrored left half and a right half.
 */
package com.minoto.lbb.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.widget.preview.curl.CurlListener;
import com.minoto.productbase.book.widget.preview.curl.CurlView;
import com.minoto.productbase.book.widget.preview.flip.FlipView;
import com.minoto.productbase.book.widget.preview.flip.OverFlipMode;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.SwipeTouchListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class BookRender extends ZnoFrameLayout implements CurlListener, FlipView.OnFlipListener {

    public enum FlipType {FLIP, CURL}

    protected FlipView flipView;
    protected CurlView curlView;
    protected GestureDetector gestureDetector;

    protected CurlPageProvider curlPageProvider = new CurlPageProvider();
    protected TouchGestureListener gestureListener = new TouchGestureListener();
    protected Context context;
    protected int currentPage = 0;

    /**
     * Written on down, up and cancel.
     */
    boolean dragEnabled = true;
    float touchStartX;
    private boolean intercepting = false;
    /**
     * True from a curl start until the FlipView reports the flip; while set, a new ACTION_DOWN is
     * consumed without being forwarded.
     */
    private boolean animating = false;
    /**
     * Set true when a flip lands and false when a curl ends or its page changes.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    private Handler handler = new Handler();
    private PageProvider pageProvider;
    private SwipeTouchListener touchListener;

    public BookRender(Context context, PageProvider pageProvider) {
        super(context);
        this.context = context;
        this.pageProvider = pageProvider;
        init(context);
    }


    protected void init(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, gestureListener);
        flipView = new FlipView(context);
        flipView.setOnFlipListener(this);
        flipView.setOverFlipMode(OverFlipMode.GLOW);
        addView(flipView);
        initCurlView();
    }

    public int getCurrentPage() {
        // Reads the FlipView's page rather than the currentPage field, which only changes in
        // onPageFlipped.
        return flipView.getCurrentPage();
    }


    public BookRender setTouchListener(SwipeTouchListener listener){
        touchListener = listener;
        return this;
    }

    protected void initCurlView() {
        curlView = new CurlView(context);
        curlView.setAllowLastPageCurl(false);
        curlView.setViewMode(CurlView.SHOW_TWO_PAGES);
        curlView.setCurlListener(this);
        curlView.setPageProvider(curlPageProvider);
        addView(curlView);
        // Posted so it runs on a later loop pass, after both views have been added, and starts the
        // flip, the curl index and the margins at page 0.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setPage(0);
                centerPage(0);
                curlView.setCurrentIndex(0);
            }
        });
    }

    @Override
    public void onCurlAnimationEnd() {
        running.set(false);
    }


    @Override
    public void onPageFlipped(FlipView view, final int page, long queue) {
        // Keeps the curl in step with the page the flip landed on; centering is posted, and
        // animating is cleared there rather than immediately.
        running.set(true);
        currentPage = page;
        curlView.setCurrentIndex(page);
        handler.post(new Runnable() {
            @Override
            public void run() {
                animating = false;
                centerPage(page);
            }
        });
    }

    @Override
    public void onCurlPageChanging(int page, CurlView curlView) {
        onCurlAnimationEnd();
    }

    @Override
    public void onCurlStarted(CurlView view) {
        animating = true;
        int page = curlView.getCurrentIndex();
        // Moves the FlipView to the page the curl is turning to; if that equals currentPage there
        // is no page change to wait for, so the flag is cleared at once.
        flipView.flipTo(page);
        if (page == currentPage) {
            animating = false;
        }
    }

    private void centerPage(int pageIdx) {
        Rect pageRect = pageProvider.getPageRect(pageIdx);
        if (pageRect == null || pageRect.isEmpty()) {
            return;
        }
        int screenSize[] = DeviceUtils.getScreenSize(context);
        float dx, dy;
        // Margins are fractions of the screen, equal on both sides so the page sits centred; e.g.
        // screen 1080x1920 and page 800x1200 give dx = 279.5/2160 ≈ 0.129 and dy = 720/3840 =
        // 0.1875.
        dx = (float) ((screenSize[0] - pageRect.width() - 0.5f) * 1.0f / 2.0f / screenSize[0]);
        dy = (float) ((screenSize[1] - pageRect.height()) * 1.0f / 2.0f / screenSize[1]);
        curlView.setMargins(dx, dy, dx, dy);
    }


    public void setAdapter(ListAdapter adapter) {
        flipView.setAdapter(adapter);
    }

    public void setPage(int page) {

        flipView.flipTo(page);
    }

    public void resume() {
        animating = false;
        curlView.onResume();
        // The refresh is delayed by 100 ms after the curl view resumes.
        curlView.postDelayed(new Runnable() {
            public void run() {
                curlView.refresh();
            }
        }, 100);
    }


    /**
     * Feeds the curl from currentPage, so it must be current before the curl asks for bitmaps.
     */
    private class CurlPageProvider implements CurlView.BitmapProvider {
        @Override
        public int getPageCount() {
            return flipView.getPageCount();
        }

        // 1 requests the previous and current page, 2 the current and next page
        @Override
        public Bitmap[] getBitmaps(int index, int width, int height) {
            if (index == 1) {
                return getBackwardBitmaps();
            } else if (index == 2) {
                return getForwardBitmaps();
            }
            return null;
        }


        private Bitmap[] getForwardBitmaps() {
            // The full page bitmap is recycled once both halves are copied out, so the
            // PageProvider must hand over a bitmap the caller may recycle; a missing page leaves
            // null entries in the array.
            Bitmap current = getPageBitmap(currentPage);
            Bitmap curFront = getMirroredLeftHalf(current);
            Bitmap curBack = getRightHalf(current);
            if (current != null) {
                current.recycle();
            }

            Bitmap next = getPageBitmap(currentPage + 1);
            Bitmap nextFront = getMirroredLeftHalf(next);
            Bitmap nextBack = getRightHalf(next);
            if (next != null) {
                next.recycle();
            }

            // Order is current front, current back, next front, next back.
            return new Bitmap[]{curFront, curBack, nextFront, nextBack};
        }

        private Bitmap[] getBackwardBitmaps() {

            Bitmap prev = getPageBitmap(currentPage - 1);
            Bitmap prevFront = getMirroredLeftHalf(prev);
            Bitmap prevBack = getRightHalf(prev);
            if (prev != null) {
                prev.recycle();
            }

            Bitmap current = getPageBitmap(currentPage);
            Bitmap curFront = getMirroredLeftHalf(current);
            Bitmap curBack = getRightHalf(current);
            if (current != null) {
                current.recycle();
            }
            // Same order as the forward case, shifted one page back: previous front, previous
            // back, current front, current back.
            return new Bitmap[]{prevFront, prevBack, curFront, curBack};
        }

        private Bitmap getPageBitmap(int index) {
            Bitmap bmp = pageProvider.getPageBitmap(index);
            // A recycled bitmap is treated the same as no bitmap.
            if (bmp == null || bmp.isRecycled()) {
                return null;
            }
            return bmp;
        }

        Bitmap getRightHalf(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // For an odd width the last column is left out: w = 1001 gives a 500-wide slice
            // starting at x = 500.
            int x = w / 2;
            return Bitmap.createBitmap(bitmap, x, 0, x, h);
        }


        Bitmap getMirroredLeftHalf(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix m = new Matrix();
            m.postScale(-1, 1);   //镜像水平翻转
            // Copies the left w/2 columns through a horizontal scale of -1 with filtering on.
            return Bitmap.createBitmap(bitmap, 0, 0, w / 2, h, m, true);
        }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if( touchListener != null ){
            // The outside listener sees every event first, whatever happens below.
            touchListener.onTouch(this,event);
        }


        if (flipView.isFlipping()) {
            curlView.setFlipping(true);
        } else {
            curlView.setFlipping(false);
        }


        // On ACTION_DOWN the page's own type applies; on ACTION_MOVE it is replaced by the type
        // for the drag direction.
        FlipType flipType = getCurrentFlipType();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (animating) {
                    // A touch that lands while a curl-driven flip is still pending is swallowed.
                    return true;
                }

                dragEnabled = false;
                touchStartX = event.getX();
                flipView.setDragLocked(false);
                // ACTION_DOWN always reaches the FlipView here, with dragging unlocked, and is
                // excluded from the forwarding at the end.
                flipView.dispatchTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE: {
                float dX = touchStartX - event.getX();
                // A positive dX means the finger moved left of where it started, which counts as
                // turning forward.
                boolean isForward = dX > 0;

                if (isForward) {
                    flipType = getForwardFlipType();
                } else {
                    flipType = getBackwardFlipType();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragEnabled = false;
                touchStartX = 0;
                break;
        }


        boolean handled = false;
        if (FlipType.CURL == flipType && curlView.canCurl()) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // ACTION_MOVE locks the FlipView's own drag but still forwards the move to it,
                    // then falls through into default so the gesture detector sees it too.
                    flipView.setDragLocked(true);
                    flipView.dispatchTouchEvent(event);
                default:
                    handled = gestureDetector.onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                    // The release reaches the curl only if the gesture detector has reported a
                    // scroll; otherwise it goes to the FlipView below.
                    if (gestureListener.scrolling) {
                        curlView.onTouch(curlView, event);
                        handled = true;
                    }
                    break;

            }
        }


        // Any later event that the curl path did not handle goes to the FlipView.
        if ((event.getAction() != MotionEvent.ACTION_DOWN && !handled)) {
            flipView.dispatchTouchEvent(event);
        }

        // Every event is consumed, so parents never get them back.
        return true;

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return intercepting || super.onInterceptTouchEvent(event);
    }

    private FlipType getCurrentFlipType() {
        return pageProvider.getFlipType(currentPage);
    }

    private FlipType getForwardFlipType() {
        return pageProvider.getForwardFlipType(currentPage);
    }

    private FlipType getBackwardFlipType() {
        return pageProvider.getBackwardFlipType(currentPage);
    }


    private void sendCurlTouch(MotionEvent event) {
        curlView.onTouch(curlView, event);
    }

    /**
     * Turns the gesture detector's scroll callbacks into touches on the CurlView.
     */
    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        boolean firstScroll = true;
        private boolean scrolling = false;

        @Override
        public boolean onDown(MotionEvent e) {
            scrolling = false;
            firstScroll = true;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrolling = true;
            if (firstScroll) {
                // The first scroll replays its starting down event so the curl begins where the
                // finger first landed.
                sendCurlTouch(e1);
                firstScroll = false;
            }
            curlView.onTouch(curlView, e2);
            return true;
        }
    }

    /**
     * Callbacks this view uses per page: the effect to use, the bitmap to slice (recycled after
     * use) and the rect used for centering.
     */
    public interface PageProvider {
        FlipType getFlipType(int pageIdx);

        FlipType getForwardFlipType(int pageIdx);

        FlipType getBackwardFlipType(int pageIdx);

        Bitmap getPageBitmap(int pageIdx);

        Rect getPageRect(int pageIdx);
    }
}
