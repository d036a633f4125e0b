/*
 * Base of the configuration tag tree: each field has a name, writes itself indented, and parses
 * itself from a char buffer, returning the index just past its closing tag. The shared helpers
 * skip whitespace and check a closing tag's name against this field's name.
 */
package mellevex.dotcom;

import java.io.IOException;
import java.io.Writer;

abstract class DCField {
    protected String m_name;

    protected DCField(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    abstract void write(Writer w, int level) throws IOException;

    //Parse the field from the buffer
    //Returns the position after the closing tag of the field
    abstract int read(char[] str, int pos) throws DCException;

    /**
     * There is no bounds check here. Reaching the end of the buffer throws
     * ArrayIndexOutOfBoundsException, which the read methods turn into DCException.
     */
    protected int skipWhiteSpaces(char[] str, int pos) throws ArrayIndexOutOfBoundsException {
        while (Character.isWhitespace(str[pos]))
            pos++;
        return pos;
    }

    /**
     * Called with pos just after "</". Whitespace around the name is accepted, so "</ ID >" closes
     * field ID, while any other name throws.
     */
    protected int readEndName(char[] str, int pos) throws DCException {
        pos = skipWhiteSpaces(str, pos);
        int pos2 = pos;
        while (!(Character.isWhitespace(str[pos2]) || (str[pos2] == '>')))
            pos2++;
        String name = new String(str, pos, pos2 - pos);
        if (!name.equals(m_name)) throw new DCException("Field name mismatch: [" + m_name + "] != [" + name + "]");

        pos = skipWhiteSpaces(str, pos2);
        if (str[pos] != '>')
            throw new DCException("Missing '>' for closing field " + m_name);

        return pos+1;
    }

}
