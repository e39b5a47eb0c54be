/*
 * Robolectric tests of the upgrade purchase: UpgradeActivity is opened through MainActivity's
 * upgrade button, and its own upgrade button starts a purchase through the shared
 * OopsBillingClient instance. Two tests compare the client that OopsBillingClient builds by
 * default with PaidBillingClient, which reports a pro purchase. Each checks whether pro is
 * recorded and whether a lock screen then asks for an ad, using the unlock counter as the sign. A
 * third test checks that leaving the screen ends the installed client's connection.
 */
package com.calsano.applock.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;
import com.calsano.applock.data.LockedAppItem;
import com.calsano.applock.utils.OopsBillingClient;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    @Rule
    public final FreshPreferences freshPreferences = new FreshPreferences();
    /**
     * Both fields are set when JUnit constructs the test instance, which happens once for each
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferenceManager preferences = AppPreferenceManager.Companion.getInstance(app);

    /** The billing stand-in set to paid, here among the tests alone: the pro item sells. */
    private static final class PaidBillingClient extends BillingClient {
        private final PurchasesUpdatedListener listener;
        /**
         * Starts as true because the tests install this client without calling startConnection; it
         * can only become false through endConnection, which is what the release test checks.
         */
        boolean connected = true;

        PaidBillingClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            connected = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        }

        @Override
        public void endConnection() {
            connected = false;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            // The query reports no purchases, so pro can only come from the purchase flow below
            // and not from purchases already owned.
            return new Purchase.PurchasesResult(BillingResponse.OK, Collections.<Purchase>emptyList());
        }

        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            try {
                // The purchase JSON carries only productId, which is the one field getSku reads,
                // set to the pro SKU; the signature is left empty.
                Purchase pro = new Purchase("{\"productId\":\"" + OopsBillingClient.PRO_VERSION_SKU + "\"}", "");
                // The listener is called before this method returns, so the purchase is handled
                // within the button click.
                listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(pro));
            } catch (JSONException e) {
                // A JSONException is rethrown as an AssertionError, so a bad purchase JSON fails
                // the test instead of being ignored.
                throw new AssertionError(e);
            }
            return BillingResponse.OK;
        }
    }

    private ActivityController<UpgradeActivity> openFromMainScreen() {
        // The upgrade screen is opened from the intent MainActivity actually starts, so that click
        // path is tested too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnUpgrade).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UpgradeActivity.class, started).setup();
    }

    /** The app lock screen requests an ad after five unlocks unless pro is owned, counting anew. */
    private boolean lockScreenRequestsAd() {
        preferences.setPassword("12");
        preferences.setLockedAppListItem(new LockedAppItem("com.example.bank", true, 1));
        // Starting the count at 5 puts this lock screen at the point where it would ask for an ad.
        preferences.setScreenUnlockCount(5);
        Intent intent = new Intent(app, LockScreenActivity.class)
                .putExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME", "com.example.bank");
        Robolectric.buildActivity(LockScreenActivity.class, intent).setup();
        // Only a count reset to 0 counts as an ad request; the count staying at 5, or any other
        // value, means no ad was requested.
        return preferences.getScreenUnlockCount() == 0;
    }

    @Test
    public void purchaseWithStandInAsShippedEndsUnpaidAndAdsStay() {
        ActivityController<UpgradeActivity> upgrade = openFromMainScreen();

        upgrade.get().findViewById(R.id.btnUpgrade).performClick();

        // With the default client, the purchase is expected to end without a sale, so pro stays
        // unowned.
        assertFalse(preferences.hasProVersion());
        assertTrue(lockScreenRequestsAd());
    }

    @Test
    public void paidPurchaseIsRecordedAndLockScreensRequestNoAd() {
        ActivityController<UpgradeActivity> upgrade = openFromMainScreen();
        // The shared OopsBillingClient instance is passed in as the listener, so the reported
        // purchase reaches the same object that started the flow; the swap happens after setup and
        // before the click.
        OopsBillingClient.Companion.getInstance(app).setBillingClient(
                new PaidBillingClient(OopsBillingClient.Companion.getInstance(app)));

        upgrade.get().findViewById(R.id.btnUpgrade).performClick();

        assertTrue(preferences.hasProVersion());
        assertFalse(lockScreenRequestsAd());
    }

    @Test
    public void leavingScreenReleasesClient() {
        ActivityController<UpgradeActivity> upgrade = openFromMainScreen();
        PaidBillingClient client = new PaidBillingClient(OopsBillingClient.Companion.getInstance(app));
        OopsBillingClient.Companion.getInstance(app).setBillingClient(client);

        // Stopping is expected to finish the upgrade screen, and destroying it is then expected to
        // call endConnection on the installed client.
        upgrade.pause().stop();
        assertTrue(upgrade.get().isFinishing());
        upgrade.destroy();

        assertFalse(client.connected);
    }
}
