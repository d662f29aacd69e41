package com.wellevia.unity.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.wellevia.push.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionAgentTest {
    private final List<String> calls = new ArrayList<>();
    private final FunctionCallback.InitCallback initCallback = new FunctionCallback.InitCallback() {
        @Override
        public void onSuccess() {
            calls.add("success");
        }

        @Override
        public void onFail(int code, String msg) {
            calls.add("fail " + code + " " + msg);
        }
    };
    private final FunctionCallback.OnReceiveMsgListener listener = new FunctionCallback.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(String msg) {
            calls.add("message " + msg);
        }
    };

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void debugSwitchReachesPush() {
        FunctionAgent.getInstance().SwitchDebugMode(true);
        assertTrue(PushAgent.getInstance().isDebugMode());
        FunctionAgent.getInstance().SwitchDebugMode(false);
        assertFalse(PushAgent.getInstance().isDebugMode());
    }

    @Test
    public void initSharesThenStartsPushAndAnswersOnce() {
        FunctionAgent.getInstance().InitSDK("4001", "key", initCallback, listener);
        PushAgent.getInstance().deliver("{\"title\":\"体力已回满\"}");
        assertEquals("[success, message {\"title\":\"体力已回满\"}]", calls.toString());
    }

    @Test
    public void initWithoutShareConfigFailsOnceAndStillStartsPush() {
        FunctionAgent.getInstance().InitSDK("4002", "key", initCallback, listener);
        PushAgent.getInstance().deliver("hello");
        assertEquals("[fail -1 OneShare init error, message hello]", calls.toString());
    }
}
