/*
 * Lets the user record a new volume-key password, place the on-screen keys and set a security
 * question. Once keySize is set through setKeySize, each volume press appends 1 (down) or 2 (up)
 * to currentValue. The first full entry is held in firstPassword and the second must equal it.
 * Then "password" and "pw_count" are saved for PasswordActivity to check against. Until keySize is
 * non-zero, both key handlers report volume keys as unhandled, so they keep changing the volume.
 * Static accessors expose the private views and counters to the listener and callback objects
 * built with this activity.
 */
package com.calsano.applock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import unnamed.BackClickListener;
import unnamed.SecurityCredentialsCallback;
import unnamed.SingleLineSpinnerAdapter;
import unnamed.SecurityQuestionSelectedListener;
import unnamed.TextEnableWatcher;
import unnamed.HideViewsDialogCallback;
import unnamed.SizeToggleClickListener;
import unnamed.PanelToggleListener;
import unnamed.PanelToggleClickListener;
import unnamed.SecurityHintClickListener;
import unnamed.ActionClickListener;
import unnamed.SizeRadioListener;
import unnamed.VkeyPositionListener;
import unnamed.HideViewRunnable2;
import unnamed.AppLockDatabase;

public class PasswordSettings extends AppCompatActivity {
	// Preferences
	private AppLockDatabase prefs;
	
	// UI elements
	private RadioGroup keySizeGroup;
	private CardView changeCard, virtualCard;
	private TextView displayText, inputText;
	
	// Integers
	private int pressCount, firstPassword, currentValue, keySize;
	
	// Layout params handle
	private LinearLayout.LayoutParams buttonLayoutParams;
	private LinearLayout virtualButtonsLayout;
	
	// Security dialog items
	private View positiveButton;
	/**
	 * Spinner of the most recently built security dialog, read back through getQuestionSpinner.
	 */
	private Spinner questionSpinner;
	/**
	 * Answer field of the same dialog, read back through getAnswerField.
	 */
	private EditText answerField;

	public static int setCurrentValue(PasswordSettings settings, int value) {
		settings.currentValue = value;
		return value;
	}

	public static CardView getChangeCard(PasswordSettings settings) {
		return settings.changeCard;
	}

	public static LinearLayout.LayoutParams setButtonLayoutParams(PasswordSettings settings, LinearLayout.LayoutParams params) {
		settings.buttonLayoutParams = params;
		return params;
	}

	public static int setFirstPassword(PasswordSettings settings, int value) {
		settings.firstPassword = value;
		return value;
	}

	public static RadioGroup getKeySizeGroup(PasswordSettings settings) {
		return settings.keySizeGroup;
	}

	public static int setPressCount(PasswordSettings settings, int value) {
		settings.pressCount = value;
		return value;
	}

	public static TextView getDisplayText(PasswordSettings settings) {
		return settings.displayText;
	}

	public static int setKeySize(PasswordSettings settings, int value) {
		settings.keySize = value;
		return value;
	}

	public static CardView getVirtualCard(PasswordSettings settings) {
		return settings.virtualCard;
	}

