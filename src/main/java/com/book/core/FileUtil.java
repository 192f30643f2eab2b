/*
 * Static file helpers for the book code: path cleanup, copying a file or stream into a file,
 * recursive and pattern-based deletion, AES decryption and extension stripping. The copy helpers
 * rethrow the original exceptions unchecked.
 */
package com.book.core;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class FileUtil {


	/**
	 * Return a simplified path without ".."s
	 * @param fullpath
	 * @return
	 */
	public static String normalizePath(String fullpath) {

		// split takes a regex, so on Windows the separator becomes an escaped backslash.
		String root = File.separator.equals("\\") ? "\\\\" : File.separator;
		String[] parts = fullpath.split(root);
		ArrayList<String> remaining = new ArrayList<String>();
		for (int i = 0; i < parts.length; i++ ) remaining.add(parts[i]);

		// remove any ".."s

		for (int i = 0; i < remaining.size(); i++ )  {
			if (remaining.get(i).equals("..") && i > 0) {
				remaining.remove(i); 
				remaining.remove(i - 1); 
				i -= 2;
			}
		}

		// join it back together 

		StringBuilder path = new StringBuilder();
		// An empty first part means the path began with a separator, which the join restores,
		// giving "/a/c".
		if (remaining.get(0).isEmpty() == false) path.append(remaining.get(0));
		for (int i = 1; i < remaining.size(); i++) {
			path.append(File.separator);
			path.append(remaining.get(i));
		}

		return path.toString();
	}

	public static void copyFile(File sourceFile, File destFile) {

		try {
			destFile.getParentFile().mkdirs();
			InputStream stream = null;
			try {
				stream = new FileInputStream(sourceFile);
			}
			catch (FileNotFoundException e) {
				throw e;
			}
			copyStream(stream, destFile);		
		}
		catch (Throwable e) {
			throw rethrow(e);
		}
	}


	/**
	 * The regex must match a whole file name; every match, file or directory, is deleted.
	 */
	public static void deleteMatching(File dir, String regex) {

		Pattern pattern = Pattern.compile(regex);
		File[] zipFiles = dir.listFiles(new PatternFilter(pattern));
		for (File f : zipFiles) deleteRecursively(f);
	}

	/**
	 * Copies in 2048-byte chunks until read returns no bytes, and closes the input stream even
	 * when the destination can't be opened.
	 */
	public static void copyStream(InputStream stream, File destFile) {

		try {
			byte buffer[] = new byte[2048];
			int len;

			OutputStream outStream = null;
			try {
				outStream = new FileOutputStream(destFile);
			}
			catch (FileNotFoundException e) {
				stream.close();
				throw e;
			}

			try {
				while ((len = stream.read(buffer, 0, buffer.length)) > 0) {
					outStream.write(buffer, 0, len);
				}
			}
			catch (IOException e) {
				throw e;
			}
			finally {
				stream.close();
				outStream.close();
			}
		}
		catch (Throwable e) {
			throw rethrow(e);
		}

	}

	public static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Returns true when the item is absent or is a directory; a directory's children are deleted
	 * first, since only an empty directory can be deleted.
	 */
	public static boolean deleteRecursively(File item) {
		if (item.exists()) {
			if (item.isDirectory()) {
				for (File child : item.listFiles()) {
					if (child.isDirectory()) deleteRecursively(child);
					child.delete();
				}
				item.delete();
				return true;
			}
			return item.delete();
		}
		return true;
	}


	/**
	 * The key string's bytes form the AES key, so they must be 16, 24 or 32 bytes long.
	 */
	public static byte[] decryptAes(byte[] buffer, String key, Decryptor decryptor)
			throws InvalidKeyException, NoSuchAlgorithmException, 
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);

		// the decryptor turns the stored form into the raw cipher text
		return cipher.doFinal(decryptor.decrypt(buffer));
	}

	/**
	 * Strips only the last extension: "a.tar.gz" gives "a.tar"; a name without a dot is returned
	 * whole.
	 */
	public static String baseName(File file) {
		String nm = file.getName();
		int dot = nm.lastIndexOf('.');
		if (dot < 0) return nm; else return nm.substring(0, dot);
	}

	// rethrows any throwable unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
