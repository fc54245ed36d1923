/*
 * Lets the user type an app code and launch the main screen for it. A clear button empties the
 * field, and pressing Enter in the field acts as the load button. The tab menu is hidden, and the
 * views are looked up and wired in onCreate after super.onCreate.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prisalor.api.AppConstants;
import com.prisalor.layout.R;
import com.prisalor.utils.ViewUtils;

public class LoadAppView extends CommonView {
	
   	private EditText demoCodeView;
   	private Button loadDemoButton;
	private Button clearTextButton;
	
     
    @Override
	protected boolean shouldShowTabMenu() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.preview_changer_layout;
	}
     
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initViews();		
	}
	
	private void initViews(){
		demoCodeView = (EditText) findViewById(R.id.demo_code_edittext);
		loadDemoButton = (Button) findViewById(R.id.load_demo_button);
		clearTextButton = (Button) findViewById(R.id.reset_demo_button);	
		loadDemoButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadDemo();
			}
		});
		clearTextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				clearText();
			}
		});
		// Enter goes through performClick, so it takes exactly the same path as tapping the load
		// button.
		demoCodeView.setOnKeyListener(ViewUtils.getOnEnterKeyListener(new Runnable() {
			@Override
			public void run() {
				loadDemoButton.performClick();
			}
		}));		
	}

	private void loadDemo() {
		String appCode = demoCodeView.getText().toString();
		// Only empty or whitespace-only input is rejected with a toast; the code is passed
		// untrimmed, so " abc " reaches MainView exactly as typed.
		if (appCode!=null && appCode.trim().length()!=0) {
			// MainView reads this APPCODE extra and loads the tabs for that code.
			Intent myIntent = (new Intent()).setClass( this, MainView.class );
			myIntent.putExtra(AppConstants.APPCODE, appCode);
			startActivity(myIntent);			
		}
		else {
			Toast.makeText(getApplicationContext(), R.string.load_demo_notification, Toast.LENGTH_SHORT).show();
		}			
	}
	
	private void clearText() {
		demoCodeView.setText("");
	}

}