	/* Dialog to choose a security question and its answer */
	public static void showSecurityDialog(PasswordSettings settings) {
		// Validity of the question and the answer
		boolean[] validFields = {false, false};
		// OK runs SecurityCredentialsCallback. Cancel has no handler of its own, so it only closes
		// the dialog.
		MaterialDialog dialog = new MaterialDialog.Builder(settings).customView(R.layout.dialog_setup_security, true)
				.positiveText(R.string.txt_ok).negativeText(R.string.txt_cancel).onPositive(new SecurityCredentialsCallback(settings)).build();
		String[] questions = settings.getResources().getStringArray(R.array.security_question_array);
		ArrayAdapter adapter = new SingleLineSpinnerAdapter(settings, settings, R.layout.layout_spinner, android.R.id.text1, questions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		settings.questionSpinner = (Spinner) dialog.getCustomView().findViewById(R.id.spinner_security);
		settings.questionSpinner.setAdapter(adapter);
		// Fetched from the built dialog and stored before any listener is attached, so
		// getPositiveButton returns it from the start.
		settings.positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
		// The spinner listener and the text watcher get the same validFields array, so both read
		// and write the same two flags.
		settings.questionSpinner.setOnItemSelectedListener(new SecurityQuestionSelectedListener(settings, validFields));
		settings.answerField = (EditText) dialog.getCustomView().findViewById(R.id.et_answer);
		settings.answerField.addTextChangedListener(new TextEnableWatcher(settings, validFields));
		// Preselects the stored question; ArrayAdapter.getPosition gives -1 when the stored text
		// is not in the array.
		settings.questionSpinner.setSelection(adapter.getPosition(settings.prefs.getString("security_question")));
		// Pre-fills the stored answer; setText runs the text watcher right away.
		settings.answerField.setText(settings.prefs.getString("security_answer"));
		dialog.show();
		// Disabled last, after the pre-fill has already run the watcher, so OK always starts
		// disabled.
		settings.positiveButton.setEnabled(false);
	}

	public static LinearLayout getVirtualButtonsLayout(PasswordSettings settings) {
		return settings.virtualButtonsLayout;
	}

	public static AppLockDatabase getPrefs(PasswordSettings settings) {
		return settings.prefs;
	}

	public static LinearLayout.LayoutParams getButtonLayoutParams(PasswordSettings settings) {
		return settings.buttonLayoutParams;
	}

	public static void showConfirmDialog(PasswordSettings settings) {
		MaterialDialog dialog = new MaterialDialog.Builder(settings).content(R.string.confirm_button_detail)
				.positiveText(R.string.txt_ok).onPositive(new HideViewsDialogCallback(settings)).build();
		// With dimming cleared, the screen behind stays fully visible while the message shows.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();
	}

	public static TextView getInputText(PasswordSettings settings) {
		return settings.inputText;
	}

	public static Spinner getQuestionSpinner(PasswordSettings settings) {
		return settings.questionSpinner;
	}

	public static EditText getAnswerField(PasswordSettings settings) {
		return settings.answerField;
	}

	public static View getPositiveButton(PasswordSettings settings) {
		return settings.positiveButton;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.password_settings);

		Toolbar toolBar = (Toolbar) findViewById(R.id.password_toolbar);
		toolBar.setTitleTextColor(0xFFFFFFFF);
		toolBar.setTitle(getResources().getString(R.string.txt_password_settings));
		setSupportActionBar(toolBar);
		
		assert getSupportActionBar() != null;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolBar.setNavigationOnClickListener(new BackClickListener(this));

		// This is the same singleton store that PasswordActivity reads in onStart, so values saved
		// here take effect on its next start.
		prefs = AppLockDatabase.getInstance(MyApplication.getInstance());

		TextView changeKeyText = (TextView)findViewById(R.id.txt_changekey);
		TextView virtualText = (TextView) findViewById(R.id.tv_virtualkey);
		TextView questionText = (TextView) findViewById(R.id.tv_security);

		displayText = (TextView) findViewById(R.id.txt_display);
		inputText = (TextView) findViewById(R.id.txt_input);
		keySizeGroup = (RadioGroup) findViewById(R.id.key_size);
		
		changeCard = (CardView) findViewById(R.id.cv_change);

		/* Check for virtual button position preference */
		RadioGroup postionGroup = (RadioGroup) findViewById(R.id.rg_virtual);
		
		// The saved position is restored before VkeyPositionListener is attached at the end of
		// onCreate, so restoring it fires no listener. Any value other than "right" or "left"
		// selects the cancel option.
		String vrtPos = prefs.getString("vkey_pos");
		
		if(vrtPos.equals("right")){
			postionGroup.check(R.id.rb_right);
		}else if(vrtPos.equals("left")){
			postionGroup.check(R.id.rb_left);
		}else
		{
			postionGroup.check(R.id.rb_cancel);
		}
		
		virtualCard = (CardView) findViewById(R.id.cv_virtual);
		virtualButtonsLayout = (LinearLayout) findViewById(R.id.vsbtn_layout);
		
		// keySize 0 leaves the volume keys to the system until a size is chosen. firstPassword 0
		// means no first entry has been made yet.
		pressCount = 0;
		firstPassword = 0;
		currentValue = 0;
		keySize=0;
		
		/* Setup clicks listeners for views */
		changeKeyText.setOnClickListener(new SizeToggleClickListener(this));	
		findViewById(R.id.tv_hintvirtualkey).setOnClickListener(new PanelToggleListener(this));
		virtualText.setOnClickListener(new PanelToggleClickListener(this));
		findViewById(R.id.tv_hintsecurity).setOnClickListener(new SecurityHintClickListener(this));
		questionText.setOnClickListener(new ActionClickListener(this));
		
		/* Setup password manipulation listeners */
		keySizeGroup.setOnCheckedChangeListener(new SizeRadioListener(this));
		
		/* Setup Radio group callback */
		postionGroup.setOnCheckedChangeListener(new VkeyPositionListener(this));
	}

