/*
 * Wipes what the signed-in user left on the device. It calls the server sign-out page, clears web
 * cookies and the app session, and stops uploads. It then deletes each project's media and record,
 * clears the user session and the image and layout tables, and deletes the app data folder.
 */
package com.minoto.appbase.common.account.session;

import android.content.Context;

import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.AppDataPath;
import com.minoto.appbase.common.AppUrls;
import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.AppContext;
import com.minoto.common.data.DataManager;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.MediaManager;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.FileIo;
import com.minoto.network.util.UrlFormatter;
import com.minoto.productbase.CrashReporter;
import com.minoto.productbase.model.storage.ProjectDeleter;
import com.minoto.productbase.upload.UploadServiceController;
import com.minoto.uilib.widget.web.WebCookies;
import com.minoto.uilib.widget.web.WebLoader;

import java.io.File;
import java.util.List;

public class SignOutHelper {
    public static void clearSessionData(Context context) {
        // The URL takes the customer id from the session, so it has to be built before
        // UserSession.clear runs further down.
        WebLoader loader = WebLoader.create(context,
                UrlFormatter.format(AppUrls.getInstance().signOutUrl + "?userId=" + UserSession.getCustomerId()), null);
        loader.load();
        WebCookies.clearCookies(context);
        AppRouter.getComponent().getSessionCleaner().clearSession(context);
        CrashReporter.clearUser();
        UploadServiceController.stopUploadService(AppContext.getActivity());
        // Deletes the media and the project record of each project of the user.
        List<Long> recordIds = ImageRepository.listIdsOfUser(UserSession.getUserId());
        for (Long id : recordIds) {
            new MediaManager().deleteCascade(id);
            ProjectDeleter.deleteProject(id);
        }

        UserSession.clear();
        DataManager.getInstance().getImageDao().deleteAll();
        DataManager.getInstance().getLayoutDao().deleteAll();
        Analytics.logEvent("SignOut");
        File dir = new File(new AppDataPath().getPath());
        FileIo.delete(dir);
    }
}
