package com.minoto.appbase.common;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.minoto.common.data.UserSession;

/**
 * Back handling and sign-in tracking for the tab screen. Back first pops the screen's fragment
 * back stack. Each time one of its fragments resumes (for example after returning from the
 * sign-in screen), a change of the sign-in state is reported to the listener.
 */
public class TabFragmentAdapter {

    public interface Listener {
        void onSignIn();

        void onSignOut();
    }

    private final FragmentManager fragmentManager;
    private boolean signedIn;

    public TabFragmentAdapter(FragmentManager fragmentManager, final Listener listener) {
        this.fragmentManager = fragmentManager;
        this.signedIn = UserSession.isSignedIn();
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                boolean nowSignedIn = UserSession.isSignedIn();
                if (nowSignedIn != signedIn) {
                    signedIn = nowSignedIn;
                    if (nowSignedIn) {
                        listener.onSignIn();
                    } else {
                        listener.onSignOut();
                    }
                }
            }
        }, true);
    }

    /**
     * True when back was used to pop a fragment of the back stack.
     */
    public boolean handleBackPressed() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * The drawer indicator shows only on the tab level, with no fragment stacked above it.
     */
    public boolean shouldShowIndicator() {
        return fragmentManager.getBackStackEntryCount() == 0;
    }
}
