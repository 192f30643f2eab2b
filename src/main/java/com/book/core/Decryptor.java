/*
 * Byte transform that FileUtil.decryptAes applies before running the AES cipher.
 */
package com.book.core;

public interface Decryptor {
	public byte[] decrypt(byte[] b);
}
