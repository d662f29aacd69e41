/*
 * Shows a consent overlay for the user agreement and privacy policy on top of an Activity, then
 * reports agree or disagree through a callback. openUserTerm resolves the current channel id from
 * a classpath text file, checks the in-memory and SharedPreferences agreement flags, and otherwise
 * loads the dialog text (a per-channel asset JSON entry or built-in HTML) and adds the inflated
 * layout to the Activity. The button handlers drive a two-page flow through the shared firstStep
 * field. On final agreement the flag is saved, so later calls skip straight to callback.agree().
 * All state lives in one lazily created singleton, so each call reuses the fields left by the
 * previous one.
 */
package com.brimemex.userterm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.fatigue.util.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Obtained only through getInstance(). Its fields are not reset between calls except firstStep,
 * callback and channelId (channelId only when the channel name maps).
 */
public class UserTermViewManager {

    /**
     * The logo and its divider stay visible when showLogo is empty or equals this flag. Any other
     * value from a channel config hides both.
     */
    private static final String DEFAULT_LOGO_FLAG = "1";
    //这些渠道点击同意后直接关闭，不再显示个人信息共享提示
    private static final int CHANNEL_ID_SKIP_1 = 9;
    /**
     * The three skip constants are compared with channelId in the agree handler. A channel that
     * matches closes the dialog on the first agree instead of showing the second page.
     */
    private static final int CHANNEL_ID_SKIP_2 = 154;
    private static final int CHANNEL_ID_SKIP_3 = 177;

    //是否同意了隐私声明
    private static boolean agreed = false;
    /**
     * Replaced on every openUserTerm call that gets past the null and already-agreed checks.
     * onAgree and onDisagree read it later from the button handlers.
     */
    private UserTermCallback callback;//隐私声明回调

    public interface UserTermCallback {
        void agree();

        void disagree();
    }

    //本地缓存文件
    private static final String CACHE_FILE_NAME = "sp_one_user_term_cache_file";
    //当前渠道
    private int channelId;

    //渠道隐私声明
    private ChannelPrivacyConfig channelConfig;
    //弹窗内容
    private String contentHtml;
    private String title;
    /**
     * Set to true when the first page is showing. The first agree press sets it to false and swaps
     * in the second page. openUserTerm and the disagree button reset it to true.
     */
    private boolean firstStep = true;//是否显示第一条隐私声明
    //调用方传入的横屏标志
    private boolean isLandscape;
    //是否要显示头部的logo
    private String showLogo = DEFAULT_LOGO_FLAG;

    private static final String LOG_TAG = "USER_TERM";
    /**
     * Written to the log only, at the start of each openUserTerm call.
     */
    private static final String VERSION_NAME = "USER_TERM_VERSION_NAME_1.26";

    /**
     * Maps the sdkName read from the channel file to a numeric id held as a string. The id is
     * parsed into channelId and matched against config entries and the skip constants. For
     * example, a name mapped to "154" gives channelId 154, which equals CHANNEL_ID_SKIP_2, so
     * agreement takes one step.
     */
    private static final HashMap<String, String> CHANNEL_MAP = new HashMap<>();

    static {
        CHANNEL_MAP.put("OneSDK渠道_360", "3");
        CHANNEL_MAP.put("OneSDK渠道_小米", "6");
        CHANNEL_MAP.put("OneSDK渠道_老虎", "9");
        CHANNEL_MAP.put("OneSDK渠道_酷派", "44");
        CHANNEL_MAP.put("OneSDK渠道_52tt", "78");
        CHANNEL_MAP.put("OneSDK渠道_斗鱼", "126");
        CHANNEL_MAP.put("OneSDK渠道_虎牙", "166");
        CHANNEL_MAP.put("OneSDK渠道_哔哩哔哩", "123");
        CHANNEL_MAP.put("OneSDK渠道_爱奇艺", "29");
        CHANNEL_MAP.put("OneSDK渠道_游戏fan(聚合)", "154");
        CHANNEL_MAP.put("OneSDK渠道_4399", "23");
        CHANNEL_MAP.put("OneSDK渠道_oppo", "8");
        CHANNEL_MAP.put("OneSDK渠道_金立", "43");
        CHANNEL_MAP.put("OneSDK渠道_TapTap篝火测试", "177");
        CHANNEL_MAP.put("OneSDK渠道_QuickSDK", "153");
        CHANNEL_MAP.put("OneSDK渠道_233乐园", "181");
        CHANNEL_MAP.put("OneSDK渠道_荣耀", "182");
        CHANNEL_MAP.put("OneSDK渠道_游戏饭聚合工会版", "176"); //游戏饭聚合工会专版 userterm
    }

