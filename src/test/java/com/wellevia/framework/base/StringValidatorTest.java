/*
 * Checks four id validators on the same inputs. A hex-and-dash id passes all of them.
 * AdvertiseIdCache.isValidId rejects placeholders, blanks, ids that are too short or too long,
 * all-zero ids and non-ASCII text, and the legacy and StringUtils checks reject the NULL
 * placeholder.
 */
package com.wellevia.framework.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellevia.framework.base.ad.AdvertiseIdCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringValidatorTest {

    @Test
    public void validIdsPass() {
        assertFalse(StringValidator.isInvalidValue("a1b2c3d4-e5f6"));
        // isValidId accepts an id with leading and trailing spaces.
        assertTrue(AdvertiseIdCache.isValidId("  a1b2c3d4-e5f6 "));
        assertFalse(LegacyStringValidator.isRejectedValue("a1b2c3d4-e5f6"));
        assertTrue(StringUtils.isValidString("a1b2"));
    }

    @Test
    public void placeholderAndMalformedIdsAreRejected() {
        // 65 NUL chars each turned into 'a', plus one 'b', give a 66-character id, which isValidId
        // rejects as too long.
        String tooLong = new String(new char[65]).replace('\0', 'a') + "b";
        // The all-zero id and the one with an accented letter are both 8 characters long but are
        // still rejected; the id is the assert message, so a failure names its input.
        for (String id : new String[]{null, "", "   ", "NULL", "null", "abc", tooLong, "00000000", "abcd\u00e9fgh"}) {
            assertFalse(id, AdvertiseIdCache.isValidId(id));
        }
        assertTrue(LegacyStringValidator.isRejectedValue("NULL"));
        assertTrue(LegacyStringValidator.isRejectedValue("1111"));
        assertFalse(StringUtils.isValidString("NULL"));
    }
}
