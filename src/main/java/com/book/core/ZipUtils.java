/*
 * Reads a single named entry of a zip stream fully into memory.
 */
package com.book.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	
	/**
	 * Scans entries in order and returns the bytes of the first whose full path equals name, or
	 * null if none matches or reading fails; the caller's stream is closed in every case.
	 */
	public static byte[] readZipEntry(InputStream is, String name) {
		byte[] result = null;
	    ZipInputStream zin = new ZipInputStream(is);
	    try {
	        ZipEntry entry = zin.getNextEntry();
	        while (entry != null) {
	            if (entry.getName().equals(name)) {
	                ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
	                byte[] buffer = new byte[4096];
	                int bytesRead = 0;
	                // Copies in 4 KB chunks until the entry's end.
	                while ((bytesRead = zin.read(buffer)) > 0) {
	                    byteArrayOutputStream.write(buffer, 0, bytesRead);
	                }
	                result = byteArrayOutputStream.toByteArray();
	                return result;
	            }  
	            entry = zin.getNextEntry();
	        }
	    } catch (Exception e) {
	    } finally {
	    	try {
				is.close();
			} catch (IOException e) {
			}
	    }
	    return result;
	}
}
