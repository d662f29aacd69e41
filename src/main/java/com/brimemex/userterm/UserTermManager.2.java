package com.brimemex.userterm;

/*
 * HTML agreement texts shown for the Xiaomi, generic third-party, Coolpad and TT channels.
 */
public class UserTermManager {

	/**
	 * All four strings share the same wrapper, greeting, agreement links and first three bullets.
	 * Only the last bullet, which names the channel SDK and its privacy terms, differs. Any edit
	 * to the shared text has to be repeated in all four, or channels will show different wording.
	 */
	private static final String xiaomiChannelTermsHtml = "<body>\n<!-- 温馨提示2-1 -->\n<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用示例游戏服务！<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>示例游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>示例游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册示例游戏账号时，需提交手机号或电子邮箱地址。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过小米渠道使用我们的服务，小米SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例渠道方信息收集与分享情况表\">这里</a></u>，并适用《<u><a href=\"https://privacy.mi.com/xiaomigame-sdk/zh_CN/\" target=\"_blank\" t=\"小米游戏服务隐私政策\">小米游戏服务隐私政策</a></u>》。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n</body>";

	/**
	 * In this generic version, the last bullet names no SDK and refers to the third party's own
	 * privacy policy instead of linking one.
	 */
	private static final String thirdPartyChannelTermsHtml = "<body>\n<!-- 温馨提示2-1 -->\n<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用示例游戏服务！<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>示例游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>示例游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册示例游戏账号时，需提交手机号或电子邮箱地址。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过渠道方等第三方登录和使用我们的手游服务时，该第三方通过我们的服务所收集的个人信息可以参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例渠道方信息收集与分享情况表\">这里</a></u>，并适用该第三方的隐私政策。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n</body>";

	/**
	 * The Coolpad bullet links two documents, an agreement and a privacy policy, separated by an
	 * enumeration comma rather than wrapped in book-title marks.
	 */
	private static final String coolpadChannelTermsHtml = "<body>\n<!-- 温馨提示2-1 -->\n<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用示例游戏服务！<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>示例游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>示例游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册示例游戏账号时，需提交手机号或电子邮箱地址。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过酷派渠道使用我们的服务，酷派SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"https://static.coolpad.com/help/coolpad_agreement.html\" target=\"_blank\" t=\"酷派用户协议\">酷派用户协议</a></u>、<u><a href=\"https://static.coolpad.com/help/coolpad_privacy.html\" target=\"_blank\" t=\"酷派SDK隐私政策\">酷派隐私政策</a></u>。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n</body>";

	private static final String ttChannelTermsHtml = "<body>\n<!-- 温馨提示2-1 -->\n<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用示例游戏服务！<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.games.example/www/contract.html\" target=\"_blank\"><u>示例游戏用户协议</u></a>》《<a href=\"https://static.games.example/www/privacy.html\" target=\"_blank\"><u>示例游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册示例游戏账号时，需提交手机号或电子邮箱地址。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过TT玩加渠道使用我们的服务，TT玩加SDK所收集的您的个人信息参见<u><a href=\"https://static.games.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例渠道方信息收集与分享情况表\">这里</a></u>，并适用《<u><a href=\"http://tg.ttwanjia.com/tt/yisi20210316.html\" target=\"_blank\" t=\"TT玩加隐私保护指引\">TT玩加隐私保护指引</a></u>》。<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n</body>";

}
