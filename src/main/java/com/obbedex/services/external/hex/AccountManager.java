/*
 * Singleton that holds the account state. init reads the prior-login account once; setCurrentUser
 * makes an account current and starts a session; logoutUser and removeUser end or drop it. The
 * client id and device info are loaded lazily and cached. Each store is built on first use from
 * MuMuApiImpl's application, and the mutating methods synchronize on the instance.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 账号存储：当前登录账号 (UserInfo2，经 LoginInfoDao 加密落库)、账号列表、平台用户信息缓存 (UserInfo3)、
 * client id 与设备信息 (ClientIdStore / DeviceInfoDao)，以及按 uid 缓存的消息列表。
 * The stores open lazily on the application that MuMuApiImpl holds, so init must follow
 * MuMuApiImpl's setApplication.
 */
public class AccountManager {

    private static AccountManager instance;

    /**
     * Static and set on every init, unlike the account, which is read only on the first init.
     */
    private static boolean testEnvironment = false;

    private String appId;

    private boolean initialized = false;

    private LoginInfoDao loginInfoDao;

    private ClientIdStore clientIdStore;

    private DeviceInfoDao deviceInfoDao;

    private UserInfo2 currentUser;

    // true once this process made an account current (a login); the account read back at init is
    // not a session yet, so the next login tries its token first
    private boolean session = false;

    private String clientId;

    private ClientIdEntity deviceInfo;

    /**
     * A separate flag because null is a valid loaded result (no registration yet); without it
     * every getDeviceInfo would read the store again.
     */
    private boolean deviceInfoLoaded = false;

    /**
     * Per-uid caches kept in memory only; removeUser drops the uid's entries and resetInitInfo
     * clears both.
     */
    private final HashMap<Integer, UserInfo3> userInfos = new HashMap<>();

    private final HashMap<Integer, MessageList> messageLists = new HashMap<>();

    private AccountManager() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * debug 为 true 时使用测试环境。The saved current account is read once, on the first init after
     * start or after resetInitInfo.
     */
    public static void init(boolean debug, String appId, String appKey) {
        testEnvironment = debug;
        AccountManager manager = getInstance();
        // This is the same lock the synchronized instance methods use, so init cannot interleave
        // with setCurrentUser or removeUser; loginDao locks it again, which works because the lock
        // is reentrant.
        synchronized (manager) {
            manager.appId = appId;
            if (!manager.initialized) {
                // Reads the account that setCurrentUser last flagged as prior login. session stays
                // false, so hasSession is false until a login happens in this process.
                manager.currentUser = manager.loginDao().findPriorLogin();
                manager.initialized = true;
            }
        }
    }

    public static boolean isTestEnvironment() {
        return testEnvironment;
    }

    public String getAppId() {
        return appId;
    }

    private Context context() {
        return MuMuApiImpl.getApplication();
    }

    private synchronized LoginInfoDao loginDao() {
        if (loginInfoDao == null) {
            loginInfoDao = new LoginInfoDao(context());
        }
        return loginInfoDao;
    }

    private synchronized ClientIdStore clientIdStore() {
        if (clientIdStore == null) {
            clientIdStore = new ClientIdStore(context());
        }
        return clientIdStore;
    }

    private synchronized DeviceInfoDao deviceInfoDao() {
        if (deviceInfoDao == null) {
            deviceInfoDao = new DeviceInfoDao(context());
        }
        return deviceInfoDao;
    }

    /**
     * 当前账号 (最近一次登录的记录)，没有则为 null。It may be logged out: see hasSession.
     */
    public static UserInfo2 getCurrentUser() {
        return getInstance().currentUser;
    }

    /**
     * Uid of the current account as text, or null without one.
     */
    public static String getCurrentUid() {
        UserInfo2 user = getCurrentUser();
        return user != null ? String.valueOf(user.getUid()) : null;
    }

    /**
     * Uid of the current account, or 0 without one.
     */
    public int getCurrentUserId() {
        UserInfo2 user = currentUser;
        return user != null ? user.getUid() : 0;
    }

    public boolean hasSession() {
        UserInfo2 user = currentUser;
        // All four must hold: a login in this process, an account, its login flag, and a non-empty
        // token. An account read at init fails the first; one passed through logoutUser fails the
        // last two.
        return session && user != null && user.isLogin() && !TextUtils.isEmpty(user.getToken());
    }

    /**
     * The bound mobile of the current account: the platform profile's when fetched, else the one
     * of the login record.
     */
    public String getMobile() {
        UserInfo2 user = currentUser;
        if (user == null) {
            return null;
        }
        // The profile cache is filled by saveUserInfo. Its mobile wins only when non-empty, so an
        // empty profile mobile falls back to the login record's.
        UserInfo3 info = getUserInfo(user.getUid());
        if (info != null && !TextUtils.isEmpty(info.getMobile())) {
            return info.getMobile();
        }
        return user.getMobile();
    }

