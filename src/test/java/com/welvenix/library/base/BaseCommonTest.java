/*
 * Pins down two BaseCommon rules directly: the part-by-part store version comparison and the 500
 * ms click throttle, with AppHost.later moving Robolectric's clock.
 */
package com.welvenix.library.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallerel.divineapp.model.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules start-up and every screen rest on: the store version check and the click throttle. */
@RunWith(RobolectricTestRunner.class)
public class BaseCommonTest {

    @Test
    public void storeVersionIsNewerOnlyWhenAPartIsHigherAsANumber() {
        // Parts compare left to right: 6 against 7 at the third part decides, whatever follows.
        assertTrue(BaseCommon.hasNewerAppVersion("1.2.6.1", "1.2.7"));
        // Compared as numbers, 9 < 10, so 1.10 is newer, although "1.9" sorts after "1.10" as
        // text.
        assertTrue(BaseCommon.hasNewerAppVersion("1.9", "1.10"));
        assertFalse(BaseCommon.hasNewerAppVersion("1.10", "1.9"));
        assertFalse(BaseCommon.hasNewerAppVersion("1.2.6.1", "1.2.6.1"));
        // a missing part counts as 0
        assertTrue(BaseCommon.hasNewerAppVersion("1.2", "1.2.0.1"));
        assertFalse(BaseCommon.hasNewerAppVersion("1.2.0", "1.2"));
        assertFalse(BaseCommon.hasNewerAppVersion("1.2.6.1", "1.2"));
        assertFalse(BaseCommon.hasNewerAppVersion("1.2.6.1", ""));
    }

    @Test
    public void aSecondClickWithin500MillisIsRefused() {
        // Moves the clock 600 ms first, so no earlier click can fall inside the window.
        AppHost.later(600);
        assertTrue(BaseCommon.isClickExecutable());
        assertFalse(BaseCommon.isClickExecutable());
        AppHost.later(400);
        assertFalse(BaseCommon.isClickExecutable());
        // At 600 ms after the accepted click the call passes, even though the last refused call
        // was only 200 ms ago, so refused calls do not restart the window.
        AppHost.later(200);
        assertTrue(BaseCommon.isClickExecutable());
    }
}
