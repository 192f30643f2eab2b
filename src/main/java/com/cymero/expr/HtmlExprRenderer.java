/*
 * Backs the callbacks of a rendered html page. It turns expression text into png images with click
 * handlers and rewrites anchors so clicks go through anchorClick. It also records a page's UP,
 * LEFT and RIGHT links and collects expressions into named groups for later display. The
 * exprGroups table and the navurl array hold this state, and clear() resets both. Every visible
 * effect goes through the ExprView.
 */
package com.cymero.expr;

import com.c.a.expr.Expr;
import com.c.a.expr.ExpressionHolder;
import com.c.a.expr.Rewrites;
import com.book.core.AppContext;
import com.book.core.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Implements all of the functions that are callable from the html file
 * used by the html view
 *
 */
public class HtmlExprRenderer
{
  protected ExprView view;
  protected File imageDir;
  protected PageExporter imageWriter;
  protected ExpressionHolder environment= new ExpressionHolder(null);
  protected MathParser expressionParser= new MathParser();
  protected DocumentBuilderFactory documentFactory= DocumentBuilderFactory.newInstance();
  /**
   * Slots 0, 1 and 2 hold the hrefs found under the elements with ids UP, LEFT and RIGHT; a slot
   * is null when that link is absent.
   */
  public String[] navurl= new String[3];
  protected Hashtable exprGroups= new Hashtable();


