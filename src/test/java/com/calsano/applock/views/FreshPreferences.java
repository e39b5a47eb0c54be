package com.calsano.applock.views;

import android.app.Application;
import android.content.Context;

import com.calsano.applock.data.AppPreference;
import com.calsano.applock.data.AppPreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * The preferences singleton outlives each test's app: point it at this test's empty preferences,
 * and leave them empty for the next test.
 */
public class FreshPreferences extends ExternalResource {
    @Override
    protected void before() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferenceManager.Companion.getInstance(app).setAppPreferenceManager(new AppPreference(app));
    }

    @Override
    protected void after() {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }
}
