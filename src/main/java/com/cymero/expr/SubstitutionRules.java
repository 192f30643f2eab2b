/*
 * Holds the ordered substitution rules and indexes them by expression class. Rules usable left to
 * right sit in byLeft under their left side's class, and rules usable right to left sit in byRight
 * under their right side's class. collectMatches consults both to list every rewrite of an
 * expression. The lazily built singleton loads from ruleFile, where system rules become permanent;
 * write saves only non-permanent rules, and removeMarked drops pending non-permanent rules from
 * the list and both indexes.
 */
package com.cymero.expr;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.book.core.XmlUtils;
import com.c.a.expr.Equation;
import com.c.a.expr.ExpressionHolder;
import com.c.a.expr.Expr;

public class SubstitutionRules implements RuleSerializer {

    /**
     * Gives the save and display order; index lists are appended to on each insert, so their order
     * follows insertion time, not position here.
     */
    final ArrayList rules = new ArrayList();  // of Substitution

    final Hashtable byLeft = new Hashtable();  // of ArrayList
    final Hashtable byRight = new Hashtable(); // of ArrayList

    public static RuleFile ruleFile;
    protected static SubstitutionRules instance = null;

    protected SubstitutionRules()
    {
    }

    /**
     * ruleFile must be set before the first call for rules to load; after reset() the next call
     * builds and reloads a fresh instance.
     */
    public static SubstitutionRules getInstance()
    {
        if(instance == null)
        {
            instance = new SubstitutionRules();
            if(ruleFile != null)
            	ruleFile.applyRules(instance);
        }

        return instance;
    }

    private ArrayList collectMatches(Expr original, ArrayList results, ExpressionHolder hc)
    {
        ArrayList flist = (ArrayList)byLeft.get(original.getClass());
        if(flist != null)
        {
            ListIterator it = flist.listIterator();
            while(it.hasNext())
            {
                Substitution subs = (Substitution)it.next();
                // Empties the rule's wildcard holders so bindings left from an earlier match do
                // not carry into this one.
                subs.clearSlots();

                if(subs.forward && subs.left.matches(original))
                {
                    // The stored right side is copied so that replaceInPlace with hc works on the
                    // copy, not on the rule itself.
                    Expr right = subs.right.copy();
                    right = right.replaceInPlace(hc);
                    results.add(right);
                }
            }
        }
        
        // A rule allowed both ways whose two sides share the original's class is tried here and
        // above, so it can add two results.
        flist = (ArrayList)byRight.get(original.getClass());
        if(flist == null)
            return results;

        ListIterator it = flist.listIterator();
        while(it.hasNext())
        {
            Substitution subs = (Substitution)it.next();
            subs.clearSlots();

            if(subs.backward && subs.right.matches(original))
            {
                Expr left = subs.left.copy();
                left = left.replaceInPlace(hc);
                results.add(left);
            }
        }

        return results;
    }

    private void addTo(Hashtable t, Class c, Substitution subs)
    {
        ArrayList flist = (ArrayList)t.get(c);

        if(flist == null)
        {
            flist = new ArrayList();
            t.put(c, flist);
        }

        flist.add(subs);
    }

    public static void reset()
    {
        instance = null;
    }

    public int parse(Document doc,boolean append,boolean system)
    {
    	try {
    	// Substitutions built during this call take their permanent flag from system; finally
    	// restores false even on failure.
    	Substitution.loading = system;
        Element root = doc.getDocumentElement();
        if(!root.getNodeName().equals("substitutions"))
            throw new Exception("expecting root element <substitutions>");

        if(!root.getAttribute("version").equals("3"))
            throw new Exception("version mismatch");

        Iterable ruleEls = XmlUtils.childrenNamed(root,"rule");
        Iterator it = ruleEls.iterator();
        int count = 0;
        int pos = 0;
        while(it.hasNext())
        {
            Element el = (Element)it.next();
            String ruleLine = el.getTextContent().trim();
            try
            {
                Expr expr = MathParser.getInstance().parseExpression(ruleLine);
                // Lines that do not parse to an equation with an equals operator are skipped
                // silently and not counted.
                if(expr instanceof Equation && ((Equation)expr).hasEqualsOperator()) {
                	Substitution sub = Substitution.fromEquation((Equation)expr);
                	// Appending adds to the end; otherwise pos++ inserts the document's rules at
                	// the front in document order, e.g. rules A,B land at positions 0,1 ahead of
                	// existing ones.
                	insert(sub,append ? -1 : pos++);
                	count++;
                }
            }
            catch(Exception ex)
            {
                // Rules inserted before the failing line stay in place; the wrapped message names
                // the offending rule.
                throw new Exception("error in substitution rule " + ruleLine + "\n" + ex.getMessage());
            }
        }
        return count;
		}
    	catch(Exception ex) { throw sneakyThrow(ex); }
    	finally { Substitution.loading = false; }
    }

