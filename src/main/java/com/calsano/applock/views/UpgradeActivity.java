/*
 * Shows an upgrade screen whose button starts a purchase through OopsBillingClient. The client is
 * fetched and initialized in onCreate and released in onDestroy. Back returns to MainActivity.
 */
package com.calsano.applock.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.calsano.applock.R;
import com.calsano.applock.utils.OopsBillingClient;

import java.util.HashMap;

public final class UpgradeActivity extends AppCompatActivity {
    public OopsBillingClient billingClient;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        billingClient = OopsBillingClient.Companion.getInstance(getApplication());
        // initialize runs before the button listener exists, so it precedes any launchPurchase
        // call made from this screen.
        billingClient.initialize();
        ((MaterialButton) findCachedView(R.id.btnUpgrade)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingClient.launchPurchase(UpgradeActivity.this);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        billingClient.release();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop leads to onDestroy, which releases the billing client.
        finish();
    }

    public HashMap viewCache;

    /**
     * Same lookup cache as the other activities: findViewById runs only when the id is not yet
     * cached.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }

        return view;
    }
}
