/*
 * Checks that two adapter instances initializing with an accepted app id each get exactly one
 * initSuccess callback.
 */
package com.ironsource.adapters.custom.valvonex;

import static org.junit.Assert.assertEquals;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VALVONEXCustomAdapterTest {

    /**
     * Both inits must report synchronously, since the assertions follow at once without idling the
     * looper. The second caller must also get its single success, neither dropped nor reported
     * twice.
     */
    @Test
    public void initsTheSdkOnceAndReportsTheResultToEveryCaller() {
        AdData adData = new AdData(Collections.<String, Object>singletonMap("appid", "1"));
        RecordingAdapterListener first = new RecordingAdapterListener();
        RecordingAdapterListener second = new RecordingAdapterListener();

        new VALVONEXCustomAdapter().init(adData, RuntimeEnvironment.getApplication(), first);
        new VALVONEXCustomAdapter().init(adData, RuntimeEnvironment.getApplication(), second);

        assertEquals(Collections.singletonList("initSuccess"), first.events);
        assertEquals(Collections.singletonList("initSuccess"), second.events);
    }
}
