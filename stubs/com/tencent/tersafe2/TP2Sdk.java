// Stand-in for the ACE anti-cheat SDK's entry point (com.tencent.tersafe2.TP2Sdk), which AceManager
// starts once the server's ace switch is on. The detection engine is not rebuilt: it keeps the game
// id and key it was started with, the user last logged in and whether the app is paused, and reports
// nothing to the receiver.
package com.tencent.tersafe2;

import com.tencent.tp.TssInfoPublisher;

public class TP2Sdk {
    private static int gameId;
    private static String gameKey;
    private static String user;
    private static boolean paused;

    public static void registTssInfoReceiver(TssInfoPublisher.TssInfoReceiver receiver) {
    }

    public static synchronized void initEx(int id, String key) {
        gameId = id;
        gameKey = key;
    }

    public static synchronized void onAppPause() {
        paused = true;
    }

    public static synchronized void onAppResume() {
        paused = false;
    }

    public static synchronized void onUserLogin(int type, int serverId, String userId, String roleId) {
        user = serverId + " " + userId + " " + roleId;
    }

    public static String decTssInfo(String info) {
        return info;
    }

    /** The game id the engine was started with (0 before initEx). */
    public static synchronized int startedGameId() {
        return gameId;
    }

    /** The game key the engine was started with (null before initEx). */
    public static synchronized String startedGameKey() {
        return gameKey;
    }

    /** The user last logged in, as "serverId userId roleId" (null before onUserLogin). */
    public static synchronized String loggedInUser() {
        return user;
    }

    /** Whether the app was paused last (onAppPause after the last onAppResume). */
    public static synchronized boolean paused() {
        return paused;
    }
}
