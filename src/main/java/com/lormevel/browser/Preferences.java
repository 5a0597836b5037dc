/*
 * Edits the browser home page address kept in the private "USER_PREFERENCES" shared preferences.
 * When the screen opens, the field is filled with the stored value, or a built-in default if none
 * is stored. OK saves the address and returns RESULT_OK, while Cancel returns RESULT_CANCELED
 * without writing anything.
 */
package com.lormevel.browser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Preferences extends Activity {
	public static final String 	USER_PREFERENCE		= "USER_PREFERENCES";
	public static final String	PREF_BROWSER_HOME	= "PREF_BROWSER_HOME";

	EditText		m_EditTextHome;
	SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		Button okButton;
		Button cancelButton;
		
		m_EditTextHome = (EditText)findViewById(R.id.edit_browser_home);
		
		prefs = getSharedPreferences(USER_PREFERENCE, MODE_PRIVATE);
		
		updateUIFromPreferences();
		
		m_EditTextHome.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View _view) {
				// Selects the whole address so that typing replaces it.
				m_EditTextHome.setSelection(0,m_EditTextHome.getText().length());
			}
			
		});
		
		okButton = (Button)findViewById(R.id.okButton);
		okButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				savePreferences();
				setResult(RESULT_OK);
				finish();
			}
		});

		cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();				
			}
		});
	}
	
	private void updateUIFromPreferences(){
		String browserhome = prefs.getString(PREF_BROWSER_HOME, "http://www.home.example/start/index.html");
		m_EditTextHome.setText(browserhome);
	}
	
	private void savePreferences(){
		String browserhome = m_EditTextHome.getText().toString();
		if(browserhome.contains("http://") == false && browserhome.contains("https://") == false)
			browserhome = "http://"+browserhome;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_BROWSER_HOME, browserhome);
		// commit writes synchronously, so the value is stored before finish hands back the result.
		editor.commit();
	}

}