    public String checkAndAdd(Expr ruleExp, Expr original, String origin)
    {
        // Check the pattern expression and add it to the rules
        if(!(ruleExp instanceof Equation) || !((Equation)ruleExp).hasEqualsOperator())
            return "selection must be equation";
        else if(!(original instanceof Equation) || !((Equation)original).hasEqualsOperator())
            return "original expression must be equation";
        else
        {
            Equation eq = (Equation)original;
            // The origin "from rule" skips the identity test; otherwise the original's two sides
            // must match each other.
            boolean patternOK = origin.equals("from rule") || eq.left.matches(eq.right);

            if(!patternOK)
                return "original expression must be identity or substitution rule";
            else
            {
                try
                {
                    // New rules go to the front; a compile failure surfaces as an exception whose
                    // message is returned.
                    insert(Substitution.fromEquation((Equation)ruleExp),0);
                }
                catch(Exception ex)
                {
                    return ex.getMessage();
                }
            }
        }
        return null;     // means OK
    }

    public String addFromStrings(String patternStr, String resultStr, String origin)
    {
        MathParser parser = new MathParser();
        try
        {
            Expr pat = parser.parseExpression(patternStr);
            Expr res = parser.parseExpression(resultStr);

            return(checkAndAdd(pat,res,origin));
        }
        catch(Exception ex)
        {
            return ex.getMessage();
        }
    }

    public ArrayList matchAll(ArrayList results,Expr expr) {
    	return collectMatches(expr,results,new ExpressionHolder(null));
    }

    /**
     * Looks up index lists by the rule's current side classes and drops a class key once its list
     * empties.
     */
    void remove(Substitution s)
    {
        rules.remove(s);
        
        ArrayList forwards = (ArrayList)byLeft.get(s.left.getClass());
        if(forwards != null)
        {
            forwards.remove(s);
            if(forwards.isEmpty())
            	byLeft.remove(s.left.getClass());
        }

        ArrayList backwards = (ArrayList)byRight.get(s.right.getClass());
        if(backwards != null)
        {
            backwards.remove(s);
            if(backwards.isEmpty())
            	byRight.remove(s.right.getClass());
        }
    }

    void insert(Substitution sub, int position)
    {
    	if(position == -1)
    		rules.add(sub);
    	else
    		rules.add(position,sub);

        // A rule with neither direction is kept in the list and written out, but it is never
        // indexed, so it never matches.
        if(sub.forward)
        	addTo(byLeft, sub.left.getClass(), sub);
        
        if(sub.backward) 
        	addTo(byRight, sub.right.getClass(), sub);
    }

	public void write(OutputStream out) throws TransformerException
	{
		Document doc = XmlUtils.newDocument2();
        Element rootel = doc.createElement("substitutions");
        rootel.setAttribute("version", "3");
        doc.appendChild(rootel);

        for(int i = 0; i < rules.size(); i++)
        {
            Substitution subs = (Substitution)rules.get(i);
            // Permanent rules are skipped; only rules loaded or added with loading off are saved.
            if(subs.isPermanent())
            	continue;
            Element ruleEl = doc.createElement("rule");
            ruleEl = (Element)(rootel.appendChild(ruleEl));
            ruleEl.setTextContent(subs.toString());
        }

        XmlUtils.writeTo(doc, out);
	}
	
	public void save()
	{
		if(ruleFile != null)
			ruleFile.saveRules(instance);
	}

	public ArrayList getRules() {
		// Returns the live list; changes made through it bypass the class indexes.
		return rules;
	}

	public void removeMarked()
	{
		// Unmarks all pending rules
        for(int i = 0; i < rules.size(); i++)
        {
            Substitution subs = (Substitution)rules.get(i);
            if(subs.isPending())
            {
            	subs.setPending(false);

            	// and removes those that are not permanent
                if(subs.isPermanent())
                	continue;

                // Steps back only when the list shrank, so the element shifted into slot i is
                // checked: with [A,B] and A removed at i=0, the loop resumes at B.
                int oldsize = rules.size();
                remove(subs);
                if(oldsize != rules.size())
                	i--;
            }
        }
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
