/*
 * One pass over the string that stops at the first matching code point.
 */
package com.brimemex.fatigue.certify.util;

/**
 * 表情字符检测：表情符号区（U+1F000–U+1FAFF）、杂项符号与装饰符号（U+2600–U+27BF）、
 * 变体选择符 U+FE0F 与零宽连接符 U+200D。扩展区汉字不算表情。
 */
public class EmojiFilter {

    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        // Steps by code point rather than by char, so a surrogate pair is tested as one value.
        // U+1F600 is two chars, reads as 0x1F600 and returns true. Null or empty input returns
        // false.
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if ((codePoint >= 0x1F000 && codePoint <= 0x1FAFF) || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                    || codePoint == 0xFE0F || codePoint == 0x200D) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
