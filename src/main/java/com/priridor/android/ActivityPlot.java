/*
 * Shows a PlotView and drives its plotter. onCreate marks every plot dirty and evaluates once, and
 * the menu items map to plotter calls that remove selected plots, hide all plots or sync the axes.
 * A PlotTitleListener is registered with the plotter's timing reporter in onCreate and onRestart
 * and removed in onStop, so a stopped activity does not receive timing reports. plotScale is
 * static, so a value set through setPlotScale is shared by every instance.
 */
package com.priridor.android;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.book.core.Listener;
import com.book.algebra.platform.ImmersiveUi;
import com.priridor.lite.R;

public class ActivityPlot extends Activity {	
	
	private PlotView plotView;	
	/**
	 * Taken from the inflated menu; null until onCreateOptionsMenu has run.
	 */
	MenuItem timeMenuItem;
	
	private static float plotScale = 1.0f;
	public static void setPlotScale(float scale) {
		plotScale = scale;
	}
	
	private Listener plotListener;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plot);		
		plotView = (PlotView)findViewById(R.id.plotView);
		// Marking every plot dirty before evaluate makes the first evaluation cover all of them.
		plotView.plotter.markAllDirty();
		plotView.plotter.evaluate();
		
		plotListener = new PlotTitleListener(this);
		plotView.plotter.timingReporter.addListener(plotListener);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		getMenuInflater().inflate(R.menu.menu_plot, menu);
		timeMenuItem = menu.findItem(R.id.action_plot_time);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean enable = true;
		switch (item.getItemId()) {
			case R.id.action_plot_trash:
				plotView.plotter.removeSelectedPlots();
				break;
			case R.id.action_plot_select_all:
				// The select-all item calls hideAllPlots.
				plotView.plotter.hideAllPlots();
				break;		
			case R.id.action_plot_syncx:
				plotView.plotter.syncAxes();			
				break;
			case android.R.id.home:
				onBackPressed();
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
	protected void onRestart() {
		super.onRestart();
		// onCreate does not run again, so the listener onStop removed is added back here.
		plotView.plotter.timingReporter.addListener(plotListener);
	}

	@Override
	protected void onStop() {
		// Removed before super.onStop, so no report reaches the listener once stopping begins.
		plotView.plotter.timingReporter.removeListener(plotListener);
		super.onStop();
	}
	


}
