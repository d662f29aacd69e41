/*
 * Holds four constant consent-prompt bodies, a full and a brief prompt, each in a normal and a
 * SHORT variant. The class has no behavior or state; callers pick one string and render it. Every
 * line inside a string ends with a newline, and each body opens with an escaped comment naming the
 * prompt.
 */
package com.brimemex.userterm;

/**
 * Consent prompt texts. The markup is stored with entities (&lt;, &gt;, &quot;) in place of raw
 * tags, so a consumer shows literal tags unless it decodes them first. Each link carries its title
 * again in a t attribute.
 */
public class UserTermHtml {
    /**
     * Longest prompt: a welcome paragraph linking the user agreement and the personal-information
     * protection policy, and a bold underlined request to read them. Then comes a parenthetical
     * outside any p element that links the channel-party information table. Last is a bold "agree
     * means accept" line followed by three links, the third being the children's
     * personal-information guideline.
     */
    public static final String FULL_TIPS_HTML = "&lt;body&gt;\n" +
            "&lt;!-- 温馨提示2-1 --&gt;\n" +
            "&lt;p&gt;欢迎您使用示例游戏的服务！我们将按照 《&lt;a href=&quot;https://docs.example/www/contract.html&quot; target=&quot;_blank&quot; t=&quot;示例游戏用户协议&quot;&gt;示例游戏用户协议&lt;/a&gt;》向您提供服务，并按照《&lt;a href=&quot;https://docs.example/www/privacy.html&quot; target=&quot;_blank&quot; t=&quot;示例游戏个人信息保护政策&quot;&gt;示例游戏个人信息保护政策&lt;/a&gt;》收集和处理您的个人信息。&lt;/p&gt;\n" +
            "&lt;p&gt;&lt;b&gt;&lt;u&gt;请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。&lt;/u&gt;&lt;/b&gt;&lt;/p&gt;\n" +
            "(如您通过第三方游戏应用分发平台等渠道方使用我们的服务，该渠道方通过我们的服务所收集和分享的个人信息可以参见&lt;u&gt;&lt;a href=&quot;https://docs.example/www/channelprivacy.html&quot; target=&quot;_blank&quot; t=&quot;示例游戏渠道方信息收集与分享情况表&quot;&gt;这里&lt;/a&gt;&lt;/u&gt;，并适用渠道方的相应隐私政策)\n" +
            "&lt;p&gt;&lt;b&gt;点击“同意”表示您已理解并接受：&lt;/b&gt;&lt;/p&gt;\n" +
            "&lt;p&gt;《&lt;a href=&quot;https://docs.example/www/contract.html&quot; target=&quot;_blank&quot; t=&quot;示例游戏用户协议&quot;&gt;示例游戏用户协议&lt;/a&gt;》\n" +
            "《&lt;a href=&quot;https://docs.example/www/privacy.html&quot; target=&quot;_blank&quot; t=&quot;示例游戏个人信息保护政策&quot;&gt;示例游戏个人信息保护政策&lt;/a&gt;》\n" +
            "《&lt;a href=&quot;https://docs.example/www/kidsprivacy.html&quot; target=&quot;_blank&quot; t=&quot;儿童个人信息保护指引&quot;&gt;儿童个人信息保护指引&lt;/a&gt;》&lt;/p&gt;\n" +
            "&lt;/body&gt;";

    /**
     * Brief prompt: a single paragraph stating that personal information is needed to provide the
     * service and is protected; it contains no links.
     */
    public static final String BRIEF_TIPS_HTML = "&lt;body&gt;\n" +
            "\n" +
            "&lt;!-- 温馨提示1-0 --&gt;\n" +
            "&lt;p&gt;收集个人信息为我们向您提供服务所必需哦。我们仅会将您的个人信息用于为您提供服务，且已采用符合业界标准的安全防护措施保护这些信息。&lt;/p&gt;\n" +
            "&lt;/body&gt;";

    /**
     * FULL_TIPS_HTML without the channel-party parenthetical and without the children's guideline
     * link, so the accept list holds two links.
     */
    public static final String FULL_TIPS_SHORT_HTML =
            "&lt;body&gt;\n" +
                    "&lt;!-- 温馨提示2-1 --&gt;\n" +
                    "&lt;p&gt;欢迎您使用示例游戏的服务！我们将按照 《&lt;a href=&quot;https://docs.example/www/contract.html&quot; target=&quot;_blank&quot; t=&quot;示例游戏用户协议&quot;&gt;示例游戏用户协议&lt;/a&gt;》向您提供服务，并按照《&lt;a href=&quot;https://docs.example/www/privacy.html&quot; target=&quot;_blank&quot; t=&quot;示例游戏个人信息保护政策&quot;&gt;示例游戏个人信息保护政策&lt;/a&gt;》收集和处理您的个人信息。&lt;/p&gt;\n" +
                    "&lt;p&gt;&lt;b&gt;&lt;u&gt;请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。&lt;/u&gt;&lt;/b&gt;&lt;/p&gt;\n" +
                    "&lt;p&gt;&lt;b&gt;点击“同意”表示您已理解并接受：&lt;/b&gt;&lt;/p&gt;\n" +
                    "&lt;p&gt;《&lt;a href=&quot;https://docs.example/www/contract.html&quot; target=&quot;_blank&quot; t=&quot;示例游戏用户协议&quot;&gt;示例游戏用户协议&lt;/a&gt;》\n" +
                    "《&lt;a href=&quot;https://docs.example/www/privacy.html&quot; target=&quot;_blank&quot; t=&quot;示例游戏个人信息保护政策&quot;&gt;示例游戏个人信息保护政策&lt;/a&gt;》&lt;/p&gt;\n" +
                    "&lt;/body&gt;";

    /**
     * The text is character for character the same as BRIEF_TIPS_HTML, including the blank line
     * after the body tag.
     */
    public static final String BRIEF_TIPS_SHORT_HTML
            = "&lt;body&gt;\n" +
            "\n" +
            "&lt;!-- 温馨提示1-0 --&gt;\n" +
            "&lt;p&gt;收集个人信息为我们向您提供服务所必需哦。我们仅会将您的个人信息用于为您提供服务，且已采用符合业界标准的安全防护措施保护这些信息。&lt;/p&gt;\n" +
            "&lt;/body&gt;";
}
