/*
 * Composite node of the tag tree used for configuration text: a named element holding an ordered
 * list of child fields, each either another composite or a string leaf. write prints the element
 * and its children, indenting each nesting level by one more space. read parses children from a
 * character buffer, chooses for each child whether it is composite or string, and stops when it
 * meets and checks its own closing tag.
 */
package mellevex.dotcom;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Vector;

public class DCCompositeField extends DCField {
    Vector<DCField> m_subFields;

    public DCCompositeField(String name) {
        super(name);
        m_subFields = new Vector<DCField>();
    }

    /**
     * The given vector is kept as is, not copied, so later changes made through either reference
     * are shared.
     */
    public DCCompositeField(String name, Vector<DCField> subFields) {
        super(name);
        m_subFields = subFields;
    }

    public void addSubField(DCField subField) {
        m_subFields.add(subField);
    }

    /**
     * Returns a new array, so changing the array does not change this field's children.
     */
    public DCField[] getSubFields() {
        return m_subFields.toArray(new DCField[0]);
    }


    protected void write(Writer w, int level) throws IOException {
        char[] spaces = new char[level];
        Arrays.fill(spaces, ' ');

        w.write(spaces);
        w.write("<" + m_name + ">\n");
        for (int i = 0; i < m_subFields.size(); i++) {
            DCField f = (DCField) m_subFields.get(i);
            f.write(w, level + 1);
        }
        w.write(spaces);
        w.write("</" + m_name + ">\n");
    }

    //Parse the sub fields from the buffer up to and including the closing tag
    //Returns the position after the closing tag
    int read(char[] str, int pos) throws DCException  {
        try {
            // On entry, pos points just after this field's opening tag. Each loop pass either
            // returns at the closing tag or consumes one whole child.
            while (true) { // sub fields
                pos = skipWhiteSpaces(str, pos);
                if (str[pos] != '<')
                    throw new DCException("String value in list of SubFields " + m_name);
                if (str[pos + 1] == '/') // end name
                    return readEndName(str, pos + 2);
    
                // skip '<' and white spaces
                pos = skipWhiteSpaces(str, pos + 1);
    
                int pos2 = pos;
                while (!(Character.isWhitespace(str[pos2]) || (str[pos2] == '>')))
                    pos2++;
    
                String name = (new String(str, pos, pos2 - pos)).trim();
                if ("".equals(name)) throw new DCException("Empty field name");
    
                pos = pos2;
                pos2 = skipWhiteSpaces(str, pos + 1);
    
                // A child is composite only when its content starts with an opening tag.
                // "<A><B>x</B></A>" makes A composite, while "<A> x </A>" or "<A></A>" makes A a
                // string field, the latter with an empty value.
                if (str[pos2] == '<' && str[pos2 + 1] != '/') {
                    DCField tf = new DCCompositeField(name);
                    pos = tf.read(str, pos2);
                    addSubField(tf);
                } else {
                    DCField tf = new DCStringField(name);
                    pos = tf.read(str, pos2);
                    addSubField(tf);
                }
    
            }
        } catch (ArrayIndexOutOfBoundsException aioobEx)  {
            throw new DCException("SubField is truncated "+m_name+"["+aioobEx.toString()+"]");
        }
    }
}
