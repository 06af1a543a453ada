/*
 * Streams the device log into a colored, scrolling text view while the activity lives. One thread
 * reads logcat output line by line into pendingLines; a second wakes about once a second, turns
 * the pending lines into one text block with color ranges, and hands it to the UI thread to
 * append. The threads share pendingLines under its own lock, and both loops stop once onDestroy
 * clears running. Switches clear the log, toggle the saved debug log, and pause following.
 */
package com.vellevia.camlib.ui.debug;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import unnamed.CoreApplication;
import unnamed.DebugLogSaver;
import unnamed.ErrorLogger;
import unnamed.PrefKey;
import unnamed.Resources2.Ids;
import unnamed.Resources2.Layouts;

public class DebugLogcatActivity extends Activity {
	/**
	 * Lines read but not yet shown; guarded by its own monitor, whose notify wakes the formatting
	 * thread early.
	 */
	ArrayList<String> pendingLines = new ArrayList<String>();
	volatile boolean autoScroll = true;
	volatile boolean running = true;
	volatile Process logcat;
	
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        setContentView(Layouts.activity_debug_logcat);
		        final TextView logText = ((TextView)findViewById(Ids.debugLogCatText));
		        final ScrollView logScroll = ((ScrollView)findViewById(Ids.debugLogCatScroll));
		        new Thread(new Runnable() {
					public void run() {
						try{
						// Kept in logcat so onDestroy can kill it; readLine blocks until logcat
						// prints, so the inner loop holds this thread until the stream ends or
						// fails.
						Process process = logcat = Runtime.getRuntime().exec("logcat -v long *:*");
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(process.getInputStream()));

						String line;
						while (running && !Thread.currentThread().interrupted()) {
							while(( line = bufferedReader.readLine()) != null){
								synchronized (pendingLines) {
									pendingLines.add(line);
									pendingLines.notify();
								}
							}
						}
						}catch (Exception e) {
							ErrorLogger.logError("Logcat", "run", e);
						}
					}
				}).start();
		        new Thread(new Runnable() {
		        	// Handshake with the UI thread: cleared when a batch is built, set again by
		        	// the UI runnable after it appends, so the next pass waits for fresh lines.
		        	private volatile boolean noPending = true;
					public void run() {
						try{
						while (running && !Thread.currentThread().interrupted()) {
							if (noPending)
							{
								synchronized (pendingLines) {
									noPending =pendingLines.size()==0; 
									if (noPending)
									{
										// Waits at most 500 ms, ended early by the reader's
										// notify; the size is checked again as lines may have
										// arrived.
										pendingLines.wait(500);
									}
									noPending =pendingLines.size()==0; 
								}
							}
							if (!noPending)
							{
								final ArrayList<Integer>offsets=new ArrayList<Integer>();
								final ArrayList<Integer>colors=new ArrayList<Integer>();
								StringBuffer sb=new StringBuffer();
								int totalLength=0;
								synchronized (pendingLines) {
								// A "[ ... X/tag ]" header line starts an entry colored by its level X;
								// the header is joined with the following line.
								boolean valid = false;
								boolean lastIsNotEmpty = true;
								for (String l:pendingLines)
								{
									if (l.length()>0)
									{
									sb.append(l+" ");
									if (l.charAt(0)=='[')
									{
										int i = l.indexOf('/');
										if (i!=-1)
										{
											// The level is the character just before the first
											// '/', so 'E/Cam' picks red; unknown levels fall back
											// to green.
											switch (l.charAt(i-1))
											{
											case 'V':colors.add(Color.GREEN);break;
											case 'D':colors.add(Color.GRAY);break;
											case 'I':colors.add(Color.BLACK);break;
											case 'W':colors.add(Color.BLUE);break;
											case 'E':colors.add(Color.RED);break;
											default:
												colors.add(Color.GREEN);break;
											}
										offsets.add(totalLength);
										valid = true;
										}
									}
									// Counts the appended space, so totalLength always matches
									// sb's length.
									totalLength += l.length()+1;
									lastIsNotEmpty = true;
									}
									// A break follows each non-header line, while a header skips
									// it; an empty line right after a header still breaks, and
									// runs of empty lines add one break at most. Example: header
									// '[ x E/Cam ]' (11 chars) counts 12, 'boom' brings it to 17,
									// the break to 18, the trailing empty line adds nothing, so
									// offsets end as [0, 18] with colors [RED].
									if (!valid && lastIsNotEmpty) 
									{sb.append("\n");totalLength++;lastIsNotEmpty=false;}
									else {valid=false;}
								}
								pendingLines.clear();
								}
								// Closes the last colored range at the batch's end, so n headers
								// give n+1 offsets.
								offsets.add(totalLength);
								final String s = sb.toString();
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Offsets are relative to the batch, so they are shifted
										// by the text length before the append; span i runs from
										// offset i-1 to offset i in color i-1.
										int  o = logText.getText().length();
										logText.append(s);
										Spannable last =  (Spannable)logText.getText();
										for(int i =1;i<offsets.size();i++)
										{
											last.setSpan(new ForegroundColorSpan(colors.get(i-1)),o+offsets.get(i-1) ,o + offsets.get(i), 0);
										}
										// posted, so it runs after the appended text is laid out
										logScroll.post(new Runnable() {
											@Override
											public void run() {
												if (autoScroll)
													logScroll.fullScroll(ScrollView.FOCUS_DOWN);
											}
										});
										noPending = true;
									}
								});
							
							}
							Thread.sleep(1000);
						}
						}catch (Exception e) {
							ErrorLogger.logError("Logcat", "run2", e);
						}
					}
				}).start();
		        findViewById(Ids.debugLogCatClear).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logText.setText("");
						ErrorLogger.clearLogcat();
					}
				});
		        Switch s = ((Switch)findViewById(Ids.debugLogCatSaver));
		        try{
		        // Set before the listener is attached, so restoring the saved state does not start
		        // or stop DebugLogSaver.
		        s.setChecked(CoreApplication.getPrefs().getBooleanValue(PrefKey.CORE_DEBUG_LOG_SAVER,false));
		        }catch (Exception e) {}
		        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		        	@Override
		        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        		try{
		        		CoreApplication.getPrefs().putBoolean(PrefKey.CORE_DEBUG_LOG_SAVER,isChecked);
		        		if (isChecked) DebugLogSaver.start(); else DebugLogSaver.stop();
		        		}catch (Exception e) {}
		        	};
				});
		        ((Switch)findViewById(Ids.debugLogCatShowNew)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		        	@Override
		        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        		autoScroll = !isChecked;
		        		if (autoScroll)
		        			logScroll.fullScroll(ScrollView.FOCUS_DOWN);
		        	};
				});
		        logText.setOnTouchListener(new View.OnTouchListener() {		
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touching the log stops following; checking the switch keeps it in step
						// and runs its listener as well.
						autoScroll = false;
						((Switch)findViewById(Ids.debugLogCatShowNew)).setChecked(true);
						return true;
					}
				});
		    }
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		running = false;
		// ends the reading, as logcat itself never ends
		if (logcat != null) logcat.destroy();
	}
}
