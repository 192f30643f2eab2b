package com.priridor.bookreaderv2;

/**
 * Receives the selected page's position together with its data string.
 */
public interface PageSelectionListener {
	
	/**
	 * Invoked when a page is selected.
	 */
	void onPageSelected(int position, String data);
}
