/*
 * Checks that UpdateChecker.checkForUpdate compares the first version with the other two and
 * returns MUST_UPDATE, SHOULD_UPDATE or UP_TO_DATE.
 */
package co.evrato.mercury.config;

import static org.junit.Assert.assertEquals;

import co.evrato.mercury.config.UpdateChecker.UpdateStatus;

import org.junit.Test;

public class UpdateCheckerTest {

    @Test
    public void versionsAreComparedPartByPartAsNumbers() {
        // 999 is below 1686 as a number even though "999" sorts after "1686" as text, so only a
        // numeric comparison gives MUST_UPDATE here.
        assertEquals(UpdateStatus.MUST_UPDATE, UpdateChecker.checkForUpdate("3.0.999", "3.0.1686", "3.1.0"));
        assertEquals(UpdateStatus.SHOULD_UPDATE, UpdateChecker.checkForUpdate("3.0.1686", "3.0.999", "3.0.1700"));
        assertEquals(UpdateStatus.UP_TO_DATE, UpdateChecker.checkForUpdate("3.0.1686", "3.0.999", "3.0.1686"));
        // Empty second and third versions yield UP_TO_DATE.
        assertEquals(UpdateStatus.UP_TO_DATE, UpdateChecker.checkForUpdate("3.0.1686", "", ""));
    }
}
