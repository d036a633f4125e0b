/*
 * Cleans user HTML in two stages. preprocess lowercases a fixed set of tags, turns br and hr into
 * their plain forms, and drops font and center tags. GWT's SimpleHtmlSanitizer then keeps only its
 * lowercase whitelist and escapes everything else. strip instead deletes the normalized tags and
 * can escape the rest.
 */
package com.calretro.pacs.modules.gwt.datastructure;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class XhtmlSanitizer {

  private static final Map<String,String> fixMap = new HashMap<String,String>();

  /**
   * Built from fixMap's values, so it holds only normalized tags; the three br keys collapse to a
   * single "<br>" entry.
   */
  private static final Set<String> skipSet;

  static {
    fixMap.put("<H1>","<h1>");
    fixMap.put("<H2>","<h2>");
    fixMap.put("<H3>","<h3>");
    fixMap.put("<H4>","<h4>");
    fixMap.put("<H5>","<h5>");
    fixMap.put("<H6>","<h6>");

    fixMap.put("<B>","<b>");
    fixMap.put("<STRONG>","<strong>");
    fixMap.put("<EM>","<em>");
    fixMap.put("<I>","<i>");

    fixMap.put("<UL>","<ul>");
    fixMap.put("<OL>","<ol>");
    fixMap.put("<LI>","<li>");

    fixMap.put("</H1>","</h1>");
    fixMap.put("</H2>","</h2>");
    fixMap.put("</H3>","</h3>");
    fixMap.put("</H4>","</h4>");
    fixMap.put("</H5>","</h5>");
    fixMap.put("</H6>","</h6>");

    fixMap.put("</B>","</b>");
    fixMap.put("</STRONG>","</strong>");
    fixMap.put("</EM>","</em>");
    fixMap.put("</I>","</i>");

    fixMap.put("</UL>","</ul>");
    fixMap.put("</OL>","</ol>");
    fixMap.put("</LI>","</li>");

    fixMap.put("<br/>","<br>");
    fixMap.put("<BR/>","<br>");
    fixMap.put("<BR>","<br>");

    fixMap.put("<hr/>","<hr>");
    fixMap.put("<HR/>","<hr>");
    fixMap.put("<HR>","<hr>");

    skipSet = new HashSet<String>();
    for (Map.Entry<String,String> entry : fixMap.entrySet()) {
      skipSet.add(entry.getValue());
    }
  }

  private static String preprocess(String text) {
    if (text != null) {
      // HashMap order is unspecified but harmless here, since no replacement value is itself a key
      // that a later pass could rewrite.
      for (Map.Entry<String,String> entry : fixMap.entrySet()) {
        text = text.replace(entry.getKey(), entry.getValue());
      }
      // drop font and center tags entirely, keeping their content
      text = text.replaceAll("\\<(font|FONT|\\/font|\\/FONT).*?\\>","");
      // Unlike the font pattern, this one allows no attributes: "<CENTER>" is removed, but
      // "<center id=a>" survives preprocessing.
      text = text.replaceAll("\\<(center|CENTER|\\/center|\\/CENTER)\\>","");
    }
    return text;
  }

  public static SafeHtml toSanitizedHtml(String text) {
    return SimpleHtmlSanitizer.sanitizeHtml(preprocess(text));
  }

  public static String sanitize(String text) {
    return toSanitizedHtml(text).asString();
  }

  public static String escape(String text) {
    return SafeHtmlUtils.htmlEscape(text);
  }

  public static String strip(String text) {
    return strip(text, true);
  }

  /**
   * Example: "<B>Hi</B> & x" becomes "<b>Hi</b> & x", then "Hi & x", then "Hi &amp; x" when escape
   * is true. Null is returned unchanged.
   */
  public static String strip(String text, boolean escape) {
    if (text != null) {
      text = preprocess(text);
      for (String skip : skipSet) {
        text = text.replace(skip, "");
      }
      if (escape) {
        text = escape(text);
      }
    }
    return text;
  }
}
