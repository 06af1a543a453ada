/*
 * Debug menu screen: each of its three buttons opens one debug screen (preferences, logcat or
 * events) through an explicit intent.
 */
package com.vellevia.camlib.ui.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import unnamed.Resources2.Ids;
import unnamed.Resources2.Layouts;

public class DebugActivity extends Activity {

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(Layouts.activity_debug);
	        // Inside the anonymous listeners this would be the listener, so the activity is kept
	        // in a final local to serve as each intent's context.
	        final DebugActivity instance = this;
	        findViewById(Ids.debugPreferences).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(instance,DebugPreferencesActivity.class));
				}
			});
	        findViewById(Ids.debugLogcat).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(instance,DebugLogcatActivity.class));
				}
			});
	        findViewById(Ids.debugEvents).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(instance,DebugEventsActivity.class));
				}
			});
	    }
	 
	
}
