/*
 * Receives solve's headings and table dumps, one string per call.
 */
package com.c.a.expr;

interface ProgressListener {
    void onStep(String title);
}
