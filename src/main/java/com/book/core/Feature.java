/*
 * Feature flags a context can enable; hasFeature checks its enabled set.
 */
package com.book.core;

public enum Feature {
    pro,
    lite,
    watermark,
    files,
    email,
    rules,
    svg,
    books,
    transforms,
}
