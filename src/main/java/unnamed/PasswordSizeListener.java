/*
 * Reacts to the password-length radio group on the password setup screen. It first zeros the entry
 * state, then sets the length to 2, 3, 4 or 5 according to the checked button, and finally resets
 * the prompt text.
 */
package unnamed;

import android.widget.RadioGroup;

import com.calsano.applock.FirstTimePassword;
import com.calsano.applock.R;

public final class PasswordSizeListener implements RadioGroup.OnCheckedChangeListener {
    private FirstTimePassword password;

    public PasswordSizeListener(FirstTimePassword firstTimePassword) {
        this.password = firstTimePassword;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reset the entry state before applying the newly chosen length
        FirstTimePassword.setEnteredValue(this.password, FirstTimePassword.setFirstEntry(this.password, FirstTimePassword.setEnteredCount(this.password, FirstTimePassword.setPasswordLength(this.password, 0))));

        // A checked id outside the four buttons leaves the length at the 0 set above.
        switch (checkedId) {
            case R.id.size_two_ft:
                FirstTimePassword.setPasswordLength(this.password, 2);
                break;
            case R.id.size_three_ft:
                FirstTimePassword.setPasswordLength(this.password, 3);
                break;
            case R.id.size_four_ft:
                FirstTimePassword.setPasswordLength(this.password, 4);
                break;
            case R.id.size_five_ft:
                FirstTimePassword.setPasswordLength(this.password, 5);
                break;
        }

        // The prompt returns to the txt_input_ft string after every change, since entry starts
        // again from zero.
        FirstTimePassword.getDisplayText(this.password).setText(this.password.getResources().getString(R.string.txt_input_ft));
    }
}
