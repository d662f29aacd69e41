/*
 * Decides whether an identifier-like string should be discarded. isRejectedString rejects a string
 * if any of these hold: after filtering it is empty or equals the placeholder; its raw length is
 * outside 4..64; it contains a char outside printable ASCII 32..126; or its filtered text is one
 * character repeated. Filtering keeps only the chars that matchesCharPattern accepts against the
 * shared PATTERN. The placeholder and repetition checks use the filtered text, while the length
 * and ASCII checks use the raw value. A null argument throws in every check.
 */
package com.wellevia.framework.base;

import android.text.TextUtils;

import com.wellevia.framework.base.ad.LegacyConstants;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LegacyStringValidator {
    static final int MIN_LENGTH = 4;
    static final int MAX_LENGTH = 64;
    static final String EMPTY = "";
    static final Pattern PATTERN = Pattern.compile(EMPTY);

    public static boolean matchesCharPattern(char c) {
        // Wraps the char in a one-character string and reports whether PATTERN finds a match in
        // it. A new Matcher is made on each call because the compiled PATTERN is shared.
        Matcher matcher = PATTERN.matcher(c + EMPTY);
        return matcher.find();
    }

    // 字符串中是否含有匹配项
    public static boolean containsPatternMatch(String string) {
        Pattern pt = Pattern.compile(EMPTY);
        Matcher matcher = pt.matcher(string);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    // 判断字符串是否应被拒绝
    public static boolean isRejectedString(String value) {
        // The checks run in order and stop at the first rejection. For example, "abc" (3 chars) is
        // rejected by the length check before the ASCII and repetition checks run.
        if (isEmptyOrPlaceholder(value)) {
            return true;
        }
        if (!isLengthAllowed(value)) {
            return true;
        }
        if (!isPrintableAsciiString(value)) {
            return true;
        }
        if (isSingleCharRepeated(value)) {
            return true;
        }
        return false;
    }

    public static boolean isPrintableAsciiString(String value) {
        boolean valid = false;
        char[] characters = value.toCharArray();
        for (int i = 0; i < characters.length; i++) {
            // Space (32) through tilde (126) are allowed. A tab, a newline or any non-ASCII char
            // returns false at once, while an empty string returns true.
            if (characters[i] < 32 || characters[i] > 126) {
                return valid;
            }
        }
        valid = true;
        return valid;
    }

    public static boolean isEmptyOrPlaceholder(String value) {
        String filterValue = filterPrintableChars(value);
        return (TextUtils.isEmpty(filterValue) || LegacyConstants.INVALID_VALUE.equals(filterValue))
            ? true
            : false;
    }

    public static boolean isSingleCharRepeated(String value) {
        boolean repeated = false;
        String filterValue = filterPrintableChars(value);
        // Returns true only when the filtered text has exactly one distinct character. The loop
        // exits at the second distinct char, and empty filtered text gives false.
        char[] chars = filterValue.toCharArray();
        Set<Character> charSet = new HashSet<>();
        for (int i = 0; i < chars.length; ++i) {
            charSet.add(chars[i]);
            if (charSet.size() > 1) {
                return repeated;
            }
        }
        repeated = (charSet.size() == 1) ? true : false;
        return repeated;
    }

    public static boolean isLengthAllowed(String value) {
        // Both bounds are inclusive and count UTF-16 units of the raw value, so lengths 4 and 64
        // pass while 3 and 65 fail.
        return (MIN_LENGTH <= value.length() && value.length() <= MAX_LENGTH) ? true : false;
    }

    public static String filterPrintableChars(String str) {
        // Copies, in order, only the chars that matchesCharPattern accepts.
        StringBuffer filterValue = new StringBuffer();
        char[] characters = str.toCharArray();
        for (int i = 0; i < characters.length; i++) {
            char c = characters[i];
            if (LegacyStringValidator.matchesCharPattern(c)) {
                filterValue.append(c);
            }
        }
        return filterValue.toString();
    }

    public static boolean isRejectedValue(String str) {
        return isRejectedString(str);
    }
}
