/*
 * Collects modification entries for table columns in a text buffer and writes them to a file in
 * the DICOM character set. addModEntry asks the table broker's default field manager to format
 * each column and value pair, hasChanges reports whether anything was appended, and writeToFile
 * writes the buffer out.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;

public class ModFile implements Serializable
{
    private static final long serialVersionUID = 1L;
    final StringBuffer m_modContent;
    
    public ModFile()
    {
        m_modContent = new StringBuffer(1024);
    }
    /**
     * The given buffer is kept as the same object, so entries appended here also show up in the
     * caller's buffer.
     */
    public ModFile(StringBuffer modContent)
    {
        m_modContent = modContent;
    }

    public void addModEntry(String colid, String value)
    {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        // Columns the field manager knows as custom fields get the custom entry format; every
        // other column gets the ordinary mod-file entry.
        if (tb.getDefaultFieldManager().getCustomField(colid) != null)
            m_modContent.append(tb.getDefaultFieldManager().createCustomFieldModEntry(colid, value));
        else
            m_modContent.append(tb.getDefaultFieldManager().createModFileEntry(colid, value));
    }

    public boolean hasChanges()
    {
        return m_modContent.length() > 0;
    }

    public void writeToFile(String fileName) throws IOException
    {
        // The file is created or truncated even when the buffer is empty, which leaves an empty
        // file.
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(fileName), DcmCharset.getDcmCharset());
        if (m_modContent.length() > 0)
            writer.write(m_modContent.toString());
        writer.close();
    }
}
