/*
 * Unpacks a zip stream into a destination directory, skipping entries whose names match any
 * exclusion pattern or resolve outside that directory, and returns the extracted file whose name
 * matches the one asked for. The source stream is read through once by extractFile, and failures
 * are reported by a null return with the exception in error.
 */
package com.book.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

	private InputStream source;
	public Exception error = null;

	public File destination;

	/**
	 * Constructor
	 *
	 * @param source  The input source.
	 * @param destination The destination directory.
	 */
	public ZipExtractor(InputStream source, File destination) {
		this.destination = destination;
		this.source = source;
	}

	private boolean matchesAny(String name, String[] globs) {
		boolean result = false;
		for (int i = 0; i < globs.length; i++) {
			// Each pattern is a Java regular expression matched against the whole entry name, e.g.
			// ".*\.txt", not a shell glob.
			if (name.matches(globs[i])) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * @param wildcards exclusions
	 */
	public File extractFile(String fileName, String... wildcards) {
		byte[] buffer = new byte[1024];
		ZipInputStream zipInputStream = null;
		try {
			if (!destination.exists()) {
				destination.mkdirs();
				destination.mkdir();
			}
			File result = null;
			ZipEntry zipEntry = null;

			zipInputStream = new ZipInputStream(source);

			zipEntry = zipInputStream.getNextEntry();

			while (zipEntry != null) {
				String entryName = zipEntry.getName();
				File newFile = new File(destination, entryName);

				// entries that would land outside the destination are skipped
				if (!newFile.getCanonicalPath().startsWith(destination.getCanonicalPath() + File.separator)) {
					zipEntry = zipInputStream.getNextEntry();
					continue;
				}

				if (zipEntry.isDirectory()) { 
					// Directory entries are created only when no exclusions are given; file
					// parents are created on demand below.
					if (wildcards.length == 0) newFile.mkdirs();
				} else { 
					if (wildcards.length == 0 || !matchesAny(entryName, wildcards)) {  
						// When several entries share the requested base name, the last one written
						// is returned.
						if (newFile.getName().equals(fileName)) result = newFile;
						newFile.getParentFile().mkdirs();
						FileOutputStream os = new FileOutputStream(newFile);
						try {
							int len;
							while ((len = zipInputStream.read(buffer)) > 0) {
								os.write(buffer, 0, len);
							}
						} finally {
							os.close();
						}
					}
				}
				zipEntry = zipInputStream.getNextEntry();
			}

			zipInputStream.closeEntry();
			zipInputStream.close();

			return result;
		} catch (IOException e) {
			error = e;
			FileUtil.closeQuietly(zipInputStream);
			return null;
		}
	}
}
