// Stand-in for the Unity engine's UnityPlayer (com.unity3d.player). The engine and the game are not
// here: currentActivity is the activity a test sets, and UnitySendMessage keeps every message sent
// to the game's scripts (game object, method, text) in sentMessages, in order.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unity calls the script; here the message only joins the list.
        sentMessages.add(new String[]{gameObject, method, message});
    }
}
