/*
 * Holds the process-wide context through which shared code reaches platform services. Subclasses
 * supply decoding, asset and file access, task posting, event logging, user notices and the raw
 * writeLine output. This class keeps feature flags, licensee and footer settings, and routes log
 * text. log writes one-line messages at once, but stores multi-line ones, such as the traces
 * logException builds, and shows them only while ready is set.
 */
package com.book.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

public abstract class AppContext {
    protected static AppContext instance;
    private HashSet enabledFeatures = new HashSet();
    public boolean ready = false;
    public ArrayList messages = new ArrayList();
    private Calendar releaseDate = new GregorianCalendar(2015, 9, 1);
    protected String licensee = "Unknown";
    protected String productName = "Myron Base";
    protected String[] footerLines = { "Myron Lite" };

    public static AppContext getInstance() {
        return instance;
    }

    public static void setInstance(AppContext inst) {
        // Only the first non-null registration sticks; later calls leave the installed context in
        // place.
        if (instance == null) {
            instance = inst;
        }
    }

    public abstract String bytesToString(byte[] bytes);

    public abstract void postTask(Runnable runnable);

    public abstract void logEvent(String type, String eventId, Object param);

    /**
     * t must be non-null. Its message is appended straight after msg with no separator, except a
     * message meant for the user ("=...", such as a licence limit), which is logged as it is so
     * that log still shows it.
     */
    public void logError(String msg, Throwable t) {
        String m = t.getMessage();
        // With msg "Load failed: " and message "=Limit reached", s is "=Limit reached", which log
        // then writes as "Limit reached"; a null message is appended as the text "null".
        String s = m != null && m.startsWith("=") ? m : msg + m;
        log(s);
    }

    public void logException(Throwable e) {
        StackTraceElement[] stElements = e.getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append(e.getClass().getSimpleName());
        if (e.getMessage() != null) {
            sb.append("::");
            sb.append(e.getMessage());
        }
        // At most the top five frames are kept, each on its own line, so a trace with any frame
        // contains a newline and log stores it in messages.
        for (int i = 0; i < Math.min(5, stElements.length); i++) {
            sb.append("\n");
            String s2 = stElements[i].toString();
            sb.append(s2);
        }
        String s = sb.toString();
        log(s);
    }

    public void setReleaseDate(Calendar date) {
        releaseDate = date;
    }

    public void setEnabledFeatures(HashSet features) {
        enabledFeatures = features;
    }

    public boolean hasFeature(Feature feature) {
        return getEnabledFeatures().contains(feature);
    }

    public abstract byte[] loadBytes(String assetName);

    public Calendar getReleaseDate() {
        return releaseDate;
    }

    public void log(String msg) {
        // A leading "=" marks text for direct output: the marker is stripped and the rest bypasses
        // messages and ready.
        if (msg.startsWith("=")) {
            writeLine(msg.substring(1));
        } else if (msg.contains("\n")) {
            messages.add(msg);
            if (ready) {
                emit(msg);
            } else {
                writeLine("Computational inconsistency");
            }
        } else {
            writeLine(msg);
        }
    }

    public HashSet getEnabledFeatures() {
        return enabledFeatures;
    }

    public abstract String[] listFiles(String inFolder) throws IOException;

    public abstract InputStream openStream(String localFileName) throws IOException;

    public String getLicensee() {
        return licensee;
    }

    public abstract String getProductName();

    public void setFooterLines(String s) {
        if (s == null) {
            footerLines = null;
        } else {
            // The literal two characters "$n" separate lines, so "Line one$nLine two" gives two
            // entries.
            footerLines = s.split("\\$n");
        }
    }

    public void emit(String msg) {
        writeLine(msg);
    }

    public String[] getFooterLines() {
        // Lines are handed out only while the watermark feature is enabled; otherwise callers get
        // null even if lines were set.
        return hasFeature(Feature.watermark) ? footerLines : null;
    }

    public void toggleReady() {
        ready = !ready;
        if (ready) {
            // Only the newest stored message is re-emitted and messages is not cleared, so
            // switching ready off and on again emits it once more.
            if (messages.size() != 0) {
                String lastMsg = (String) messages.get(messages.size() - 1);
                emit(lastMsg);
            }
        }
    }

    public abstract void writeLine(String msg);

    public void setLicensee(String val) {
        licensee = val;
    }

    public void setProductName(String val) {
        productName = val;
    }

    public abstract void notifyUser(String msg);
}
