/*
 * Loads and saves one named rule set as XML. applyRules first parses the copy opened through
 * AppContext under rules/ as appended system rules. It then parses the same-named file in the
 * platform files directory as user rules, which the shown serializers insert ahead of the system
 * ones. saveRules writes the serializer's output to that files-directory copy.
 */
package com.cymero.expr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

import com.book.core.Platform;
import com.book.core.XmlUtils;

public class RuleFile {

	String ruleName;
	
	public RuleFile(String ruleName)
	{
		this.ruleName = ruleName;
	}
	
	public void applyRules(RuleSerializer dest)
    {
        try {
        	InputStream is = com.book.core.AppContext.getInstance().openStream("rules/" + ruleName);
        	Document doc = XmlUtils.parseStream(is);
        	is.close();
        	dest.parse(doc,true,true);
        	
        	// Reached only if the rules/ copy parsed; any exception here or above is logged below
        	// and stops loading.
        	File f = new File(Platform.getInstance().getFilesDir(), ruleName);
        	doc = XmlUtils.parseFile(f);
        	if(doc != null)
        		dest.parse(doc,false,false);
        }
        catch(Exception ex)
        {
        	com.book.core.AppContext.getInstance().
        			log("while loading from " + ruleName + "\n" + ex.getMessage());
        }
    }

    public void saveRules(RuleSerializer src)
    {
        File file = new File(Platform.getInstance().getFilesDir(),ruleName);
        OutputStream os = null;
        try
        {
            os = new FileOutputStream(file);
            src.write(os);
        }
        catch(Exception e)
        {
        	com.book.core.AppContext.getInstance().
        			log("while saving to " + ruleName + "\n" + e.getMessage());
        }
        finally
        {
        	if(os != null) try {os.close();} catch(IOException e) {}
        }
    }
}
