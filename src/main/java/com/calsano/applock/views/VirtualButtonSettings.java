/*
 * Lets the user pick where the virtual button appears: none, left, right or both. Saving and
 * navigation on Next are done by ClickListener in mode 1, which reads the radio group through
 * findCachedView and writes through appPreferenceManager. The intent action decides the flow. With
 * no action, the stored position is preselected and Next reads Save. Back goes to password
 * creation during first-time setup and to MainActivity otherwise.
 */
package com.calsano.applock.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;

import java.util.HashMap;
import java.util.Objects;

public final class VirtualButtonSettings extends AppCompatActivity {
    public AppPreferenceManager appPreferenceManager;

    @Override
    public void onBackPressed() {
        // During first-time setup, back reopens password creation with the createPassword action,
        // so the password step can be redone.
        if (getIntent() != null) {
            if (TextUtils.equals(getIntent().getAction(), "com.calsano.applock.action.firstTimeSetup")) {
                Intent intent = new Intent(this, PasswordCreateActivity.class);
                intent.setAction("com.calsano.applock.action.createPassword");
                startActivity(intent);
                finish();
                super.onBackPressed();
                return;
            }
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_button_settings);


        appPreferenceManager = AppPreferenceManager.Companion.getInstance(getApplicationContext());

        // A password must already be set at this point.
        Objects.requireNonNull(appPreferenceManager.getPassword());
        ((RelativeLayout) findCachedView(R.id.layoutVBSettings)).setOnClickListener(new ClickListener(0, this));
        // With no action, the stored code preselects the radio button: 1 selects left, 2 right and
        // 3 both.
        if (getIntent().getAction() == null) {
            switch (appPreferenceManager.getVirtualButtonPosition()) {
                case 1:
                    ((RadioGroup) findCachedView(R.id.rbgVirtualButtonPositions)).check(R.id.rbVirtualButtonPositionLeft);
                    break;
                case 2:
                    ((RadioGroup) findCachedView(R.id.rbgVirtualButtonPositions)).check(R.id.rbVirtualButtonPositionRight);
                    break;
                case 3:
                    ((RadioGroup) findCachedView(R.id.rbgVirtualButtonPositions)).check(R.id.rbVirtualButtonPositionBoth);
                    break;
                // Any other code, including 0, selects None.
                default:
                    ((RadioGroup) findCachedView(R.id.rbgVirtualButtonPositions)).check(R.id.rbVirtualButtonPositionNone);
            }
            MaterialButton btnNext = (MaterialButton) findCachedView(R.id.btnNext);
            btnNext.setText(R.string.save);

        }

        ((MaterialButton) findCachedView(R.id.btnNext)).setOnClickListener(new ClickListener(1, this));

    }

    public HashMap viewCache;

    /**
     * Caches view lookups by id; findViewById runs only for ids not yet cached or cached as null.
     */
    public View findCachedView(int i) {

        View view;
        if (this.viewCache == null)
            this.viewCache = new HashMap();



        if ((view = (View) this.viewCache.
                get(i)) == null) {
            view = this.findViewById(i);
            this.viewCache.put(i, view);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onStop() {
        super.onStop();
        finish();
    }
}
