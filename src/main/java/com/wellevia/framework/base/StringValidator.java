/*
 * Applies the same rejection rules as LegacyStringValidator in one short-circuit expression:
 * placeholder after filtering, raw length outside 4..64, any char outside printable ASCII, or one
 * repeated filtered character. isPlaceholder differs in two ways. It treats null or empty input as
 * a placeholder up front, and it compares the filtered text to Constants.INVALID_VALUE ignoring
 * case, only when that constant is non-empty.
 */
package com.wellevia.framework.base;

import com.wellevia.framework.base.ad.Constants;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringValidator {
    static final int MIN_LENGTH = 4;
    static final int MAX_LENGTH = 64;
    static final String EMPTY = "";
    static final Pattern PATTERN = Pattern.compile(EMPTY);

    public static boolean matchesChar(char c) {
        // Wraps the char in a one-character string and reports whether the shared PATTERN finds a
        // match in it.
        Matcher matcher = PATTERN.matcher(c + EMPTY);
        return matcher.find();
    }

    // 字符串中是否含有匹配项
    public static boolean containsMatch(String string) {
        Pattern pt = Pattern.compile(EMPTY);
        Matcher matcher = pt.matcher(string);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    public static boolean isInvalidValue(String str) {
        return isInvalidString(str);
    }

    public static boolean isInvalidString(String value) {
        // The order matters: isPlaceholder runs first, so a null value returns true before
        // isLengthValid would call length on it.
        return isPlaceholder(value) || !isLengthValid(value) || !isPrintableAscii(value)
                || isRepeatedChar(value);
    }

    public static boolean isPrintableAscii(String value) {
        boolean valid = false;
        char[] characters = value.toCharArray();
        for (int i = 0; i < characters.length; i++) {
            // Space (32) through tilde (126) pass; any other char returns false at once, and an
            // empty string returns true.
            if (characters[i] < 32 || characters[i] > 126) {
                return valid;
            }
        }
        valid = true;
        return valid;
    }

    public static boolean isPlaceholder(String value) {
        if (value == null || value.isEmpty()) {
            return true;
        }
        String filterValue = filterMatchingChars(value);
        if (filterValue.isEmpty() || EMPTY.equalsIgnoreCase(filterValue)) {
            return true;
        }
        // The constant is compared only when it is non-null and non-empty, and case is ignored, so
        // upper- and lower-case forms of the placeholder are both caught.
        return (Constants.INVALID_VALUE != null && !Constants.INVALID_VALUE.isEmpty())
                && Constants.INVALID_VALUE.equalsIgnoreCase(filterValue)
                ? true
                : false;
    }

    public static boolean isRepeatedChar(String value) {
        boolean repeated = false;
        String filterValue = filterMatchingChars(value);
        char[] chars = filterValue.toCharArray();
        Set<Character> charSet = new HashSet<>();
        // Stops at the second distinct char. The result is true only when the filtered text has
        // exactly one distinct character, and empty text gives false.
        for (int i = 0; i < chars.length; ++i) {
            charSet.add(chars[i]);
            if (charSet.size() > 1) {
                return repeated;
            }
        }
        repeated = (charSet.size() == 1) ? true : false;
        return repeated;
    }

    public static boolean isLengthValid(String value) {
        // Both bounds are inclusive on the raw length: 4 and 64 pass, 3 and 65 fail.
        return (MIN_LENGTH <= value.length() && value.length() <= MAX_LENGTH) ? true : false;
    }

    public static String filterMatchingChars(String value) {
        // Keeps, in order, only the chars that matchesChar accepts. A null value throws here,
        // which is why callers must check for null first.
        StringBuffer filterValue = new StringBuffer();
        char[] characters = value.toCharArray();
        for (int i = 0; i < characters.length; i++) {
            char c = characters[i];
            if (StringValidator.matchesChar(c)) {
                filterValue.append(c);
            }
        }
        return filterValue.toString();
    }
}
