package com.brimemex.onesdk.onesdkcore.openonesdk;

import java.util.HashMap;

/**
 * 渠道通用功能的参数
 */
public class OneSDKParam extends HashMap<String, String> {
}
