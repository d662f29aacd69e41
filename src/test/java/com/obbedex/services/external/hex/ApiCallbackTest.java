/*
 * Tests how ApiCallback sorts a server answer by its code. It calls onFinish directly on the test
 * thread with a hand-made response, as ApiClient's worker would, idles the main looper so the
 * posted result runs, and records what onSuccess or onError received. handleVerify is overridden
 * to supply the verification page's answer directly. The last test checks that code 4001 shows a
 * dialog whose positive button logs out with code 205 and opens the login screen.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {
    private SdkTestSupport sdk;
    /**
     * answer clears this list on each call and returns its first entry, which throws if no
     * callback fired.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.init();
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    /** Hands the answer of code and msg to a callback (on this thread, as ApiClient's worker does) and returns what it heard. */
    private String answer(int code, String msg, final String verifyPage) {
        heard.clear();
        UserSession session = new UserSession();
        session.code = code;
        session.msg = msg;
        // The uid in the recorded text stays 0 unless a verification answer supplies one, since a
        // new UserSession is never given a uid.
        new ApiCallback<UserSession>(sdk.game) {
            @Override
            protected String handleVerify(UserSession response) {
                return verifyPage;
            }

            @Override
            public void onSuccess(UserSession response) {
                heard.add("success " + response.code + " " + response.uid);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                heard.add("error " + errCode + " " + errMsg);
            }
        }.onFinish(session);
        // Results are posted to the main looper, so without idle the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return heard.get(0);
    }

    @Test
    public void codesGoToSuccessOrError() {
        assertEquals("success 0 0", answer(0, "ok", null));
        // Codes 1302 and 3002 reach onSuccess with their code kept, while 1301 goes to onError
        // with its own code and message.
        assertEquals("success 1302 0", answer(1302, "等待扫码", null));
        assertEquals("success 3002 0", answer(3002, "请绑定手机号", null));
        assertEquals("error 1301 二维码已过期", answer(1301, "二维码已过期", null));
        // 1102 reaches onError with code 0 and the server's message, and an empty message is
        // replaced by a default text.
        assertEquals("error 0 验证码错误", answer(1102, "验证码错误", null));
        assertEquals("error 0 未知错误", answer(1102, "", null));
    }

    @Test
    public void secondVerificationTakesThePageAnswerOrCancels() {
        // For 3001 the JSON that handleVerify returns becomes the answer, so its user_id 7 reaches
        // onSuccess. An empty string ends in onError with code 0.
        assertEquals("success 0 7", answer(3001, "需要安全验证", "{\"code\":0,\"msg\":\"ok\",\"user_id\":7}"));
        assertEquals("error 0 已取消安全验证", answer(3001, "需要安全验证", ""));
    }

    @Test
    public void invalidTokenLogsOutWith205AndOpensLogin() throws Exception {
        UserInfo2 user = new UserInfo2();
        user.setUid(42);
        user.setToken("t42");
        user.setLogin(true);
        AccountManager.getInstance().setCurrentUser(user);
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onLogout(int code) {
                heard.add("logout " + code);
            }

            @Override
            public void isShowingSdkUI(boolean isShowing) {
            }
        });
        new ApiCallback<BaseResponse>(sdk.game) {
            @Override
            public void onSuccess(BaseResponse response) {
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }
        }.onFinish(response(4001, "登录已失效，请重新登录"));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[logout 205]", heard.toString());
        assertFalse(AccountManager.getCurrentUser().isLogin());
        // Launch type 1 is the login screen that the logout opens.
        assertEquals(1, sdk.startedScreen().getIntExtra("launch_type", 0));
    }

    private static BaseResponse response(int code, String msg) {
        BaseResponse response = new BaseResponse();
        response.code = code;
        response.msg = msg;
        return response;
    }
}
