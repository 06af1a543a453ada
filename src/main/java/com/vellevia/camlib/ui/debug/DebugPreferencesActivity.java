/*
 * Lists every entry in the 'pref' shared preferences, sorted by key and numbered, and offers three
 * buttons that clear all of it, turn the debug flag off, or drop the three update signs, each then
 * finishing and ending the process.
 */
package com.vellevia.camlib.ui.debug;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import unnamed.AudioPrefKey;
import unnamed.CameraKey;
import unnamed.PrefKey;
import unnamed.Resources2.Ids;
import unnamed.Resources2.Layouts;
import unnamed.VideoPrefKey;

public class DebugPreferencesActivity extends Activity {

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(Layouts.activity_debug_preferences);
	        final SharedPreferences prefs = getSharedPreferences("pref",MODE_PRIVATE);
	        StringBuffer sb = new StringBuffer();
	        Map<String, ?> pairs = prefs.getAll();
	        String[]keys = pairs.keySet().toArray(new String[pairs.size()]);
	        Arrays.sort(keys);
	        int i = 0;
	        for (String key:keys)
	        {
	        	// A null key is skipped without taking a number.
	        	if (key!=null)
	        	{
	        		String counter = ""+(i++);
	        		// Pads the counter to at least four digits, so 7 shows as 0007.
	        		while (counter.length()<=3){counter="0"+counter;}
	        		sb.append(counter+" - "+key+": ");
	        		Object val = pairs.get(key);
	        		sb.append(val.toString()+"\r\n");
	        	}
	        }
	        ((TextView)findViewById(Ids.debugPreferencesText)).setText(sb);
	        findViewById(Ids.debugPreferencesClear).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// commit writes synchronously, so the change is stored before System.exit
						// ends the process; if anything throws, the error is ignored and the
						// screen stays open.
						prefs.edit().clear().commit();
						finish();
						System.exit(0);
					}catch (Exception e) {}
				}
			});
	        findViewById(Ids.debugPreferencesOffDebug).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						prefs.edit().putBoolean(PrefKey.CORE_DEBUG.toString(), false).commit();
						finish();
						System.exit(0);
					}catch (Exception e) {}
				}
			});
	        findViewById(Ids.debugPreferencesClearUpdate).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						prefs.edit()
						.remove(AudioPrefKey.AUDIO_UPDATE_SIGN.toString())
						.remove(VideoPrefKey.VIDEO_ENCODER_UPDATE_SIGN.toString())
						.remove(CameraKey.CAMERA_UPDATE_SIGN.toString())
						.commit();
						finish();
						System.exit(0);
					}catch (Exception e) {}
				}
			});
	    }
}