  // ========== helpers for looking up navigation links ================
  protected String findAnchorHref(Document doc, String id)
  {
    // Returns the href of the first direct child anchor of the element with the given id, or null
    // if either is missing.
    Element elt= XmlUtils.findElementById(doc, "id", id);
    if (elt != null){
      elt= findChildElement(elt, "a");
      if (elt != null){
        return elt.getAttribute("href");
      }
    }
    return null;
  }
  /**
   * Encodes text as the content of a single-quoted javascript string
   * inside a double-quoted html attribute
   */
  private static String encodeScriptArgument(String text)
  {
    // Escapes for two layers at once: backslash escapes protect the javascript string and entities
    // protect the html attribute. For example, it's becomes it\&#39;s, which the html parser turns
    // into it\'s inside the script.
    StringBuilder buf= new StringBuilder(text.length());
    for (int idx=0; idx<text.length(); idx++) {
      char c= text.charAt(idx);
      switch (c) {
        case '\\': buf.append("\\\\"); break;
        case '\'': buf.append("\\&#39;"); break;
        case '"': buf.append("\\&quot;"); break;
        case '\n': buf.append("\\n"); break;
        case '\r': buf.append("\\r"); break;
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }
  /**
   * Searches direct children only, not deeper descendants.
   */
  protected Element findChildElement(Element parent, String name)
  {
    for (Node node= parent.getFirstChild(); node != null; node= node.getNextSibling()) {
      if (node instanceof Element && node.getNodeName().equals(name)) {
        return (Element)node;
      }
    }
    return null;
  }
  // ============== javascript functions called back in the javascript subsystem ========================
  public void anchorClick(String url)                        
  {
    view.navigate(url);
  }
  public void clear()
  {
    exprGroups.clear();
    navurl[2]= navurl[1]= navurl[0]= null;            
  }
  public String createAnchor(String anchor)
  { 
    // Inserts an onClick handler just before href, and the offset 6 skips the text href=". For <a
    // href="p.html"> the result is <a onClick='javascript:anchorClick("p.html");return false;'
    // href="p.html">. Text without a closed href comes back unchanged.
    int b= anchor.indexOf("href=\"");
    if (b != -1){ 
      int e= anchor.indexOf('"', b+6);
      if (e != -1){
        String onClick= String.format("onClick='javascript:anchorClick(\"%s\");return false;' ",
           anchor.substring(b+6,e));
        anchor= String.format("%s%s%s", anchor.substring(0, b), onClick, anchor.substring(b));
      }
    }
    return anchor;
  }
  public String createImage(String expr)
  { String html;
    // Text already starting with "<img " is passed through. Other text is parsed, rendered to
    // exprN.png in imageDir, and wrapped in an img tag whose click calls exprClick with the
    // original text.
    if (!expr.startsWith("<img ")){
      try{
        Expr node= expressionParser.parseExpression(expr);
        Expr inner= Rewrites.extractInner(node);
        // The whole expression is substituted against environment and expanded before rendering,
        // while inner is taken from the unexpanded parse.
        Expr root= node.replaceInPlace(environment).expandAll();
        File out= new File(imageDir, "expr"+view.nextId()+".png");
        imageWriter.setMode(view.getDpi());
        imageWriter.export(root, inner, out);
        html = out.getAbsolutePath();
        if (!html.startsWith("/"))
          html= "file:///"+html;
        // Shifting the image down by its part below the baseline plus one pixel aligns it with the
        // text; with bounds.below 4 the style is vertical-align: -5px.
        html=
          "<img "
        + " onClick=\"javascript:exprClick('"+encodeScriptArgument(expr)+"');\"" // onClick code

        + " style=\"vertical-align: "+(-(root.bounds.below + 1))+"px;\"" // vertical position
        + " src=\""+html+"\"/>"; // image source
      }catch(Exception ex) {
        // On failure the exception message itself becomes the returned html, so the page shows the
        // error text in place of the image.
        html= ex.getMessage();
      }
    }else
      html= expr;
    return html;
  }
  public void createNav(String page)                        
  {
    // A page that fails to parse leaves navurl as it was.
    try {
      DocumentBuilder docBuilder= documentFactory.newDocumentBuilder();
      // never load external entities or DTDs
      docBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
      // Without this replacement, a page using &nbsp; would fail to parse as XML.
      page= page.replaceAll("&nbsp;", " "); // &nbsp; is not a predefined XML entity
      Document doc= docBuilder.parse(new ByteArrayInputStream(page.getBytes("UTF-8")));
      navurl[0]= findAnchorHref(doc, "UP");
      navurl[1]= findAnchorHref(doc, "LEFT");
      navurl[2]= findAnchorHref(doc, "RIGHT");                
    } catch (Exception ex) {
      // error processing navigation URL references
    }                
  }
  public void displayExpr(String text)
  {
    view.showHtml(text);
  }
  /**
   * An unknown key does nothing. For a group holding a and b, the text shown is json['a','b'].
   */
  public void displayGroup(String key)
  {
    ArrayList grp= (ArrayList)exprGroups.get(key);
    if (grp != null) {
      StringBuilder expr= new StringBuilder();                        
      String sep= "json[";
      for (Iterator iter= grp.iterator(); iter.hasNext();) {
        String text= (String)iter.next();
        expr.append(sep);
        expr.append("'"+text);
        expr.append("'");
        sep= ",";
      }
      expr.append("]");
      view.showHtml(expr.toString());
    }
  }
  public void done()
  {
    view.finish2();
  }
  public File getImageDir()
  {                        
    return imageDir;
  }
  public void log(String txt)
  {
  }
  public String registerExpr(String exprGroup, String expr) 
  {
    // Creates the group's list on first use and returns the expression unchanged.
    ArrayList grp= (ArrayList)exprGroups.get(exprGroup);
    if (grp == null){
      grp= new ArrayList();
      exprGroups.put(exprGroup, grp);
    }
    grp.add(expr);
    return expr;
  }
  public String registerExprGroup(String group) 
  {
    return "javascript:exprgroupClick('"+group+"')";        
  }
  public void setImageDir(File dir){
    imageDir= dir;
  }
  public void setVerticalPosition(String scrollPos, String absolute)                        
  { 
    // Scales the scroll position by the current zoom before zoom is set to 0, then defers the
    // scroll to a posted ScrollTask; for scrollPos 200 at zoom 1.5, the task scrolls to 300.
    int pos= (int)(Integer.parseInt(scrollPos)*view.getZoom());
    view.setZoom(0);
    AppContext.getInstance().postTask(new ScrollTask(this, pos));
  }
}