    /**
     * 是否已同意的缓存键
     */
    private static final String AGREE_KEY = "sp_one_user_term_agree_key";
    /**
     * First-page text used when no channel config supplies a non-empty contentPart1. Its link
     * colour is rewritten by setHtmlContent before display.
     */
    private static final String AGREEMENT_HTML = "<body>\n" +
            "<!-- 用户协议和个人信息保护政策-1 -->\n" +
            "<p>欢迎使用示例游戏服务！在您使用我们的服务前，请您审慎阅读<font color='#5A90D4'><a href=\"https://policy.example/www/contract.html\" target=\"_blank\"><u>示例游戏用户协议</u></a></font>和<font color='#5A90D4'><a href=\"https://policy.example/www/privacy.html\" target=\"_blank\"><u>示例游戏个人信息保护政策</u></a></font>，以了解我们的服务内容和个人信息处理规则。<br/><br/>\n" +
            "<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息。</b><br/><br/>\n" +
            "如您通过通过联运渠道方账号登录和使用我们的手游服务，该渠道方通过我们的服务收集的个人信息可参见<u><font color='#5A90D4'><a href=\"https://policy.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例渠道方信息收集与分享情况表\">这里</a></font></u>，并适用该第三方的隐私政策。</p>\n" +
            "</body>";

    /**
     * Second-page text used when the channel config is missing or its contentPart2 is empty.
     */
    private static final String WARNING_HTML = "<body> " +
            "<!-- 温馨提示2-2 --> " +
            "<p>在您使用<b>当前账号</b>（指您当前使用的<b>游戏分发平台或应用商店账号</b>）登录和充值时，该账号方会通过接入我们服务中的SDK或其他方式获取您的登录和充值信息、设备信息、相关系统权限（如您授权），具体可参见《<font color='#5A90D4'><a href=\"https://policy.example/channelprivacy.html#t2\" target=\"_blank\"><u>安卓渠道方处理个人信息列表</u></a></font>》中<b>关于该渠道方的规定</b>。 " +
            "<p>如您不同意，您将无法使用<b>当前账号</b>登录游戏。</p> " +
            "</body>";

