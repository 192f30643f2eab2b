/*
 * List of TermSet rows indexed by exponent. rowAt creates any missing rows up to the requested
 * index and counts every call in accessCount. toString reads rows through rowAt, so printing also
 * raises the count.
 */
package com.c.a.expr;

import java.util.ArrayList;

class SlotTable {

	ArrayList rows = new ArrayList();
	int accessCount = 0;

	public int size() {
		return rows.size();
	}

	public TermSet rowAt(Integer exponent) {
		accessCount++;
		while ( exponent >= rows.size())
			rows.add( new TermSet());
	
		return (TermSet)rows.get(exponent);
	}

	public void clear() {
		rows.clear();
	}

	public String toString() {
		StringBuilder result = new StringBuilder();
		for ( int i=0; i<rows.size(); i++ ) 
		{
			result.append(" ");
			result.append(""+i);
			result.append(":");
			result.append( rowAt(i) );
		}
		return result.toString();
	}

}
