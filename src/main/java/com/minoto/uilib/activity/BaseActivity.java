package com.minoto.uilib.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.minoto.analytics.AnalyticsTracker;
import com.minoto.uilib.R;
import com.minoto.uilib.UiHost;
import com.minoto.uilib.model.common.ASLoadingDialogManager;

/**
 * Base of the app's screens: closing the screen, going to the main screen, the loading dialog,
 * the common "could not load" and "not found" endings, full-screen windows and a fragment
 * container. The presenters' view interfaces are partly met by these members.
 */
public class BaseActivity extends AppCompatActivity {

    private long pageEnterTime;

    /**
     * The page this screen reports to analytics; a screen that names none reports its class's
     * simple name.
     */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageEnterTime = System.currentTimeMillis();
        AnalyticsTracker.onPageEnter(getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.onPageLeave(getPageName(), System.currentTimeMillis() - pageEnterTime);
    }

    /**
     * The screen itself, for presenters that ask their view for a context.
     */
    public Context getContext() {
        return this;
    }

    /**
     * Closes the screen.
     */
    public void navigateBack() {
        finish();
    }

    public void closeScreen() {
        finish();
    }

    public void closeView() {
        finish();
    }

    public void finishView() {
        finish();
    }

    public void dismiss() {
        finish();
    }

    /**
     * Closes the screen when its project is gone, without saving anything.
     */
    public void exitWithoutProject() {
        finish();
    }

    /**
     * Opens the app's main screen (the task's screens above it close) and closes this one.
     */
    public void navigateHome() {
        startMainScreen(UiHost.getInstance().getUiIntentSource().createIntent(this, null));
    }

    public void navigateToHome() {
        navigateHome();
    }

    public void backToHome() {
        navigateHome();
    }

    public void returnToHome() {
        navigateHome();
    }

    /**
     * Runs after the screen has been finished on success: the app continues on its main screen.
     */
    public void afterFinish() {
        navigateHome();
    }

    /**
     * Opens the main screen on the tab with this index and closes this screen.
     */
    public void openHomeTab(int index) {
        startMainScreen(UiHost.getInstance().getUiIntentSource().createIntentForPage(this, index));
    }

    private void startMainScreen(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * Shows the loading dialog.
     */
    public void showProgress() {
        ASLoadingDialogManager.getInstance().showDialog(null, 0);
    }

    public void hideProgress() {
        ASLoadingDialogManager.getInstance().dismissDialog();
    }

    /**
     * Tells the user the screen's data could not be loaded; the screen stays.
     */
    public void showLoadError() {
        Toast.makeText(this, R.string.uilib_load_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells the user the project could not be found and closes the screen.
     */
    public void showNotFound() {
        Toast.makeText(this, R.string.uilib_project_not_found, Toast.LENGTH_SHORT).show();
        finish();
    }

    public void showNoProject() {
        showNotFound();
    }

    public void showMissingProject() {
        showNotFound();
    }

    public void onLoadFailed() {
        showNotFound();
    }

    /**
     * Lets the screen draw over the whole display, without the status bar. Call it before
     * setContentView.
     */
    public void setupWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void prepareWindow() {
        setupWindow();
    }

    public void enterFullScreen() {
        setupWindow();
    }

    /**
     * Shows the fragment in the screen's fragment container (R.id.fragment_container), in place of
     * the one shown before.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }
}
