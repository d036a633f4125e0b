/*
 * Supplies the tag or attribute name used by the XML helpers.
 */
package com.calretro.pacs.toolbox;

public interface XmlField {
    String getTagName();
}
