/*
 * Displays the static replayData UndoLog in a ReplayView, with menu items for zooming, line
 * spacing and a view reset. The log is read from the static field on every onResume, so whatever
 * it holds when the activity returns is what is shown. Choosing send-mail finishes with result
 * code resultSendMail and an empty intent.
 */
package com.priridor.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;

import com.cymero.expr.UndoLog;
import com.book.algebra.platform.ImmersiveUi;
import com.priridor.lite.R;

public class ActivityReplay extends Activity {
	

	/**
	 * Custom result codes for the caller to compare against; only resultSendMail is set in this
	 * class.
	 */
	public static int resultSendMail = 60138;
	public static int resultCancel = 60142;

	public static UndoLog replayData;
	
	private void sendMail() {
		Intent resultIntent = new Intent();
		setResult(resultSendMail, resultIntent);
		finish();
	}	
	private ReplayView replayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replay);		
		replayView = (ReplayView)findViewById(R.id.replayView);	
		Display display = getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		// The full display height in pixels goes to visibleLimit, e.g. 1920 on a 1080x1920 screen.
		replayView.visibleLimit = screenSize.y;
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_replay, menu);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);	
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean enable = true;
		switch(item.getItemId()) {
		case R.id.action_replay_sendmail:
			sendMail();
			break;
		case R.id.action_replay_zoomin:
			replayView.zoomIn();
			break;
		case R.id.action_replay_zoomout:
			replayView.zoomOut();
			break;
		case R.id.action_replay_increase_line:
			replayView.increaseSpacing();
			break;
		case R.id.action_replay_decrease_line:
			replayView.decreaseSpacing();
			break;	
		case android.R.id.home:
            // Up acts as Back and sets no result, so the caller gets the default canceled result.
            onBackPressed();
            break;
		case R.id.action_replay_reset:
			replayView.resetView();
			break;
		default:
			enable = false;
			break;
		}
		return enable;
	}	
	
	@Override
	protected void onPostResume () {
		super.onPostResume();
		ImmersiveUi.enableLowProfile(this);
	}	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to the foreground, so the view is refilled from replayData every
		// time.
		replayView.setEntries(replayData);
	}


}
