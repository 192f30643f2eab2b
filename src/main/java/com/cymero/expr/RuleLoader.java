/*
 * Loads rule sets from XML files and checks rule preferences by version. loadRuleFile chooses
 * TransformationRules or SubstitutionRules from the root element name, lets that singleton parse
 * the document and then saves it. Any failure, checked or unchecked, reaches the caller unchanged
 * through rethrow. loadIfCurrent either logs a read error or hands version-3 rules to a callback,
 * and isExpired compares the current time with the application's release date.
 */
package com.cymero.expr;

import java.io.File;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleLoader
{
    // Singleton

    // Fields

    private static RuleLoader instance = new RuleLoader();

    // Constructors

    public RuleLoader()
    {
    }

    // Methods

    public static RuleLoader getInstance()
    {
        return instance;
    }

    private void reportError( Throwable e )
    {
        com.book.core.AppContext.getInstance().logException( e );
    }

    /*
     * loadRuleFile - load a new set of rules
     */

    public int loadRuleFile( File ruleDoc )
    {
        try
        {
            Document doc = com.book.core.XmlUtils.parseFile( ruleDoc );
            Element root = doc.getDocumentElement();
            int numRules = 0;
            // The root element name alone selects the rule set; any other name raises an
            // exception, which rethrow passes out to the caller.
            if( root.getNodeName().equals( "transforms" ) )
            {
                numRules = TransformationRules.getInstance().parse( doc,
                        false, false );
                TransformationRules.getInstance().save();
            }
            else if( root.getNodeName().equals( "substitutions" ) )
            {
                numRules = SubstitutionRules.getInstance().parse( doc, false,
                        false );
                SubstitutionRules.getInstance().save();
            }
            else
            {
                throw new Exception( "unknown document type" );
            }
            // The count returned is whatever the chosen rule set's parse reported.
            return numRules;
        }
        catch( Throwable e )
        {
            // rethrow never returns normally; writing throw here only lets flow analysis see that
            // the method ends.
            throw rethrow( e );
        }
    }

    /*
     * loadIfCurrent - pass the rules to the callback if their version is 3
     */

    public boolean loadIfCurrent( com.book.core.XmlPreferences rules,
            RulesCallback callback )
    {
        boolean loaded = false;
        if( rules.getError() != null )
        {
            reportError( rules.getError() );
        }
        else
        {
            // A missing version reads as 0, so such rules are not passed on and the method returns
            // false.
            int minRuleVersion = rules.getInt( "version", 0 );
            if( minRuleVersion == 3 )
            {
                callback.onRules( rules );
                loaded = true;
            }
        }
        return loaded;
    }

    /*
     * isExpired - true if the expiry date has passed
     */

    public boolean isExpired()
    {
        Calendar expiryDate = com.book.core.AppContext.getInstance()
                .getReleaseDate();
        // When there is no release date, nothing ever expires.
        if( expiryDate == null )
        {
            return false;
        }
        // Calendar.after is strict, so the exact release instant does not yet count as expired.
        return Calendar.getInstance().after( expiryDate );
    }

    /*
     * rethrow - rethrow any throwable without declaring it
     */

    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable thrown ) throws T
    {
        // The cast to T is unchecked and erased, and T is inferred as RuntimeException at the
        // call, so checked exceptions escape without being declared.
        throw (T)thrown;
    }
}
