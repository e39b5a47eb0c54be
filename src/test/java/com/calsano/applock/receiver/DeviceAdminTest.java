/*
 * Checks that the manifest registers DeviceAdmin as this package's only device-admin receiver,
 * guarded by the bind permission, with policy metadata that parses.
 */
package com.calsano.applock.receiver;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {

    @Test
    public void deviceAdminIsRegisteredWithItsPolicies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the intent to this package and asking for meta-data returns the receiver entry
        // that DeviceAdminInfo needs to read its XML.
        List<ResolveInfo> admins = app.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA);

        assertEquals(1, admins.size());
        assertEquals(DeviceAdmin.class.getName(), admins.get(0).activityInfo.name);
        // BIND_DEVICE_ADMIN on the receiver means only the system can deliver admin broadcasts to
        // it.
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, admins.get(0).activityInfo.permission);
        // Reads the policies XML as the system does when the user enables the admin.
        DeviceAdminInfo info = new DeviceAdminInfo(app, admins.get(0));
        // The constructor throws if the metadata is missing or malformed, and that exception fails
        // the test through its throws clause.
        assertEquals(DeviceAdmin.class.getName(), info.getReceiverName());
    }
}
