package com.minoto.common.data;

import android.text.TextUtils;

import com.minoto.common.data.dao.impl.database.sqlite.dao.ASUserEntityDao;
import com.minoto.common.data.model.Layout2;

import java.util.List;

/**
 * The signed-in user. The session record is a Layout2 (see AbstractSignIn.toUserModel) stored in
 * table zno_user, so it survives a restart of the app: the newest row is the current user, and no
 * row means nobody is signed in (getCurrent is then null, current an empty record). Every call reads
 * the table again; nothing is cached here.
 * <p>
 * Callers name the same things in several ways. getCurrent, isLoggedIn, getUserId, getCustomerId,
 * getEmail, saveUser and clear do the work; the other names call one of them.
 */
public class UserSession {

    /**
     * The current session record, or null when nobody is signed in.
     */
    public static Layout2 getCurrent() {
        return getCurrentUser();
    }

    public static Layout2 getCurrentUser() {
        List<Layout2> users = dao().queryBuilder().orderDesc(ASUserEntityDao.Properties.id).limit(1).list();
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * The session record a new project is made for. When nobody is signed in it is an empty record
     * (no id, uid or tokens) that is not stored: the project belongs to no user until a sign-in
     * takes it (AbstractSignIn).
     */
    public static Layout2 current() {
        Layout2 user = getCurrentUser();
        return user == null ? new Layout2() : user;
    }

    public static Layout2 getCurrentLayout() {
        return getCurrentUser();
    }

    public static Layout2 getCurrentAccount() {
        return getCurrent();
    }

    public static Layout2 getInstance() {
        return current();
    }

    public static boolean isLoggedIn() {
        return getCurrentUser() != null;
    }

    public static boolean isSignedIn() {
        return isLoggedIn();
    }

    /**
     * The row id of the current record, or -1 when nobody is signed in. Project records keep it as
     * their parent id.
     */
    public static long getUserId() {
        Layout2 user = getCurrentUser();
        return user == null ? -1 : user.getId();
    }

    public static long getCurrentUserId() {
        return getUserId();
    }

    public static long currentUserId() {
        return getUserId();
    }

    public static long getCurrentProjectId() {
        return getUserId();
    }

    /**
     * The server's user id (the record's name, sent as uid and customerId), or null when nobody is
     * signed in.
     */
    public static String getCustomerId() {
        return current().getName();
    }

    public static String getSessionId() {
        return getCustomerId();
    }

    public static String getAccountId() {
        return getCustomerId();
    }

    /**
     * CancelOrder sends this as its customerUid.
     */
    public static String getToken() {
        return getCustomerId();
    }

    /**
     * The e-mail address (the record's title), or null when nobody is signed in.
     */
    public static String getEmail() {
        return current().getTitle();
    }

    public static String getDisplayAccount() {
        return getEmail();
    }

    /**
     * Null when no stored record has this row id.
     */
    public static Layout2 findUser(long id) {
        return dao().load(id);
    }

    /**
     * Stores the record and makes it the session. A record without an id becomes a new row and so
     * the current user, unless it is the current user's account signing in again: then it keeps that
     * row (and so its projects). A record read from here keeps its row. Returns the row id.
     */
    public static long saveUser(Layout2 user) {
        Layout2 current = getCurrentUser();
        if (user.getId() == null && current != null && TextUtils.equals(current.getName(), user.getName())) {
            user.setId(current.getId());
        }
        return dao().insertOrReplace(user);
    }

    public static long saveLayout(Layout2 user) {
        return saveUser(user);
    }

    /**
     * Signs out: every stored session record is deleted.
     */
    public static void clear() {
        dao().deleteAll();
    }

    private static ASUserEntityDao dao() {
        return DataManager.getInstance().getLayoutDao();
    }
}
