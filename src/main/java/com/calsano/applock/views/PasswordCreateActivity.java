/*
 * Lets the user create a password made of volume key presses: each volume-down key-up appends "1"
 * and each volume-up key-up appends "2", with an arrow icon added per press. The password is
 * entered twice. The first Next stores the sequence and switches confirming on, and on the second
 * Next a matching sequence is saved through AppPreferenceManager before moving on. The intent
 * action decides the exits: a changePassword action leads back to MainActivity, and any other
 * action leads forward to VirtualButtonSettings on success or to FirstLaunchActivity on back.
 * Views are looked up through a per-activity id cache.
 */
package com.calsano.applock.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;

import java.util.HashMap;

public final class PasswordCreateActivity extends AppCompatActivity {
    /**
     * False while the first sequence is entered and true once Next has moved to the confirmation
     * pass; it selects the headings, the warnings and what Next does.
     */
    public boolean confirming;
    public LinearLayout.LayoutParams inputParams;
    public AppPreferenceManager appPreferenceManager;
    /**
     * Keys entered in the current pass, one digit per press, at most five.
     */
    public String passwordInput = "";
    /**
     * Holds the first pass's sequence for comparison during confirmation.
     */
    public String firstPassword = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = getIntent();
        // Back from a password change returns to the main screen; otherwise the user goes back to
        // the first-launch screen.
        startActivity(TextUtils.equals(intent.getAction(), "com.calsano.applock.action.changePassword")
                ? new Intent(this, MainActivity.class) : new Intent(this, FirstLaunchActivity.class));
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // At five recorded keys, further volume key-ups are consumed and only show the max-length
        // warning. Nothing is appended, so passwordInput never grows past five characters.
        if(passwordInput.length()>=5 && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)){
            ((TextView)findCachedView(R.id.tvPasswordWarning)).setText(R.string.max_key_warning);
            TextView tvPasswordWarning = (TextView) findCachedView(R.id.tvPasswordWarning);
            tvPasswordWarning.setVisibility(View.VISIBLE);
            return true;
        }
        // Example: volume-down then volume-up gives "12", and updatePasswordState then sees length
        // 2 and enables Next.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            passwordInput = passwordInput + "1";
            ImageView iv = new ImageView(PasswordCreateActivity.this);
            iv.setLayoutParams(inputParams);
            iv.setImageResource(R.drawable.ic_arrow_downward_black_24dp);

            ((LinearLayout) findCachedView(R.id.pwInputLayout)).addView(iv);
            updatePasswordState();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            passwordInput = passwordInput + "2";
            ImageView iv = new ImageView(PasswordCreateActivity.this);
            iv.setLayoutParams(inputParams);
            iv.setImageResource(R.drawable.ic_arrow_upward_black_24dp);
            ((LinearLayout) findCachedView(R.id.pwInputLayout)).
                    addView(iv);
            updatePasswordState();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_create);
        appPreferenceManager = AppPreferenceManager.Companion.getInstance(getApplicationContext());
        inputParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        ((MaterialButton) findCachedView(R.id.btnNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (confirming) {
                    // On a mismatch only the heading changes, and the entered keys stay until
                    // Clear is pressed.
                    if (TextUtils.equals(passwordInput,firstPassword)) {
                        appPreferenceManager.setPassword(firstPassword);
                        Intent nextIntent;
                        if(TextUtils.equals(getIntent().getAction(),"com.calsano.applock.action.changePassword")){
                            nextIntent = new Intent(PasswordCreateActivity.this, MainActivity.class);
                        }
                        else{
                            nextIntent = new Intent(PasswordCreateActivity.this, VirtualButtonSettings.class);}
                        // The firstTimeSetup action is set for both targets; VirtualButtonSettings
                        // reads it to send the user on to security question setup.
                        nextIntent.setAction("com.calsano.applock.action.firstTimeSetup");
                        startActivity(nextIntent);
                        finish();
                    } else
                        ((TextView) findCachedView(R.id.tvPasswordHead)).setText(R.string.password_not_matching);
                }
                else {
                    // Moving to confirmation keeps the first entry and restarts the input empty,
                    // and Next is disabled until two new keys arrive.
                    firstPassword = passwordInput;
                    passwordInput = "";
                    confirming = true;
                    ((LinearLayout) findCachedView(R.id.pwInputLayout)).post(new Runnable() {
                        @Override
                        public final void run() {
                            ((LinearLayout) findCachedView(R.id.pwInputLayout)).removeAllViews();
                        }
                    });
                    ((MaterialButton) findCachedView(R.id.btnNext)).setText(R.string.confirm);
                    MaterialButton btnNext = (MaterialButton) findCachedView(R.id.btnNext);
                    btnNext.setEnabled(false);

                    TextView tvPasswordHint = (TextView) findCachedView(R.id.tvPasswordHint);
                    tvPasswordHint.setVisibility(View.INVISIBLE);

                    TextView tvPasswordWarning = (TextView) findCachedView(R.id.tvPasswordWarning);
                    tvPasswordWarning.setVisibility(View.INVISIBLE);

                    ((TextView) findCachedView(R.id.tvPasswordHead)).setText(R.string.re_enter_pattern);
                }
            }
        });


        ((MaterialButton) findCachedView(R.id.btnClear)).setOnClickListener(
                new View.OnClickListener() {
                    public final void onClick(View v) {
                        // Clear resets only the current pass. During confirmation firstPassword is
                        // kept, so the user re-enters against the same sequence.
                        if (confirming) {
                            ((TextView) findCachedView(R.id.tvPasswordHead)).setText(R.string.re_enter_pattern);
                        }
                        else{
                            ((TextView) findCachedView(R.id.tvPasswordWarning)).setText(R.string.create_password_warning);
                            TextView tvPasswordWarning = ((TextView) findCachedView(R.id.tvPasswordWarning));
                            tvPasswordWarning.setVisibility(View.VISIBLE);
                        }
                        passwordInput = "";
                        ((LinearLayout) findCachedView(R.id.pwInputLayout)).post(new Runnable() {
                            @Override
                            public final void run() {
                                ((LinearLayout) findCachedView(R.id.pwInputLayout)).removeAllViews();
                            }
                        });
                        // Next is disabled because the input is now empty.
                        MaterialButton btnNext = (MaterialButton) findCachedView(R.id.btnNext);
                        btnNext.setEnabled(false);
                    }
                }
        );
    }



    /**
     * Volume key-downs are consumed so the system volume does not change, and the keys are handled
     * on key-up in onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaving the screen finishes it, so returning starts a fresh entry with cleared state.
     */
    @Override
    public void onStop() {
        super.onStop();
        finish();
    }

    /**
     * Enables Next only when the input reaches exactly two keys and disables it below two. Lengths
     * three to five change nothing, so Next stays enabled from the two-key step. The length
     * warning is toggled only in the first pass.
     */
    public final void updatePasswordState() {
        if (passwordInput.length() == 2) {
            MaterialButton btnNext = (MaterialButton) findCachedView(R.id.btnNext);
            btnNext.setEnabled(true);

            if (!confirming) {
                TextView tvPasswordWarning = (TextView) findCachedView(R.id.tvPasswordWarning);
                tvPasswordWarning.setVisibility(View.INVISIBLE);
            }
        } else if (passwordInput.length() < 2) {
            MaterialButton btnNext = (MaterialButton) findCachedView(R.id.btnNext);
            btnNext.setEnabled(false);

            if (!confirming) {
                TextView tvPasswordWarning = (TextView) findCachedView(R.id.tvPasswordWarning);
                tvPasswordWarning.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps view ids to views already found, and is created on first use.
     */
    public HashMap viewCache;


    /**
     * Returns the view for an id, calling findViewById only on a cache miss. A null result is
     * stored, but since get also returns null for it, that id is searched again on the next call.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }

        return view;
    }
}
