/*
 * Handles clicks for the virtual button settings screen. The mode given at construction picks the
 * behavior, and the target is the activity that created the listener. In mode 1 it reads the
 * checked radio button and writes the on/off status and position code through that activity's
 * preference manager. It then leaves the screen: during first-time setup it moves on to
 * SecurityQuestionActivity, and otherwise it returns to MainActivity.
 */
package com.calsano.applock.views;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.calsano.applock.R;

/**
 * Shared click handler for VirtualButtonSettings. mode 0 is the settings-layout tap and mode 1
 * saves the chosen position. Mode 1 casts target to VirtualButtonSettings.
 */
public final class ClickListener implements View.OnClickListener {
    public final void onClick(View it) {

        switch (mode) {
            case 0:
                // Tapping the settings layout has no action.
                break;
            case 1:
                VirtualButtonSettings activity = (VirtualButtonSettings) target;
                RadioGroup group = (RadioGroup) activity.findCachedView(R.id.rbgVirtualButtonPositions);
                Intent intent;
                // If no radio button is checked, the id is -1 and no case matches, so preferences
                // stay unchanged, but the navigation below still happens.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rbVirtualButtonPositionBoth:
                        activity.appPreferenceManager.changeVirtualButtonStatus(true);
                        // Position codes are 1 for left, 2 for right and 3 for both, the same
                        // codes VirtualButtonSettings.onCreate maps back to radio buttons. None
                        // only turns the status off and keeps the stored position.
                        activity.appPreferenceManager.setVirtualButtonPosition(3);
                        break;
                    case R.id.rbVirtualButtonPositionLeft:
                        activity.appPreferenceManager.changeVirtualButtonStatus(true);
                        activity.appPreferenceManager.setVirtualButtonPosition(1);
                        break;
                    case R.id.rbVirtualButtonPositionNone:
                        activity.appPreferenceManager.changeVirtualButtonStatus(false);
                        break;
                    case R.id.rbVirtualButtonPositionRight:
                        activity.appPreferenceManager.changeVirtualButtonStatus(true);
                        activity.appPreferenceManager.setVirtualButtonPosition(2);
                }

                if (activity.getIntent() != null) {
                    // First-time setup continues to recovery creation, and the return keeps the
                    // MainActivity start below from also running.
                    if (TextUtils.equals(activity.getIntent().getAction(), "com.calsano.applock.action.firstTimeSetup")) {
                        intent = new Intent(activity.getApplicationContext(), SecurityQuestionActivity.class);
                        intent.setAction("com.calsano.applock.action.createRecovery");
                        activity.startActivity(intent);
                        activity.finish();
                        return;
                    }
                }

                intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            default:
                // Any mode other than 0 or 1 throws a NullPointerException on click.
                throw null;
        }
    }

    /**
     * Mode 0 ignores target, while mode 1 requires it to be a VirtualButtonSettings.
     */
    public ClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }


    public final int mode;
    public final Object target;
}
