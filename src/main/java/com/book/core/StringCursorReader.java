/*
 * Reads characters from an in-memory string through the Reader interface, tracking one position
 * that read, skip, mark and reset move. setText must be called before any read and rewinds both
 * position and mark to zero.
 */
package com.book.core;

import java.io.Reader;
import java.nio.CharBuffer;

public class StringCursorReader extends Reader {
    String text;
    int position;
    int mark;

    public void setText(String s) {
        text = s;
        position = 0;
        mark = 0;
    }

    public void close() {

    }

    /**
     * The read-ahead limit is ignored; reset returns to this position however far reading has
     * gone.
     */
    public void mark(int arg0) {
        mark = position;
    }

    public int read() {
        if (position == text.length()) {
            return -1;
        } else {
            char c = text.charAt(position);
            position++;
            return (int) c;
        }
    }

    /**
     * Copies as much of the remaining text as charBuffer has room for.
     */
    public int read(CharBuffer charBuffer) {
        if (position == text.length()) {
            return -1;
        }
        int numRead = Math.min(text.length() - position, charBuffer.remaining());
        // CharBuffer.put takes an end index, not a length, hence position + numRead.
        charBuffer.put(text, position, position + numRead);
        position += numRead;
        return numRead;
    }

    /**
     * len is clamped to what remains; once the text is used up this returns -1.
     */
    public int read(char[] buf, int offset, int len) {
        int numRead = len;
        if (len > text.length() - position) {
            numRead = text.length() - position;
        }
        // A zero len returns 0 even at the end; only a nonzero request with nothing left gives -1.
        if (numRead == 0 && len > 0) {
            return -1;
        }
        char[] chars = text.toCharArray();
        System.arraycopy(chars, position, buf, offset, numRead);
        position += numRead;
        return numRead;
    }

    public boolean ready() {
        return true;
    }

    public void reset() {
        position = mark;
    }

    public long skip(long numToSkip) {
        if (numToSkip > (text.length() - position)) {
            numToSkip = text.length() - position;
        }
        position += (int) numToSkip;
        return numToSkip;
    }
}
