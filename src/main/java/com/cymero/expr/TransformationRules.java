/*
 * Keeps the ordered list of transformation rule sets, applies each to an expression to gather
 * results, and loads and saves them as XML through a RuleFile. The singleton loads lazily from
 * ruleFile. parse turns each rule element into a RuleSet via the math parser, and write stores
 * only those whose substitution is not permanent. removeMarked clears pending flags and drops
 * pending non-permanent rule sets.
 */
package com.cymero.expr;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.book.core.XmlUtils;
import com.c.a.expr.Expr;
import com.c.a.expr.ExpressionHolder;
import com.c.a.expr.FormulaWrapper;
import com.c.a.expr.RuleSet;

public class TransformationRules implements RuleSerializer {

    ArrayList transforms = new ArrayList(); // of RuleSets

    private static TransformationRules instance = null;

    public static RuleFile ruleFile;

    /**
     * ruleFile must be set before the first call for rules to load; reset() makes the next call
     * rebuild and reload.
     */
    public static TransformationRules getInstance() {
    	if(instance == null) {
    		instance = new TransformationRules();
    		if(ruleFile != null)
    			ruleFile.applyRules(instance);
    	}

    	return instance;
    }

    private String addTransform(String line, int pos)
    {
        try
        {
            Expr expr = MathParser.getInstance().parseExpression(line);
            // Only a FormulaWrapper whose first child is a RuleSet is accepted, and that child is
            // stored; a pos of -1 appends.
            if(expr instanceof FormulaWrapper && expr.child(0) instanceof RuleSet)
            {
                if(pos != -1)
                	transforms.add(pos, (RuleSet)expr.child(0));
                else
                	transforms.add((RuleSet)expr.child(0));
            }
            else
            	throw new Exception("not a transformation");
        }
        catch(Exception ex)
        {
            // Errors, including parse failures, come back as the message instead of being thrown;
            // null means success.
            return(ex.getMessage());
        }

        return null;
    }

    private void removeTransform(RuleSet subs)
    {
        transforms.remove(subs);
    }

    public static void reset()
    {
        instance = null;
    }

    public int parse(Document doc, boolean append,boolean system)
    {
		try {
    	// Marks substitutions created while parsing as permanent when system is true; finally
    	// resets the flag even on failure.
    	Substitution.loading = system;
        Element root = doc.getDocumentElement();
        if(!root.getNodeName().equals("transforms"))
            throw new Exception("expecting root element <transforms>");

        if(!root.getAttribute("version").equals("3"))
            throw new Exception("version mismatch");

        Iterable ruleEls = XmlUtils.childrenNamed(root, "rule");
        Iterator it = ruleEls.iterator();
        int pos = 0;
        int count = 0;
        while(it.hasNext())
        {
            Element el = (Element)it.next();
            String ln = el.getTextContent().trim();
            // Every rule element counts, since any element that fails to parse aborts the whole
            // call.
            count++;

            // Text lacking the marker character or the $t prefix gets the marker, so stored rules
            // may omit it.
            if(!ln.startsWith("\u0288") && !ln.startsWith("$t"))     // prepend the transformation marker
                ln = "\u0288" + ln;

            // When not appending, rules are inserted at pos++, so they keep document order ahead
            // of existing ones.
            String error = addTransform(ln, append ? -1 : pos++);
            if(error != null)
                throw new Exception("error in transformation rule " + ln + "\n" + error);
        }
        return count;
		}
    	catch(Exception ex) { throw sneakyThrow(ex); }
    	finally { Substitution.loading = false; }
    }

    public String addParsed(RuleSet rs)
    {
        // Re-parses rs's text and inserts the result at the front of the list.
        addTransform(rs.toString(), 0);
        return null;
    }

    public  ArrayList applyAll(Expr original, ArrayList results)
    {
        ExpressionHolder hc = new ExpressionHolder(null);
        return applyTo(original, results, hc);
    }

    public ArrayList applyTo(Expr original,ArrayList results,ExpressionHolder hc)
    {
        // Apply the transformations to the expression and search for results
        ListIterator it = transforms.listIterator();
        while(it.hasNext())
        {
            RuleSet rs = (RuleSet)it.next();
            // Each rule set is tried on the original in list order, and each non-null result is
            // appended, so results follow rule order.
            applyOne(original,results,hc,rs);
        }
        return results;
    }

    public void applyOne(Expr original, ArrayList results, ExpressionHolder hc, RuleSet subs)
    {
        Expr result = subs.applyTo(original);
        if(result != null)
        {
            results.add(result);
        }
    }

    public void write(OutputStream out) throws TransformerException
    {
        org.w3c.dom.Document doc = XmlUtils.newDocument2();
        org.w3c.dom.Element rootel = doc.createElement("transforms");
        doc.appendChild(rootel);
        rootel.setAttribute("version", "3");

        for(int i = 0; i < transforms.size(); i++)
        {
            RuleSet rs = (RuleSet)transforms.get(i);
            // Permanent rule sets are skipped, so only non-permanent ones reach the saved file.
            if(rs.substitution.isPermanent() == true)
                continue;
            org.w3c.dom.Element ruleEl = doc.createElement("rule");
            ruleEl = (org.w3c.dom.Element)(rootel.appendChild(ruleEl));
            ruleEl.setTextContent(rs.toString());
        }

        XmlUtils.writeTo(doc, out);
    }
    
	public void save()
	{
		if(ruleFile != null)
			ruleFile.saveRules(instance);
	}

	public ArrayList getTransforms() {
		return transforms;
	}

	public void removeMarked()
	{
		// Unmarks all pending transformations
        for(int i = 0; i < transforms.size(); i++)
        {
            RuleSet subs = (RuleSet)transforms.get(i);
            if(subs.substitution.isPending())
            {
            	subs.substitution.setPending(false);

            	// and removes those that are not permanent
                if(subs.substitution.isPermanent())
                	continue;

                // Steps the index back only when the list shrank, so the element that moved into
                // slot i is checked next.
                int oldsize = transforms.size();
                removeTransform(subs);
                if(oldsize != transforms.size())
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
