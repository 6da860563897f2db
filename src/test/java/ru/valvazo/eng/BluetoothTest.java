/*
 * Checks that a Bluetooth connection broadcast, sent through the application, reaches a registered
 * receiver and ends in a toast with the expected text.
 */
package ru.valvazo.eng;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /** The manifest's receiver gets a connection broadcast and shows its toast. */
    @Test
    public void connectionBroadcastShowsToast() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        // The broadcast is delivered on the main looper, so the toast exists only after it is
        // idled.
        ShadowLooper.idleMainLooper();
        assertEquals("Your Message", ShadowToast.getTextOfLatestToast());
    }
}
