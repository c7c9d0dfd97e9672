/*
 * Checks that the boolean resource id in BoolResources equals the generated R.bool.debug, and that
 * the resource table maps that id back to the entry name debug.
 */
package com.mirorix.vipre;

import static org.junit.Assert.assertEquals;

import com.mirorix.vipre.resources.BoolResources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceNumbersTest {

    @Test
    public void pinnedNumberFromResourcesFindsTheResource() {
        assertEquals(R.bool.debug, BoolResources.debug);
        assertEquals("debug", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(BoolResources.debug));
    }
}
