/*
 * First-run welcome screen. Its Next button opens PasswordCreateActivity with the createPassword
 * action and finishes this activity, so Back from password creation does not return here.
 */
package com.calsano.applock.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calsano.applock.R;

import java.util.HashMap;

public final class FirstLaunchActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_launch);
        // viewCache maps a view id to its view. It is filled on the first lookup so later lookups
        // skip findViewById.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View nextButton = (View) viewCache.get(Integer.valueOf(R.id.btnNext));
        if (nextButton == null) {
            nextButton = findViewById(R.id.btnNext);
            viewCache.put(Integer.valueOf(R.id.btnNext), nextButton);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(FirstLaunchActivity.this, PasswordCreateActivity.class);
                intent.setAction("com.calsano.applock.action.createPassword");
                startActivity(intent);
                finish();
            }
        });
    }

    public HashMap viewCache;
}