    /**
     * Initialization-on-demand holder: the JVM initializes Instance on the first call only, so
     * every caller gets the same object without explicit locking.
     */
    public static UserTermViewManager getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Builds the dialog view, fills title and body, applies font and logo rules, wires the
     * buttons, and overlays it on the Activity. Must run after contentHtml, title and showLogo
     * have been set by resolveContentHtml.
     */
    private void showUserTermView(final Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // getIdentifier returns 0 for an unknown name. So 0 means the host app has no custom
            // layout, and the fallback below loads the built-in one.
            int resourceLayoutId = 0;
            try {
                resourceLayoutId = getResourceId(activity, "game_one_sdk_user_term", "layout");
                Log.d(LOG_TAG, "showUserTermView customResourceLayoutId=" + resourceLayoutId);
            } catch (Exception e) {
                Log.d(LOG_TAG, "showUserTermView customEResourceLayoutId=" + resourceLayoutId);
            }
            if (resourceLayoutId <= 0) {
                resourceLayoutId = getResourceId(activity, "lib_auto_one_sdk_user_term", "layout");
                Log.d(LOG_TAG, "showUserTermView defaultResourceLayoutId=" + resourceLayoutId);
            }
            // Inflated without a parent; the MATCH_PARENT params are supplied later when the view
            // is added.
            final View rootView = inflater.inflate(resourceLayoutId, null);
            final Button btnDisagree = rootView.findViewById(getResourceId(activity, "lib_tip_serveTerms_disagreeButton", "id"));
            final Button btnAgree = rootView.findViewById(getResourceId(activity, "lib_tip_serveTerms_agreeButton", "id"));
            final TextView textView3 = rootView.findViewById(getResourceId(activity, "lib_tip_textview", "id"));
            final TextView title = rootView.findViewById(getResourceId(activity, "lib_tip_title_text", "id"));

            int orientation = activity.getResources().getConfiguration().orientation;
            Log.d(LOG_TAG, "showUserTermView orientation=" + orientation);
            //设置自定义字体
            Typeface typeface = ViewUtil.loadCustomFont(activity.getApplicationContext());
            // The custom font is applied to all four widgets only when ViewUtil returns a
            // typeface; otherwise the layout's fonts stay.
            if (typeface != null) {
                textView3.setTypeface(typeface);
                title.setTypeface(typeface);
                btnDisagree.setTypeface(typeface);
                btnAgree.setTypeface(typeface);
            }

            try {
                ImageView headImg = rootView.findViewById(getResourceId(activity, "lib_tip_logo_img", "id"));
                View line = rootView.findViewById(getResourceId(activity, "lib_tip_logo_divider", "id"));
                // Hidden only when showLogo is non-empty and not "1". Both views must be found, or
                // nothing changes. Lookup errors are swallowed so the dialog still appears.
                if (!TextUtils.isEmpty(showLogo) && !DEFAULT_LOGO_FLAG.equals(showLogo)) {//只有不等于1才隐藏Logo和分割线
                    if (headImg != null && line != null) {
                        headImg.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A non-empty title from the channel config overrides the layout's text; otherwise the
            // layout's own title stays.
            if (!TextUtils.isEmpty(this.title)) {
                title.setText(this.title);
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            applyContent(textView3);

            bindButtons(btnAgree, btnDisagree, rootView, textView3, title, activity);

            // addContentView adds the view alongside the existing content, so the full-size
            // overlay covers the screen until a button removes it.
            activity.addContentView(rootView, lp);
        }
    }

    /**
     * Installs the agree and disagree handlers. Both close the overlay by removing rootView from
     * the parent it was given by addContentView.
     */
    private void bindButtons(View btnAgree, View btnDisagree, final View rootView, final TextView textView3, final TextView title, final Context context) {
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "agreeBtn mChannelId=" + channelId);
                // Skip channels finish on the first press: the overlay is removed, then agreement
                // is recorded and reported.
                if (channelId == CHANNEL_ID_SKIP_1 ||
                        channelId == CHANNEL_ID_SKIP_2 ||
                        channelId == CHANNEL_ID_SKIP_3
                ) {

                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                    onAgree(context);

                } else {

                    // Other channels need two presses. The first replaces the title and body with
                    // the sharing notice; the second (firstStep now false) removes the overlay and
                    // calls onAgree.
                    if (firstStep) {
                        title.setText("个人信息共享提示");
                        // Prefers the channel's contentPart2 when a config was found and that text
                        // is non-empty; otherwise uses WARNING_HTML.
                        setHtmlContent(textView3, channelConfig != null && !TextUtils.isEmpty(channelConfig.contentPart2) ? channelConfig.getContentPart2() : WARNING_HTML);
                        firstStep = false;
                    } else {
                        ((ViewGroup) rootView.getParent()).removeView(rootView);
                        onAgree(context);
                    }
                }
            }
        });

        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before closing so a dialog opened again starts on the first page.
                firstStep = true;
                ((ViewGroup) rootView.getParent()).removeView(rootView);
                onDisagree();
            }
        });
    }

    private void applyContent(TextView textView3) {
        setHtmlContent(textView3, contentHtml);
    }

    /**
     * Hides the navigation bar in immersive mode. On API 28 and above it also lets the window
     * extend into a display cutout along the short edges.
     */
    private void applyFullScreenFlags(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Returns the first entry in the asset JSON array whose channelId equals the current one. It
     * returns null when the asset is missing, empty, fails to parse, is an empty list or has no
     * match. An entry without channelId parses as 0, so it matches when no channel name was
     * mapped.
     */
    private ChannelPrivacyConfig findChannelConfig(Context context) {
        String json = readCustomizeJson(context);
        try {
            if (!TextUtils.isEmpty(json)) {

                List<ChannelPrivacyConfig> temp = parseJson(
                        json, new TypeToken<List<ChannelPrivacyConfig>>() {
                        }.getType()
                );
                if (temp != null && temp.size() > 0) {
                    for (ChannelPrivacyConfig config : temp) {
                        // A zero difference is plain int equality with config.getChannelId().
                        if (channelId - config.getChannelId() == 0) {
                            return config;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Entry point. Its order is: null-callback check, in-memory agreement, channel lookup, state
     * reset, then the persisted check and display inside a catch-all.
     */
    public void openUserTerm(Activity activity, boolean isLandscape, UserTermCallback callback) {
        this.isLandscape = isLandscape;
        Log.d(LOG_TAG, "USER_TERM_VERSION_NAME=" + VERSION_NAME);
        // Without a callback nothing is shown, because no result could be delivered.
        if (callback == null) {
            Log.e(LOG_TAG, "UserTermManager IUserTermCallback can't be NULL!!!!");
            return;
        }

        //如果已经同意了，直接回调
        if (agreed) {
            // The static flag is set by onAgree and lasts for the process, so later calls within
            // the same run answer at once without reading preferences.
            callback.agree();
            return;
        }
        try {
            // When the name is empty or not in CHANNEL_MAP, channelId keeps its earlier value (0
            // before any match). Parse failures and Errors are only logged.
            String channelName = getChannelName();
            Log.d(LOG_TAG, "channelName=" + channelName);
            if (!TextUtils.isEmpty(channelName)) {
                if (!TextUtils.isEmpty(CHANNEL_MAP.get(channelName))) {
                    this.channelId = Integer.parseInt(CHANNEL_MAP.get(channelName));
                }
            }
        } catch (Exception | Error e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        // Reset so a new dialog always opens on the first page, whatever state a previous dialog
        // left.
        firstStep = true;
        this.callback = callback;
        try {
            // Any Exception or Error while showing the dialog is turned into callback.agree(), so
            // the caller's flow continues instead of waiting for a dialog that never appeared.
            applyFullScreenFlags(activity);
            showIfNeeded(activity);
        } catch (Exception e) {
            e.printStackTrace();
            if (this.callback != null) {
                callback.agree();
            }
            Log.e(LOG_TAG, "openUserTerm Exception:" + e.getMessage());
        } catch (Error e) {
            e.printStackTrace();
            if (this.callback != null) {
                callback.agree();
            }
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * A saved agreement from an earlier run reports agree at once. Otherwise the body text is
     * resolved first, because showUserTermView reads contentHtml, title and showLogo.
     */
    private void showIfNeeded(Activity activity) {
        if (!isAgreeCached(activity)) {
            contentHtml = resolveContentHtml(activity);
            showUserTermView(activity);
        } else {
            if (callback != null) {
                callback.agree();
            }
        }
    }

    /**
     * Also stores channelConfig for the second page. It copies showLogo and title only when
     * contentPart1 is non-empty; otherwise those fields keep their earlier values and the built-in
     * agreement text is returned.
     */
    private String resolveContentHtml(Context context) {
        channelConfig = findChannelConfig(context);
        //重置show logo标志
        if (channelConfig != null && !TextUtils.isEmpty(channelConfig.getContentPart1())) {
            Log.d(LOG_TAG, "use asset contentFirst");
            showLogo = channelConfig.getShowLogo();
            title = channelConfig.getTitle();
            return channelConfig.getContentPart1();
        }
        return AGREEMENT_HTML;
    }

    private void setHtmlContent(TextView textView, String content) {
        if (!TextUtils.isEmpty(content)) {
            // Every "#5A90D4" in the markup becomes "#FF584D" before parsing. LinkMovementMethod
            // makes the anchors clickable. Null or empty content leaves the TextView unchanged.
            textView.setText(toSpanned(content.replaceAll("#5A90D4", "#FF584D")));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 从OneSDK渠道标记文件中读取渠道名称
     *
     * @return 渠道名称，读取失败时为null
     */
    private String getChannelName() {
        // Returns the sdkName field of the JSON in the channel file. It returns null when the file
        // is empty, unparsable or yields no object.
        String channelFileContent = readChannelFile();
        if (TextUtils.isEmpty(channelFileContent)) {
            Log.d(LOG_TAG, "oneChannel");
        }
        try {
            if (!TextUtils.isEmpty(channelFileContent)) {
                ChannelInfo tempChannel = parseJson(
                        channelFileContent, new TypeToken<ChannelInfo>() {
                        }.getType()
                );
                if (tempChannel != null) {
                    return tempChannel.getSdkName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 读取OneSDK渠道标记文件内容
     */
    private String readChannelFile() {
        // Reads the resource line by line, adding a newline after each line. Any failure is
        // logged, and whatever was read so far is returned; that is an empty string if nothing was
        // read.
        InputStream is = UserTermViewManager.class.getResourceAsStream("/wellevia/sdk/ver_onesdk_channel.txt");
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;

        try {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
            is.close();
        } catch (Exception e) {
            Log.d(LOG_TAG, "getResourceAsStream no ver_onesdk_channel.txt");
        }
        return stringBuilder.toString();
    }

    /**
     * 读取渠道自定义隐私声明内容
     */
    private String readCustomizeJson(Context context) {
        // Reads the asset into a buffer sized by available() and decodes it as UTF-8. It returns
        // null when the asset can't be opened or read; the stream is closed in every case.
        InputStream is = null;
        try {
            is = context.getAssets().open("lib_wellevia_one_channel_customize_privacy.json");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            return bytesToString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * The order matters: the static flag and the saved flag are set before the callback runs, so a
     * new openUserTerm call made from agree() already sees the agreement.
     */
    private void onAgree(Context context) {
        agreed = true;
        saveAgreeCache(context);

        if (callback != null) {
            callback.agree();
        }
    }

    /**
     * Nothing is saved, so the dialog appears again on the next openUserTerm call.
     */
    private void onDisagree() {
        agreed = false;
        if (callback != null) {
            callback.disagree();
        }
    }

    /**
     * Looks up resources by name in the host app's package, so layouts and ids can come from the
     * app; it returns 0 when the name is absent.
     */
    private static int getResourceId(Context context, String name, String type) {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        return res.getIdentifier(name, type, packageName);
    }


    public static class ChannelInfo {
        @Expose
        @SerializedName("sdkName")
        private String sdkName;

        public String getSdkName() {
            return sdkName;
        }
    }

    /**
     * One element of the asset JSON array. The entry is chosen by channelId, and its texts
     * override the built-in title, pages and logo flag.
     */
    public static class ChannelPrivacyConfig {
        //contentPart1：通用弹窗内容
        //contentPart2：友情提示框弹窗内容
        //title：标题
        //close：是否关闭
        //channelId：渠道id
        //showLogo：是否显示Logo，为1或空时显示
        @SerializedName("contentPart1")
        @Expose
        private String contentPart1;

        @SerializedName("contentPart2")
        @Expose
        private String contentPart2;

        @SerializedName("title")
        @Expose
        private String title;

        @SerializedName("close")
        @Expose
        private boolean close;

        @SerializedName("channelId")
        @Expose
        private int channelId;

        @SerializedName("showLogo")
        @Expose
        private String showLogo;


        public String getContentPart1() {
            return contentPart1;
        }

        public String getContentPart2() {
            return contentPart2;
        }

        public String getTitle() {
            return title;
        }

        public boolean isClose() {
            return close;
        }

        public String getShowLogo() {
            return showLogo;
        }

        public int getChannelId() {
            return channelId;
        }
    }

    /**
     * commit() writes the flag synchronously to the private preferences file, so it survives
     * restarts and isAgreeCached reads it next time.
     */
    private void saveAgreeCache(Context context) {
        if (context == null) {
            Log.d(LOG_TAG, "saveUserTermCacheAgree context null!");
            return;
        }
        Log.d(LOG_TAG, "saveUserTermCacheAgree");
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putBoolean(AGREE_KEY, true).commit();
            Log.d(LOG_TAG, "saveUserTermCacheAgree isLocalAgree=true");
        }
    }


    /**
     * Returns false when no context is given or the key was never written, which makes the dialog
     * show.
     */
    private boolean isAgreeCached(Context context) {
        if (context == null) {
            Log.d(LOG_TAG, "isUserTermCacheAgree context null!");
            return false;
        }
        Log.d(LOG_TAG, "isUserTermCacheAgree");
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            boolean isLocalAgree = sp.getBoolean(AGREE_KEY, false);
            Log.d(LOG_TAG, "isUserTermCacheAgree isLocalAgree=" + isLocalAgree);
            return isLocalAgree;
        }
        Log.d(LOG_TAG, "isUserTermCacheAgree sharedPreferences null.");
        return false;
    }

    /**
     * Holder class; its static field is created on first access, which happens in getInstance.
     */
    private static class Instance {
        private static final UserTermViewManager INSTANCE = new UserTermViewManager();
    }

    /**
     * 构造函数
     */
    private UserTermViewManager() {
    }

    /**
     * 使用上下文字符集将字节缓冲区解码为字符串
     *
     * @param bytes   字节数组
     * @param charset 编码字符集
     * @return 如果字符集不支持, 响应编码;否则字符串
     */
    public static String bytesToString(byte[] bytes, String charset) {
        // A null array gives null instead of a string.
        if (bytes == null) {
            Log.e(LOG_TAG, "UserTermManager getString charset may not be null or empty");
            return null;
        }

        // Decodes the whole array: offset 0 and bytes.length.
        return bytesToStringRange(bytes, 0, bytes.length, charset);
    }

    /**
     * 使用上下文字符集将字节缓冲区解码为字符串
     *
     * @param bytes   字节数组
     * @param offset  开始位置
     * @param length  长度
     * @param charset 编码字符集
     * @return 如果字符集不支持, 响应编码;否则字符串
     */
    public static String bytesToStringRange(byte[] bytes, int offset, int length, String charset) {
        if (bytes == null) {
            Log.e(LOG_TAG, "UserTermManager getString charset may not be null or empty");
            return null;
        }

        // A null or empty charset name gives null, without trying to decode.
        if (charset == null || charset.length() == 0) {
            Log.e(LOG_TAG, "UserTermManager getString charset may not be null or empty");
            return null;
        }

        try {
            return new String(bytes, offset, length, charset);
        } catch (UnsupportedEncodingException uee) {
            // An unknown charset name falls back to the platform default charset instead of
            // failing.
            return new String(bytes, offset, length);
        }
    }


    /**
     * 转换文本，兼容API 24以下的html转换
     */
    private static Spanned toSpanned(String html) {
        // API 24 and above need an explicit flag; FROM_HTML_MODE_LEGACY matches the older
        // single-argument behaviour used below 24.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    private <T> T parseJson(String body, Type type) {
        T obj = null;
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation() //忽略实体中没有用@Expose注解的属性
                .create();
        try {
            obj = gson.fromJson(body, type);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