	/* Get password and increment count */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys return false while keySize is 0, so the system still changes the volume.
		boolean handled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:       
			if(keySize != 0){
				// A fresh hide task is made on each press and posted 400 ms later on inputText.
				Runnable hideTask = new HideViewRunnable2(this);

				if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
					++pressCount;
					// Volume down appends 1: with keySize 3, down, up, down builds 1, then 12,
					// then 121.
					currentValue=currentValue*10+1;

					inputText.setText("-");
					inputText.setVisibility(TextView.VISIBLE);
					displayText.setText(Integer.toString(pressCount));
					// The press shows "-" in inputText briefly, while displayText shows how many
					// digits have been entered.
					inputText.postDelayed(hideTask, 400);

					// firstPassword 0 marks a missing first entry. Every digit is 1 or 2, so a
					// complete entry is never 0 while it fits in an int.
					if(pressCount == keySize && firstPassword == 0){
						firstPassword = currentValue;

						/* Reset counter */
						pressCount = 0;
						currentValue = 0;

						displayText.setText(getResources().getString(R.string.txt_reenter));

					}else if((pressCount == keySize) && (firstPassword == currentValue)){
						// Second entry matched. With keySize 4 and two entries of 1221, password
						// "1221" and pw_count "4" are saved, the values PasswordActivity compares
						// against.
						prefs.setSetting("password", Integer.toString(firstPassword));
						prefs.setSetting("pw_count", Integer.toString(keySize));
						// Hiding the card ends this entry; pressCount and firstPassword are not
						// reset here.
						changeCard.setVisibility(CardView.GONE);

						Toast.makeText(this, R.string.txt_match, Toast.LENGTH_LONG).show();
					}else if((pressCount == keySize) && (firstPassword != currentValue))
					{
						// On a mismatch a message shows and the card is hidden without saving, so
						// the previous password stays in force.
						Toast.makeText(this, R.string.txt_nomatch, Toast.LENGTH_LONG).show();
						changeCard.setVisibility(CardView.GONE);
					}
				}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				{
					++pressCount;
					// Volume up appends 2, so 12 becomes 122.
					currentValue=currentValue*10+2;

					inputText.setText("+");
					inputText.setVisibility(TextView.VISIBLE);
					displayText.setText(Integer.toString(pressCount));
					inputText.postDelayed(hideTask, 400);

					// Same three outcomes as the volume-down branch, with "+" shown instead of
					// "-".
					if(pressCount == keySize && firstPassword == 0){
						firstPassword = currentValue;

						/* Reset counter */
						pressCount = 0;
						currentValue = 0;

						displayText.setText(getResources().getString(R.string.txt_reenter));
					}else if((pressCount == keySize) && (firstPassword == currentValue)){
						// Both values are stored as strings; PasswordActivity reads them back as
						// ints.
						prefs.setSetting("password", Integer.toString(firstPassword));
						prefs.setSetting("pw_count", Integer.toString(keySize));

						Toast.makeText(this, R.string.txt_match, Toast.LENGTH_LONG).show();
						changeCard.setVisibility(CardView.GONE);

					}else if((pressCount == keySize) && (firstPassword != currentValue))
					{
						Toast.makeText(this, R.string.txt_nomatch, Toast.LENGTH_LONG).show();
						changeCard.setVisibility(CardView.GONE);
					}
				}else
				{
					handled = false;
				}
			}else
			{
				handled = false;
			}

			break;
		case KeyEvent.KEYCODE_BACK:
			// Back goes through onBackPressed, which also opens MainActivity.
			onBackPressed();
			break;
		default:
			handled = false;
			break;	
		}

		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Mirrors onKeyDown: volume releases count as handled only once a key size is set.
		boolean handled = keySize != 0;

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:       
			break;
		default:
			handled = false;
			break;	
		}

		return handled;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop drops any entry in progress; a later visit creates a new instance with
		// zeroed counters.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling finishes this activity first, then MainActivity is started
		// explicitly.
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
