/*
 * Stores function definitions under a key taken from their left side, and finds them by name or
 * with a filter. putEntry derives the key, overwrites any earlier entry with the same key, and
 * records that key in keysToKeep when it was already present.
 */
package com.cymero.expr;

import com.c.a.expr.CompositeFunction;
import com.c.a.expr.DottedExpr;
import com.c.a.expr.ExprFilter;
import com.c.a.expr.FunctionDefinition;
import com.c.a.expr.Variable;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ModelRegistry {
	Hashtable entries = new Hashtable();
	/**
	 * Keys that were put more than once. The set is created on the first repeat, so null means no
	 * repeats so far.
	 */
	HashSet keysToKeep;
	
	public FunctionDefinition getEntry(String name) {
		return entries.containsKey(name) ? (FunctionDefinition) entries.get(name) : null;
	}

	/**
	 * Returns the first definition the filter accepts, in Hashtable iteration order (not insertion
	 * order), or null when none is accepted.
	 */
	public FunctionDefinition findMatching(ExprFilter visitor) {
		for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
			if (visitor.accepts((FunctionDefinition) entry.getValue())) {
				return (FunctionDefinition) entry.getValue();
			}
		}
		return null;
	}

	// Records a key that has been registered more than once.
	protected void markKey(String key) {
		if (keysToKeep == null) {
			keysToKeep = new HashSet();
		}
		keysToKeep.add(key);
	}

	/**
	 * Variable and composite-function left sides are looked up by the same keys putEntry stores;
	 * any other left side is looked up by its text.
	 */
	public boolean containsEntry(FunctionDefinition entry) {
    if (entry.left instanceof Variable) {
      return entries.containsKey(entry.left.toString());
    } else if (entry.left instanceof CompositeFunction) {
      return entries.containsKey(((CompositeFunction) entry.left).functionLabel());
    }
	  return entries.containsKey(entry.left.toString());
	}
	
	public void putEntry(FunctionDefinition entry) {
	  String key = null;
    if (entry.left instanceof DottedExpr) {
      key = ((DottedExpr) entry.left).getText();
    } else if (entry.left instanceof Variable) {
      key = entry.left.toString();
    } else if (entry.left instanceof CompositeFunction) {
      key = ((CompositeFunction) entry.left).functionLabel();
    }
		// A repeated key is recorded before the new definition replaces the old one.
		if (entries.containsKey(key)) {
			markKey(key);
		}
		entries.put(key, entry);
	}
	
	@Override
	public String toString() {
		// Lists each stored definition's text on its own line, in the table's iteration order.
		String result = "";
		Iterator enumeration = entries.keySet().iterator();
		while (enumeration.hasNext()) {
			String key = (String) enumeration.next();
			result += entries.get(key) + "\n";
		}
		return result;
	}
}
