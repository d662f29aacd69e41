package com.brimemex.userterm;

// Static HTML texts of the user agreement prompts shown for the different channels.
public class UserTermManager {
    
    // bilibili channel
    private static final String bilibiliTermsHtml = "<body>\n"
    + "<!-- 温馨提示2-1 -->\n"
    + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用远航互娱游戏服务！<br/>\n"
    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.voyage.example/www/contract.html\" target=\"_blank\"><u>远航互娱用户协议</u></a>》"
    + "《<a href=\"https://static.voyage.example/www/privacy.html\" target=\"_blank\"><u>远航互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如："
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册远航互娱游戏账号时，需提交手机号或电子邮箱地址。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份证号码和姓名以满足实名认证要求。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;如您通过bilibili渠道登录和使用我们的手游服务时，bilibili渠道SDK通过我们的服务所收集的个人信息可以参见"
    + "<u><a href=\"https://static.voyage.example/www/channelprivacy.html\" target=\"_blank\" t=\"远航互娱渠道方信息收集与分享情况表\">这里</a></u>"
    + "，并适用bilibili"
    + "<u><a href=\"https://game.bilibili.com/yhxy/\" target=\"_blank\" t=\"哔哩哔哩游戏中心用户协议\">游戏中心用户协议</a></u>、"
    + "<u><a href=\"https://www.bilibili.com/blackboard/privacy-h5.html\" target=\"_blank\" t=\"哔哩哔哩隐私政策\">隐私政策</a></u>。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n"
    + "</body>";
    
    
    // publisher's own terms
    private static final String publisherTermsHtml = "<body> "
    + "<!-- 温馨提示1-0 --> "
    + "<p>欢迎您使用云帆网络的服务！我们将按照 《<a href=\"https://protocol.cloudsail.example/protocol?recordUuid=8d9d27f9-aff5-4598-8272-5376a0989982\" target=\"_blank\" t=\"云帆网络用户协议</\">云帆网络用户协议</a>》向您提供服务，并按照"
    + "《<a href=\"https://protocol.cloudsail.example/protocol?recordUuid=adc2d417-0701-4f28-9e43-648c91a6042d\" target=\"_blank\" t=\"云帆网络个人信息保护政策\">云帆网络个人信息保护政策</a>》与《<a href=\"https://protocol.cloudsail.example/protocol?recordUuid=f75bfedc-931f-4d46-906d-bd80e297c75a\" target=\"_blank\" t=\"云帆网络儿童个人信息保护指引\">云帆网络儿童个人信息保护指引</a>》收集和处理您的个人信息。</p> "
    + "<p><b>"
    + "<u>请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。</u>"
    + "</b></p> "
    + "<p><b>点击“同意”表示您已理解并接受：</b></p> "
    + "<p>《<a href=\"https://protocol.cloudsail.example/protocol?recordUuid=8d9d27f9-aff5-4598-8272-5376a0989982\" target=\"_blank\" t=\"云帆网络用户协议\">云帆网络用户协议</a>》"
    + " 《<a href=\"https://protocol.cloudsail.example/protocol?recordUuid=adc2d417-0701-4f28-9e43-648c91a6042d\" target=\"_blank\" t=\"云帆网络个人信息保护政策\">云帆网络个人信息保护政策</a>》"
    + "《<a href=\"https://protocol.cloudsail.example/protocol?recordUuid=f75bfedc-931f-4d46-906d-bd80e297c75a\" target=\"_blank\" t=\"云帆网络儿童个人信息保护指引\">云帆网络儿童个人信息保护指引</a>》"
    + "</p> "
    + "</body>";
    
    // 4399 channel
    private static final String channel4399TermsHtml = "<body> "
    + "<!-- 温馨提示2-1 --> "
    + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用远航互娱游戏服务！<br/> "
    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.voyage.example/www/contract.html\" target=\"_blank\"><u>远航互娱游戏用户协议</u></a>》"
    + "《<a href=\"https://static.voyage.example/www/privacy.html\" target=\"_blank\"><u>远航互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如："
    + "<br/> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册远航互娱游戏账号时，需提交手机号或电子邮箱地址。"
    + "<br/> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。"
    + "<br/> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。"
    + "<br/> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过4399渠道使用我们的服务，4399渠道SDK所收集的您的个人信息参见"
    + "<u><a href=\"https://static.voyage.example/www/channelprivacy.html\" target=\"_blank\" t=\"远航互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用"
    + "<u><a href=\"https://ptlogin.4399.com/www_resource/protocol.html\" target=\"_blank\" t=\"4399通行证用户服务协议\">4399通行证用户服务协议</a></u>。"
    + "<br/> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p> "
    + "</body>";
    
    // HeyTap channel
    private static final String heytapTermsHtml = "<body>\n"
    + "<!-- 温馨提示2-1 -->\n"
    + "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用远航互娱游戏服务！<br/>\n"
    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://static.voyage.example/www/contract.html\" target=\"_blank\"><u>远航互娱游戏用户协议</u></a>》"
    + "《<a href=\"https://static.voyage.example/www/privacy.html\" target=\"_blank\"><u>远航互娱游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如："
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册远航互娱游戏账号时，需提交手机号或电子邮箱地址。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过欢太渠道登录和使用我们的手游服务时，欢太渠道SDK通过我们的服务所收集的个人信息可以参见"
    + "<u><a href=\"https://static.voyage.example/www/channelprivacy.html\" target=\"_blank\" t=\"远航互娱渠道方信息收集与分享情况表\">这里</a></u>，并适用欢太"
    + "<u><a href=\"https://ie-activity-cn.heytapimage.com/ie-activity/staticActivity/kpmYVr/htmls/kpmYVr.html\" target=\"_blank\" t=\"合作游戏SDK个人信息保护政策\">合作游戏SDK个人信息保护政策</a></u>。"
    + "<br/>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n"
    + "</body>";

}
