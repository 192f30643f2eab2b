/*
 * Growable set of non-negative ints stored 32 to a word, with bit b at words[b/32], position b%32.
 * The cardinality is cached in bitCount and recounted only when countStale marks it out of date.
 * Every mutator sets that flag. An internal cursor walks set bits in ascending order:
 * resetIterator must come first, then advance, with currentIndex read after each true result. or
 * uses the other set's cursor when word lengths differ.
 */
package com.c.a.expr;

import java.util.Collection;

class IntBitSet 
{
	int[] words = new int[1];
	int bitCapacity = words.length * 32;
	
	/**
	 * Valid only while countStale is false.
	 */
	int bitCount = 0;
	boolean countStale = false;
	
	public int cardinality() 
	{
		if ( countStale ) {
			bitCount = 0;
			for ( int i=0; i<words.length; i++ )
			{
				if ( words[i] != 0 )
				{
					for ( int j=0; j<32; j++ )
					{
						int mask = 1 << j;
						if ( (words[i] & mask) != 0 )
							bitCount++;
					}
					
				}
			}
			countStale = false;
			return bitCount;
		}
		else
			return bitCount;
	}

	/**
	 * Grows to bit/32+1 words. For example, set(70) makes 3 words with capacity 96 and sets
	 * position 6 of word 2.
	 */
	public void set(int bit) {
		if ( bit >= bitCapacity )
		{
			int[] newWords = new int[bit/32 + 1];
			System.arraycopy(words,0,newWords,0,words.length);
			
			bitCapacity = newWords.length * 32;
			words = newWords;
		}
		
		int wordNumber = bit / 32;
		int offset = bit % 32;
		words[wordNumber] |= (1 << offset);
		countStale = true;
	}

	public IntBitSet() {}

	public IntBitSet(IntBitSet source) {
		words = new int[source.words.length];
		bitCapacity = source.bitCapacity;
		System.arraycopy(source.words,0,words,0,words.length);
		// bitCount is not copied, so the next cardinality call recounts.
		countStale = true;
	}

	public IntBitSet(Collection source)
	{
		addAll( source );
	}

	public IntBitSet(int... ints) {
		for (int i : ints)
			set(i);
	}

	/**
	 * Equal lengths are OR-ed word by word. Otherwise each bit of other is set one at a time,
	 * which resets other's cursor.
	 */
	public void or(IntBitSet other) 
	{
		countStale = true;
		if ( other.words.length == words.length ) 
		{
			for ( int i=0; i<words.length; i++ )
				words[i] = words[i] | other.words[i];
		}
		else 
		{
			other.resetIterator();
			while ( other.advance() )
			{
				set(other.currentIndex());
			}
		}
	}

	/**
	 * Every element must be an Integer, or the cast throws.
	 */
	public void addAll(Collection all) 
	{
		for ( Object object : all ) {
			Integer i = (Integer)object;
			set(i);
		}
	}

	public String toString() 
	{
		StringBuilder string = new StringBuilder();
		string.append("{");
		String delimiter = "";
		
		// iterate over the words
		for ( int wordIndex=0; wordIndex<words.length; wordIndex++ ) 
		{
			int word = words[wordIndex];
			
			// check each of the 32 bits
			for ( int bitIndex=0; bitIndex<32 && word != 0; bitIndex++ )
			{
				int mask = (1 << bitIndex);
				if ( (mask & word)  != 0 ) 
				{
					string.append(delimiter);
					delimiter = ",";
					
					string.append(""+(wordIndex*32+bitIndex));
					
					// Clearing the found bit lets the loop stop as soon as the rest of the word is
					// zero.
					word &= ~(mask);
				}
			}
			
		}
		
		string.append("}");
		return string.toString();
	}

	/**
	 * Starting at -1 makes the first advance examine bit 0.
	 */
	void resetIterator() 
	{
		iterWord = 0;
		iterBit = -1;
	}
	
	int iterWord;
	int iterBit;
	
	/**
	 * Words beyond the length of bits are left unchanged.
	 */
	public void andNot(IntBitSet bits) 
	{
		countStale = true;
		for ( int i=0; i<words.length; i++ ) 
		{
			if ( i == bits.words.length )
				break;
			words[i] = words[i] & (~bits.words[i]);
		}
	}

	public boolean get(int bit) {
		int wordNumber = bit / 32;
		int bitNumber = bit % 32;
		// A bit beyond the stored words reads as false instead of raising an index error.
		return (wordNumber < words.length) && (words[wordNumber] & (1 << bitNumber)) != 0;
	}

	/**
	 * Steps past clear bits to the next set bit, crossing word boundaries. Returns false once past
	 * the last word.
	 */
	boolean advance()
	{
		if ( iterWord >= words.length ) return false;
		do 
		{
			iterBit++;
			if ( iterBit >= 32 ) 
			{
				iterWord++;
				iterBit = 0;
				if ( iterWord >= words.length ) 
					return false;
			}
		} 
		while ((words[iterWord] & (1 << iterBit)) == 0);
		return true;
	}

	/**
	 * Returns true when every bit set in other is also set here. Any set bit of other beyond this
	 * set's words gives false.
	 */
	public boolean isSubsetOf(IntBitSet other) 
	{
		if ( words.length < other.words.length )
		{
			for ( int i=words.length; i<other.words.length; i++ ) {
				if ( other.words[i] != 0 )
					return false;
			}
		}
		for ( int i=0; i<words.length; i++) 
		{
			if ( i == other.words.length ) break;
			if ( other.words[i] != ( words[i] & other.words[i] )) 
				return false;
		}
		return true;
	}

	int currentIndex() {
		return iterWord*32+iterBit;
	}
	
	/**
	 * Same test as isSubsetOf: whether this set contains all of other's bits.
	 */
	public boolean includesAll(IntBitSet other) 
	{
		return this.isSubsetOf(other);
	}

}
