// Stand-in for the ACE anti-cheat SDK's entry point (com.tencent.tersafe2.TP2Sdk), which AceManager
// starts once the server's ace switch is on. The detection engine is not rebuilt: it keeps the game
// id and key it was started with, takes the other calls and reports nothing to the receiver.
package com.tencent.tersafe2;

import com.tencent.tp.TssInfoPublisher;

public class TP2Sdk {
    private static int gameId;
    private static String gameKey;

    public static void registTssInfoReceiver(TssInfoPublisher.TssInfoReceiver receiver) {
    }

    public static synchronized void initEx(int id, String key) {
        gameId = id;
        gameKey = key;
    }

    public static void onAppPause() {
    }

    public static void onAppResume() {
    }

    public static void onUserLogin(int type, int serverId, String userId, String roleId) {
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
}
