package com.book.core;

class BookDecryptor implements Decryptor {
	final Book book;
	
	BookDecryptor(Book book) {
		this.book = book;
	}

	@Override
	public byte[] decrypt(byte[] buffer) {
		// decode the printable form back into raw bytes
		return AppContext.getInstance().loadBytes(new String(buffer));
	}
}
