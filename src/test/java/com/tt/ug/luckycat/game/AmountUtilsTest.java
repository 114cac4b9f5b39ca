/*
 * Checks the formatting and digit helpers on amounts given in hundredths, and the success test on
 * server replies.
 */
package com.tt.ug.luckycat.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmountUtilsTest {
    @Test
    public void formatsCentsWithTheFewestDecimals() {
        // Trailing zero decimals are dropped, so 1200 gives 12 and 1250 gives 12.5, while 1205
        // keeps both places.
        assertEquals("12", AmountUtils.formatAmount(1200));
        assertEquals("12.5", AmountUtils.formatAmount(1250));
        assertEquals("12.05", AmountUtils.formatAmount(1205));
    }

    @Test
    public void splitsDigitsForTheRollingAmount() {
        assertEquals(1, AmountUtils.getLeadingDigit(1250));
        // The decimal digit is the first place after the point: 1250 is 12.50, giving 2, and 550
        // is 5.50, giving 5.
        assertEquals(2, AmountUtils.getDecimalDigit(1250));
        assertEquals(5, AmountUtils.getDecimalDigit(550));
        // The boundary is 1000 hundredths, so 999 is under ten and 1000 is not.
        assertTrue(AmountUtils.isUnderTen(999));
        assertFalse(AmountUtils.isUnderTen(1000));
    }

    @Test
    public void envelopeSucceedsOnlyOnZeroErrNo() throws Exception {
        assertTrue(ResponseUtils.isSuccess(new JSONObject("{\"err_no\":0}")));
        assertFalse(ResponseUtils.isSuccess(new JSONObject("{\"err_no\":10012}")));
        // A reply with no err_no at all is not a success.
        assertFalse(ResponseUtils.isSuccess(new JSONObject("{}")));
    }
}
