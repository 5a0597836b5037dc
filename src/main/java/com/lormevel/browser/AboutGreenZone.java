/*
 * Shows the about page image and text. Tapping the text ends the activity with RESULT_OK and hands
 * the text back under the "URL" extra, so the activity that started it for a result can open it as
 * an address.
 */
package com.lormevel.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutGreenZone extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);
		ImageView t_ImageView = (ImageView)findViewById(R.id.about_img_view);
		// Declared final so the click listener can read the text at the moment it is tapped.
		final TextView t_TextView = (TextView)findViewById(R.id.about_txt_view);

		t_ImageView.setImageResource(R.drawable.about_program);
		
		t_TextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Bundle stats = new Bundle();
				stats.putString("URL", t_TextView.getText().toString());
				Intent mintent = new Intent();
				mintent.putExtras(stats);
				setResult(RESULT_OK,mintent);
				finish();
			}
		});
		
	}

}
