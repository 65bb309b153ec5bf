/*
 * Checks IabResult's message and outcome. A blank or null message is replaced by the code's
 * description, and a given message gets " (response: description)" appended. Code 0 succeeds,
 * while 1 and 7 fail.
 */
package vmg.mtk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IabResultTest {

    @Test
    public void blankMessageGivesTheDescriptionAndOnlyZeroSucceeds() {
        IabResult ok = new IabResult(0, "  ");
        assertEquals("OK", ok.getMessage());
        assertTrue(ok.isSuccess());

        IabResult owned = new IabResult(7, null);
        assertEquals("Item already owned", owned.getMessage());
        assertTrue(owned.isFailure());
    }

    @Test
    public void givenMessageIsFollowedByTheDescription() {
        IabResult result = new IabResult(1, "Purchase stopped");
        assertEquals("Purchase stopped (response: User canceled)", result.getMessage());
        assertFalse(result.isSuccess());
        // toString must read "IabResult: " followed by the message; code 42 has no listed
        // description, so it gives "42: Unknown response code".
        assertEquals("IabResult: 42: Unknown response code", new IabResult(42, "").toString());
    }
}
