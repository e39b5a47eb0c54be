/*
 * Help screen whose one button routes by the action of the launching intent. With helpFirstTime it
 * continues to KNoteActivity; otherwise the button reads OK and returns to MainActivity. Back
 * always opens MainActivity, and the activity finishes in onStop so it does not stay in the back
 * stack.
 */
package com.calsano.applock.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.calsano.applock.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class HelpActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // Only the first-time flow keeps the button's label from the layout; every other launch
        // relabels it OK.
        if (!Intrinsics.areEqual(intent.getAction(), "com.calsano.applock.action.helpFirstTime"))
            ((MaterialButton) findCachedView(R.id.btnNext)).setText(R.string.ok);
        ((MaterialButton) findCachedView(R.id.btnNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent;
                // Reads the action at click time, so it matches the label set in onCreate.
                if (Intrinsics.areEqual(getIntent().getAction(), "com.calsano.applock.action.helpFirstTime")) {
                    intent = new Intent(HelpActivity.this, KNoteActivity.class);
                } else {
                    intent = new Intent(HelpActivity.this, MainActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Replaces the default back behaviour: after the shared handler runs, it opens
        // MainActivity and finishes instead of returning to the previous screen.
        BackPressHandler.handleBackPress();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public HashMap viewCache;

    /**
     * Looks up a view by id once and caches it. An id with no view stores null, which reads as a
     * miss, so findViewById is retried on each call.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view  = ((View) viewCache.get(Integer.valueOf(i)));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        finish();
    }
}
