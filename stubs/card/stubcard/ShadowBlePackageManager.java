/*
 * STAND-IN (stubs/): part of the Bluetooth SIM card stand-in (see SimCardStandIn): the phone under
 * Robolectric has Bluetooth LE, so that ValreviaSim.initialize gives the app its SDK instance.
 */
package stubcard;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowBlePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected boolean hasSystemFeature(String name) {
        return PackageManager.FEATURE_BLUETOOTH_LE.equals(name) || super.hasSystemFeature(name);
    }
}
