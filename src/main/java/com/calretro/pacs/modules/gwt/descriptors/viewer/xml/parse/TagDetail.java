/*
 * Finds the first element in a string: its name and the index range of its start and end tags,
 * either as a <name>...</name> pair or as a self-closing <name/>. All checks run in the
 * constructor, which throws on malformed input, and the getters then report the positions it
 * found. getInner gives the text between the tags, and isOther tells whether anything follows the
 * element.
 */
package com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse;

import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

public class TagDetail 
{
    private String input;
    private String name;
    private int beginFirstCharPosition;
    private int beginLastCharPosition;
    private int endFirstCharPosition;
    private int endLastCharPosition;
    private boolean shortEmptyForm = false;


    /**
     * Text with neither < nor > is accepted and leaves name null. Example " <a>hi</a> ": the start
     * tag spans 1 to 3, the close tag 6 to 9, getInner is "hi", and isOther is false because only
     * a space follows.
     */
    public TagDetail(String input) throws Exception
    {
        this.input = input;
        if (input == null) throw new OwnXMLParseException("Cannot parse null value");
        beginFirstCharPosition = input.indexOf('<');
        beginLastCharPosition = input.indexOf('>');
        if (beginFirstCharPosition < 0 && beginLastCharPosition < 0) 
        {
            name = null;
            return;
        }
        if (beginFirstCharPosition < 0 || beginLastCharPosition < 0) throw new OwnXMLParseException("There is no tag sign (<>)");
        String s = input.substring(0, beginFirstCharPosition).trim();
        if (s.length() > 0) throw new OwnXMLParseException("Tag name is excepted (" + s + ")");
        if (beginLastCharPosition < beginFirstCharPosition) throw new OwnXMLParseException("Syntax error: end sign (>) precedes the begin sing (<)");
        // The name is everything between the first < and the first >, trimmed.
        name = input.substring(beginFirstCharPosition + 1, beginLastCharPosition).trim();
        if (name.length() == 0) throw new OwnXMLParseException("Empty tag name");
        if (name.startsWith("/")) throw new OwnXMLParseException("Unexpected tag close (" + name + ")");
        // Self-closing form: the end positions are set to the start tag's, so isOther looks at the
        // text after this single tag.
        if (name.endsWith("/")) 
        {
            name = name.substring(0, name.length() - 1);
            shortEmptyForm = true;
            endFirstCharPosition = beginFirstCharPosition;
            endLastCharPosition = beginLastCharPosition;
            return;
        }
        String endName = "</" + name + ">";
        // The first matching close tag after the start tag is taken, with no counting of nested
        // elements.
        endFirstCharPosition = input.indexOf(endName, beginLastCharPosition + 1);
        if (endFirstCharPosition < 0) throw new OwnXMLParseException("There is no end of '" + name + "' tag");
        endLastCharPosition = endFirstCharPosition + endName.length() - 1;
    }

    /**
     * True when non-blank text follows the element's end tag.
     */
    public boolean isOther()
    {
        return input.substring(endLastCharPosition + 1).trim().length() > 0;
    }

    public String getInner()
    {
        if (shortEmptyForm) return "";
        return input.substring(getBeginLastCharPosition() + 1, getEndFirstCharPosition());
    }

    public String getName()
    {
        return name;
    }

    public String getInput()
    {
        return input;
    }

    public int getBeginFirstCharPosition()
    {
        return beginFirstCharPosition;
    }

    public int getBeginLastCharPosition()
    {
        return beginLastCharPosition;
    }

    public int getEndFirstCharPosition()
    {
        return endFirstCharPosition;
    }

    public int getEndLastCharPosition()
    {
        return endLastCharPosition;
    }

    public boolean isShortEmptyForm()
    {
        return shortEmptyForm;
    }

}
