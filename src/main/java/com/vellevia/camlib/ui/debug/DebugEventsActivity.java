/*
 * Shows an event log in a scrolling text view, seeded in onCreate from MessageThread.dumpLog,
 * while appendLog adds lines from any thread. A switch pauses or resumes scrolling to the newest
 * line.
 */
package com.vellevia.camlib.ui.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import unnamed.MessageThread;
import unnamed.Resources2.Ids;
import unnamed.Resources2.Layouts;

public class DebugEventsActivity extends Activity {
	
	private ScrollView scrollView;
	private TextView logText;
	private volatile boolean running = true;
	private volatile boolean autoScroll = true;
	/**
	 * Posts to the UI thread, since views may only be touched there; each call rebuilds the whole
	 * text with the line and a CRLF appended.
	 */
	public void appendLog(final String line)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logText.setText(logText.getText() + line + "\r\n");
				if (autoScroll)
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        setContentView(Layouts.activity_debug_events);
		        logText = ((TextView)findViewById(Ids.debugEventLogs));
		        // Any exception is ignored, leaving the layout's own text in place.
		        try{logText.setText(MessageThread.dumpLog(this));}catch (Exception e){}
		        scrollView = ((ScrollView)findViewById(Ids.debugEventScroll));
		        ((Switch)findViewById(Ids.debugEventShowNew)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		        	@Override
		        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        		// The switch on means stop following new lines, so autoScroll is its
		        		// inverse.
		        		autoScroll = !isChecked;
		        		if (autoScroll)
		        			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		        	};
				});
		    }
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		running = false;
		try{MessageThread.dumpLog(null);}catch (Exception e){}
	}
}
