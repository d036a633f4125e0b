/*
 * Top of the configuration tag tree, tied to one expected root element name. It loads text from a
 * file or a string, skips any leading "<?...>" or "<!...>" declarations, checks the root tag name,
 * and hands the rest to the inherited composite parser. save writes the tree back starting at
 * indentation level zero, optionally followed by extra text.
 */
package mellevex.dotcom;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class DCRoot extends DCCompositeField {
    public DCRoot(String name) {
        super(name);
    }

    public void save(Writer writer) throws IOException { write(writer, 0); }

    public void save(File file, String info) throws IOException {
        FileWriter fw = new FileWriter(file);
        save(fw);
        // The info text is written after the root's closing tag, outside the tree.
        if (info != null) fw.write(info);
        fw.close();
    }


    /**
     * Each declaration is skipped by moving to the next '<', so "<?xml ...?>\n<Config>" leaves pos
     * on the '<' of "<Config>". A buffer that ends inside a declaration throws.
     */
    private int skipHeader(char[] str) throws DCException {
        int pos = 0;
        try {
            pos = skipWhiteSpaces(str, 0);
            while (str[pos] == '<') {
                int pos2 = skipWhiteSpaces(str, pos + 1);
                if (str[pos2] != '?' && str[pos2] != '!')
                    break;
    
                // Skip header
                while (str[pos2] != '<')
                    pos2++;
                pos = pos2;
            }
            return pos;
        } catch (IndexOutOfBoundsException ex)  {
            throw new DCException("Unexpected end of file", ex);
        }
    }

    private void parse(char[] str) throws DCException {
        if (str.length == 0)
            throw new DCException("Config file does not contain root field");

        int pos = skipHeader(str);
        if (str[pos] != '<')
            throw new DCException("Config file does not contain root field");
        if (str[pos + 1] == '/')
            throw new DCException("Config file contains invalid root field");

        pos = skipWhiteSpaces(str, pos + 1);
        int pos2 = pos;
        while (!(Character.isWhitespace(str[pos2]) || (str[pos2] == '>')))
            pos2++;

        String name = (new String(str, pos, pos2 - pos)).trim();
        if (!m_name.equals(name))
            throw new DCException("Invalid name for root field: " + name + " [" + m_name + "]");

        // Parsing of children starts just after the character that ends the name, normally the '>'
        // of the root tag. The returned position is not checked, so text after the root's closing
        // tag, such as the info that save appends, does not affect loading.
        pos = read(str, pos2 + 1);
    }

    public void parseFrom(String hierarchy) throws DCException {
        parse(hierarchy.toCharArray());
    }

    /**
     * The buffer is sized from the file length and filled by a single read call before parsing.
     */
    void load(File file) throws IOException, DCException {
        int size = (int) file.length();
        char[] str = new char[size];

        FileReader freader = new FileReader(file);
        freader.read(str);
        freader.close();

        parse(str);

    }

    void load(String fileName) throws IOException, DCException {
        load(new File(fileName));
    }

}
