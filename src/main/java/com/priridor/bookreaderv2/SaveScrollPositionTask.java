/*
 * Runnable that copies the reading position from the content fragment's WebView into the book. It
 * stores the URL without its fragment part and the scroll offset as a fraction of content height,
 * then releases the given semaphore.
 */
package com.priridor.bookreaderv2;

import java.util.concurrent.Semaphore;

class SaveScrollPositionTask implements Runnable {
  final BookReaderActivity activity;
  private final Semaphore semaphore;

  SaveScrollPositionTask(BookReaderActivity activity,
      Semaphore semaphore) {
    this.activity = activity;
    this.semaphore = semaphore;
  }

  @Override
  public void run() {
    int contentHeight = activity.contentFragment.webView.getContentHeight();
    int offset = activity.contentFragment.webView.getScrollY();
    activity.book.resumeUrl =
        activity.contentFragment.webView.getUrl();
    // Drops everything from the first "#", so "ch1.html#s2" becomes "ch1.html".
    if (activity.book.resumeUrl != null && activity.book.resumeUrl.contains("#")) {
      activity.book.resumeUrl =
          activity.book.resumeUrl.substring(0,
              activity.book.resumeUrl.indexOf("#"));
    }
    // For example, scrollY 500 with content height 2000 gives 0.25.
    activity.book.scrollOffset =
        ((float) offset) / ((float) contentHeight);
    // Released last, so whoever acquires the permit finds both fields already written.
    semaphore.release();
  }
}
