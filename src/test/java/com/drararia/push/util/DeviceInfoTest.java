/*
 * Checks that DeviceInfo.hasEnoughSdSpace compares the external storage's free space, in whole
 * megabytes, with the amount asked for.
 */
package com.drararia.push.util;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void sdSpaceIsComparedInMegabytes() {
        // 50,000 free blocks of 4096 bytes: 195 MB
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        assertTrue(DeviceInfo.hasEnoughSdSpace(100));
        // 50,000 × 4096 = 204,800,000 bytes, that is 195.3 MB; asking for 195 is refused, so the
        // free count is truncated to 195 and must be strictly greater than the request.
        assertFalse(DeviceInfo.hasEnoughSdSpace(195));
    }
}