    /**
     * Stores the record of one account; when it is the current account, it also replaces the
     * current record.
     */
    public synchronized void saveUser(UserInfo2 user) {
        if (user == null) {
            return;
        }
        // Saved even when user is not the current account; only the in-memory current record
        // depends on the uid matching.
        loginDao().save(user);
        if (currentUser != null && currentUser.getUid() == user.getUid()) {
            currentUser = user;
        }
    }

    /**
     * Makes user the current account: it becomes the only prior-login record.
     */
    public synchronized void setCurrentUser(UserInfo2 user) {
        if (user == null) {
            return;
        }
        // The flag is cleared on every other stored account first, so the next init finds only
        // this one.
        for (UserInfo2 other : loginDao().loadAll()) {
            if (other.isPriorLogin() && other.getUid() != user.getUid()) {
                other.setPriorLogin(false);
                loginDao().save(other);
            }
        }
        user.setPriorLogin(true);
        loginDao().save(user);
        currentUser = user;
        // The only place session becomes true, and nothing here sets it back; logout ends the
        // session through the cleared token and login flag instead.
        session = true;
    }

    /**
     * Marks the account logged out and drops its tokens; the record stays in the list.
     */
    public synchronized void logoutUser(UserInfo2 user) {
        if (user == null) {
            return;
        }
        user.setLogin(false);
        user.setToken(null);
        user.setPlatformToken(null);
        user.setGameToken(null);
        saveUser(user);
    }

    public synchronized void removeUser(UserInfo2 user) {
        if (user == null) {
            return;
        }
        // If this was the current account, currentUser becomes null and hasSession turns false
        // while the session flag stays set.
        loginDao().remove(user);
        userInfos.remove(user.getUid());
        messageLists.remove(user.getUid());
        if (currentUser != null && currentUser.getUid() == user.getUid()) {
            currentUser = null;
        }
    }

    /**
     * Every stored account, the prior-login one first.
     */
    public ArrayList<UserInfo2> getAllUsers() {
        return loginDao().loadAll();
    }

    public synchronized UserInfo3 getUserInfo(int uid) {
        return userInfos.get(uid);
    }

    public synchronized void saveUserInfo(UserInfo3 userInfo) {
        if (userInfo != null) {
            userInfos.put(userInfo.getUid(), userInfo);
        }
    }

    public synchronized MessageList getMessageList(int uid) {
        return messageLists.get(uid);
    }

    public synchronized void saveMessageList(MessageList messageList) {
        if (messageList != null) {
            messageLists.put(messageList.getUid(), messageList);
        }
    }

    /**
     * The client id of this install, created and stored on first use.
     */
    public synchronized String getClientId() {
        // Memory first, then ClientIdStore, and only then a new id, so the id stays the same
        // across restarts until resetCiInfo.
        if (TextUtils.isEmpty(clientId)) {
            clientId = clientIdStore().getClientId();
            if (TextUtils.isEmpty(clientId)) {
                // A 36-character UUID with its four dashes removed leaves 32 hex digits.
                clientId = UUID.randomUUID().toString().replace("-", "");
                clientIdStore().saveClientId(clientId);
            }
        }
        return clientId;
    }

    public synchronized void resetCiInfo() {
        clientIdStore().clearClientId();
        // Clearing the cache too makes the next getClientId create and store a fresh id.
        clientId = null;
    }

    /**
     * Forgets what init read, so the next init reads the stored account again.
     */
    public synchronized void resetInitInfo() {
        // Only the init flag and the in-memory caches; the current account, session, client id and
        // device info are kept.
        initialized = false;
        userInfos.clear();
        messageLists.clear();
    }

    /**
     * Device id and key from registerDevice, or null before registration.
     */
    public synchronized ClientIdEntity getDeviceInfo() {
        if (!deviceInfoLoaded) {
            // Loaded once; a null result is cached as well, because deviceInfoLoaded is set either
            // way.
            deviceInfo = deviceInfoDao().loadDeviceInfo();
            deviceInfoLoaded = true;
        }
        return deviceInfo;
    }

    public String getDeviceId() {
        ClientIdEntity info = getDeviceInfo();
        return info != null ? info.deviceId : null;
    }

    public synchronized void setDeviceInfo(String deviceId, String deviceKey) {
        // Both values are required; with either empty nothing is stored and the old device info
        // stays.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceKey)) {
            return;
        }
        deviceInfo = new ClientIdEntity(deviceId, deviceKey);
        deviceInfoLoaded = true;
        deviceInfoDao().saveDeviceInfo(deviceInfo);
        // Also pushed to ApiClient, so it gets the new values without reading the store.
        ApiClient.getInstance().setDeviceInfo(deviceInfo);
    }

    public synchronized void resetDeviceInfo() {
        deviceInfoDao().clearDeviceInfo();
        deviceInfo = null;
        // Marked as loaded so getDeviceInfo returns null without reading the store that was just
        // cleared.
        deviceInfoLoaded = true;
    }

    /**
     * Reads the device info from the store again.
     */
    public synchronized void refreshDeviceInfo() {
        deviceInfoLoaded = false;
        getDeviceInfo();
    }
}
