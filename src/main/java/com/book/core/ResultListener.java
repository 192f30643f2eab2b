/*
 * Callback that receives a status code, a finished flag and a message.
 */
package com.book.core;

public interface ResultListener {
    void onStatus(int code, boolean finished, String message);
}
