/*
 * Process-wide holder for the active book project. A ProjectRef bundle must be set first; the
 * BookProjectHolder is then loaded from it lazily, once, using double-checked locking on volatile
 * fields. reset reloads the holder, and clearOnDestroy drops both the holder and the bundle.
 */
package com.minoto.book;

import com.minoto.book.model.BookProjectHolder;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.uilib.activity.BaseActivity;

public final class ActiveBookHolder {
    private static volatile ProjectRef<BookProjectHolder> activeBundle;
    private static volatile BookProjectHolder activeHolder;

    private static final Object lock = new Object();

    public static void setActiveBundle(ProjectRef<BookProjectHolder> bundle) {
        activeBundle = bundle;
    }

    public static void reset() {
        activeHolder = null;
        // Reloads at once from the current bundle, so this throws IllegalArgumentException if no
        // bundle is set.
        getActiveHolder();
    }

    public static BookProjectHolder getActiveHolder() {
        // Read into a local so a concurrent clearOnDestroy cannot null the field between the check
        // and the getProject call.
        ProjectRef<BookProjectHolder> bundle = activeBundle;
        if (bundle == null)
            throw new IllegalArgumentException("Active Bundle is null");

        BookProjectHolder holder = activeHolder;
        if (holder == null) {
            synchronized (lock) {
                holder = activeHolder;
                if (holder == null) {
                    holder = bundle.getProject();
                    activeHolder = holder;
                }
            }
        }

        return holder;
    }

    public static AsSpec getActiveSpec() {
        if (activeBundle == null)
            throw new IllegalArgumentException("Active Bundle is null");

        return activeBundle.getSpec();
    }

    public static void clearOnDestroy(BaseActivity activity) {
        activeHolder = null;
        activeBundle = null;
    }
}
