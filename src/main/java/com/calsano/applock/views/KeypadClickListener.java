/*
 * Click handler shared by the lock screen's four buttons and its background layout. buttonIndex
 * chooses the action on owner, which must be a LockScreenActivity or the cast fails. Indices 0 and
 * 1 append key 2, indices 2 and 3 append key 1, and index 4 clears the entered password. Any other
 * index throws a NullPointerException through throw null.
 */
package com.calsano.applock.views;

import android.view.View;

public final class KeypadClickListener implements View.OnClickListener {
    public final int buttonIndex;
    public final Object owner;

    public KeypadClickListener(int buttonIndex, Object owner) {
        this.buttonIndex = buttonIndex;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (buttonIndex) {
            case 0:
                ((LockScreenActivity) owner).appendKey(2);
                return;
            case 1:
                ((LockScreenActivity) owner).appendKey(2);
                return;
            case 2:
                ((LockScreenActivity) owner).appendKey(1);
                return;
            case 3:
                ((LockScreenActivity) owner).appendKey(1);
                return;
            case 4:
                // Tapping the layout clears the entered password
                ((LockScreenActivity) owner).enteredPassword = "";
                return;
            default:
                throw null;
        }
    }

}
