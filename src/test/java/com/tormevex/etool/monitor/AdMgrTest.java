/*
 * Checks that the ad manager reports no radio-list ad positions until its settings load, and the
 * server's positions afterwards. Backend.start() runs once for the class. The load is started with
 * a listener whose completion sets a flag, and the test polls that flag before it reads the
 * positions.
 */
package com.tormevex.etool.monitor;

import static com.tormevex.etool.read.ReadTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormevex.backend.Backend;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdMgrTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** No ad anywhere until the settings are loaded; then the server's positions. */
    @Test
    public void adPositionsComeFromTheServer() throws Exception {
        assertTrue(AdMgr.getAdMgr().getRadioListPos().isEmpty());
        // A one-element array lets the anonymous listener set a flag that the test method still
        // reads. If the load fails, onFail leaves the flag false, and waitFor's final assertion
        // fails after its polling runs out.
        final boolean[] done = {false};
        AdMgr.getAdMgr().loadAdConfigsFromServer(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                done[0] = true;
            }

            @Override
            public void onFail(Object input, String msg) {
            }
        });
        waitFor(() -> done[0]);
        assertEquals(Arrays.asList(3, 10), AdMgr.getAdMgr().getRadioListPos());
        assertTrue(AdMgr.getAdMgr().getTataIndexPos().contains(2));
    }
}
