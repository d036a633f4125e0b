/*
 * Keeps metadata for a text-file result in a properties file at TMP/txt.<resultID>.meta. The field
 * and sort lists are stored as space-separated strings under Fields and Sorts, and each filter as
 * a property whose key has the prefix qf_. load fills the field, sort and filter members from the
 * file, the setters change them only in memory, and save writes them back. m_debug collects trace
 * text from load and str2array and is never cleared.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import mellevex.imsession.IMEnvBase;
import mellevex.util.IMProperties;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

class TextFileMeta {
    String m_fileName = null;
    IMProperties m_metaData;
    Properties m_filters;
    String[] m_fields;
    String[] m_sorts;

    String m_debug;

    TextFileMeta(String resultID) {
        // With a null result id there is no file name, so load reads nothing and cleanup deletes
        // nothing.
        if (resultID != null) {
            m_fileName = IMEnvBase.getEnv("TMP") + "/txt." + resultID + ".meta";
        }
        m_metaData = new IMProperties();
        m_debug = "";
    }

    String getDebug() { return m_debug; }

    /**
     * Splits on spaces and skips runs of them, so LUSR followed by two spaces and MESG gives two
     * elements. A null input makes the tokenizer throw; the exception is noted in m_debug and null
     * is returned, so a missing key yields a null array.
     */
    String[] str2array(String inValue) {
        try {
        String outArray[];
        Vector<String> builder = new Vector<String>();

        StringTokenizer st = new StringTokenizer(inValue, " ");
        while (st.hasMoreTokens()) {
            builder.add(st.nextToken());
        }
        outArray = (String[]) builder.toArray(new String[builder.size()]);
        return outArray;
        } catch (Throwable t) {
            m_debug += "EXCEPTION in str2array("+inValue+") "+t.toString()+"\n";
        }
        return null;
    }

    /**
     * Joins with single spaces: {LUSR, MESG} first becomes " LUSR MESG", and cutting the leading
     * space gives "LUSR MESG". An empty array gives an empty string and null gives null. An
     * element containing a space comes back as several elements after str2array.
     */
    String array2str(String[] inArray) {
        String outStr;

        if (inArray == null) return null;
        outStr = "";
        for (int i=0; i<inArray.length; i++) {
            outStr += " " + inArray[i];
        }
        if (!"".equals(outStr)) {
            outStr = outStr.substring(1);
        }
        return outStr;
    }

    void load() {
        m_debug += "FileTextMeta::load() fileName: "+m_fileName+"\n";

        if (m_fileName != null) {
            m_metaData.recRead(m_fileName);
        }
        m_debug += "FileTextMeta::load() "+m_metaData.toString()+"\n";

        m_fields = str2array(m_metaData.getProperty("Fields"));
        m_sorts = str2array(m_metaData.getProperty("Sorts"));

        // extract all filters from property list
        m_filters = new Properties();
        for (Enumeration<?> e = m_metaData.propertyNames(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            // Strips the prefix, so qf_MESG is stored in m_filters under MESG.
            if (key.startsWith("qf_")) {
                String newKey = key.substring(3);
                m_filters.setProperty(newKey, m_metaData.getProperty(key));
            }
        }
    }

    void save() {
        String arrayStr;

        arrayStr = array2str(m_fields);
        // A null array leaves any stored value unchanged.
        if (arrayStr != null) {
            m_metaData.setProperty("Fields", arrayStr);
        }
        arrayStr = array2str(m_sorts);
        if (arrayStr != null) {
            m_metaData.setProperty("Sorts", arrayStr);
        }
        // Old qf_ keys are removed first, so filters dropped from m_filters do not survive in the
        // file. A null m_filters keeps the stored filters.
        if (m_filters != null) {
            // remove all filters from property list
            for (Enumeration<?> e = m_metaData.propertyNames(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                if (key.startsWith("qf_")) {
                    m_metaData.remove(key);
                }
            }
            // save modified filters to property list
            for (Enumeration<?> e = m_filters.propertyNames(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                m_metaData.setProperty("qf_"+key, m_filters.getProperty(key));
            }
        }
        m_metaData.recWrite(m_fileName);
    }

    void cleanup() {
        if (m_fileName != null) {
            new File(m_fileName).delete();
        }
    }

    Properties getFilters() { return m_filters; }
    String[] getFields() { return m_fields; }
    String[] getSorts() { return m_sorts; }

    void setFilters(Properties properties) { m_filters = properties; }
    void setFields(String [] array) { m_fields = array; }
    void setSorts(String [] array) { m_sorts = array; }

    String getMetaValue(String tag) {
        return m_metaData.getProperty(tag);
    }

    void setMetaValue(String tag, String value) {
        if (value == null) {
            m_metaData.remove(tag);
        } else {
            m_metaData.setProperty(tag, value);
        }
    }
}
