package mellevex.util;

import mellevex.imsession.IMEnv;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

// ATTENTION!!! Mellevex doesn't use the
//  standard format of Properties file.

// Note: IMProperties allows to read symbols 0a, 0d, und
// 09 inside entry values. When writing the file IMProperties
// delimits the values of the entries by separator symbols, '"' if possible.
// Note: if you edit a file with IMProperties and use a
// text editor, you may loose some characters, in particular 0a and 0d.
public class IMProperties extends Properties
    {
    
    static final long serialVersionUID = 0L;
    
    public static final int DEFMODE_IMPB = 0;
    public static final int DEFMODE_JAVA = 1;            
    public static final int DEFMODE_JAVA_QUOTES = 2; 
    private static final int DELIMITER_FIRST = 33;	// exclamination mark
    private static final int DELIMITER_LAST = 64;	// @ mark
    private static final int DELIMITER_NUM = DELIMITER_LAST - DELIMITER_FIRST + 1;

    boolean m_isReadFromFile = false;

    // false - don't use this header
    // true - use our generated-file header line
    boolean useGenericHeader = true;

    Charset inputCharset = null;
    
    private static final String UTF8_HEADER = "# ENCODING=UTF-8";

    protected void debug(String msg)
        {
        IMEnv.debugLog("IMProperties: " + msg);
        }
        
    public IMProperties()
    {
        super();
    }

    public IMProperties (Properties prp)
        {
        super(prp);
        }

    public void setInputCharset(Charset charset)
        {
        inputCharset = charset;
        }

    public void setUseGenericHeader(boolean newValue)
        {
        useGenericHeader = newValue;
        }

    public void recLoad(InputStream inStream)
        {
        recLoad(inStream, 0);
        }
        
    public void recLoad(InputStream inStream, int readMode)
        {
        try
            {
            recLoadEx(inStream, readMode);
            }
        catch (IOException ioEx)
            {
            debug("IOException " + ioEx.getMessage());
            }
        }
        
    public void recLoadEx(InputStream inStream, int readMode) throws IOException
        {
            if (readMode == DEFMODE_JAVA)
                {
                super.load(inStream);
                return;
                }
        
            if (readMode == DEFMODE_JAVA_QUOTES)
                {
                super.load(inStream);
                Enumeration<?> e = propertyNames();
                while (e.hasMoreElements())
                    {
                    String prp = (String)e.nextElement();
                    String val = getProperty(prp);
                    if (val == null || val.length() < 2)
                        continue;
                    if ((val.startsWith("\"") && val.endsWith("\"")) ||
                            val.startsWith("'") && val.endsWith("'"))
                        setProperty(prp, val.substring(1, val.length() - 1));
                    }
                return;
                }
        
            IMLoad(inStream);
        }
        
    public void recReadEx(String inFileName, int readMode) throws IOException 
        {
        m_isReadFromFile = true;
        try (FileInputStream inStream = new FileInputStream(inFileName))
            {
            recLoadEx(inStream, readMode);
            }
        finally
            {
            m_isReadFromFile = false;
            }
        }
    
    public void recReadEx(String inFileName) throws IOException 
        {
        recReadEx(inFileName, DEFMODE_IMPB);
        }

    public void recReadEx(File inFile) throws IOException 
        {
        m_isReadFromFile = true;
        try (FileInputStream inStream = new FileInputStream(inFile))
            {
            recLoadEx(inStream, DEFMODE_IMPB);
            }
        finally
            {
            m_isReadFromFile = false;
            }
        }
    
    public boolean recRead(String inFileName, int readMode)
        {
            if (inFileName == null)
                return false;
            
            m_isReadFromFile = true;
            try
               {
                  FileInputStream inStream = new FileInputStream(inFileName);
                  recLoad(inStream, readMode);
                  inStream.close();
               }
                catch (FileNotFoundException e)    
                    {
                    return false;
                    }
                catch (IOException e)
                {
                    debug("IOException " + e.getMessage());
                    return false;
                }
            m_isReadFromFile = false;
            return true;
        }
    
    public boolean recRead(String inFileName)
        {
        return recRead(inFileName, DEFMODE_IMPB);
        }
    
    private void IMLoad(InputStream inStream) throws IOException 
        {

            {
            char buffer[] = new char[2048];
            int nChars = -1;

            // Status:
            //   0 - waiting key or skipping comments
            //   1 - reading key name
            //   2 - waiting separator
            //   3 - reading value
            //   4 - skipping comments
            int nStatus = 0;
        
            StringBuffer fieldName = new StringBuffer();
            StringBuffer fieldValue = new StringBuffer();
            char separator = '\"';
            
            BufferedInputStream bis = new BufferedInputStream(inStream);

            InputStreamReader inReader = null;

            if (m_isReadFromFile)
                {
                bis.mark(bis.available());
                String firstLine = (new BufferedReader(new InputStreamReader(bis, "UTF-8"))).readLine();
                bis.reset();
                inReader = new InputStreamReader(bis, UTF8_HEADER.equals(firstLine) ? "UTF-8" : "ISO-8859-1");
                }
            else if (inputCharset != null)
                inReader = new InputStreamReader(bis, inputCharset);
            else
                inReader = new InputStreamReader(bis);

            for (; -1 != (nChars = inReader.read(buffer)); )
                {
                for (int i = 0; i < nChars; i++)
                    {
                    char tmp = buffer[i];
        
                    switch(nStatus)
                        {
                        case 0:
                            if (tmp == '#')
                                nStatus = 4;
                            else if (! Character.isWhitespace(tmp))
                                {
                                nStatus = 1;
                                i--;
                                }
                            break;
                    
                        case 1:
                            if ('=' == tmp)
                                 nStatus = 2;
                            else 
                                 fieldName.append(tmp);
                            break;
                    
                        case 2:
                            separator = tmp;
                            nStatus = 3;
                            break;
                    
                        case 3:
                            if (tmp == separator)
                                {
                                setProperty(fieldName.toString(), fieldValue.toString());
                                fieldName.delete(0, fieldName.length());
                                fieldValue.delete(0, fieldValue.length());
                                nStatus = 4;
                                }
                            else 
                                fieldValue.append(tmp);
                            break;
                    
                        case 4:
                            if ('\n' == tmp)
                                nStatus = 0;
                            break;
                        }
                    }
                }
            }
        }

    private static char findSeparator(String value)
        {
        int ds[] = new int[DELIMITER_NUM];
        int i;
        for (i = 0; i < DELIMITER_NUM; ++i)
            ds[i] = 0;

        for (i = 0; i < value.length(); ++i)
            {
            int ch = value.charAt(i);
            if (ch >= DELIMITER_FIRST && ch <= DELIMITER_LAST)
                ds[ch - DELIMITER_FIRST] = 1;
            }
        if (0 == ds[34-DELIMITER_FIRST])
            return '\"';
        if (0 == ds[39-DELIMITER_FIRST])
            return '\'';
        
        for (i = 0; i < DELIMITER_NUM; ++i)
            {
            if (ds[i] != 1)
                break;
            }
        if (i < DELIMITER_NUM)
            return (char)(i + DELIMITER_FIRST);
        return 0;// unfortunately, no char to separate...
        }
        
    private void IMSave(OutputStream outStream, String header) throws IOException
        {        
            OutputStreamWriter ow = new OutputStreamWriter(outStream, "UTF-8");
            ow.write(UTF8_HEADER + "\n");
            if (header != null && !header.isEmpty())
                {
                ow.write(header);
                ow.write('\n');
                ow.flush();
                }
            Enumeration<?> enu = propertyNames();
            while (enu.hasMoreElements())
                {
                String name = (String)enu.nextElement();
                String value = getProperty(name);
                char separator = findSeparator(value);
                ow.write(name);
                ow.write('=');
                ow.write(separator);
                ow.write(value);
                ow.write(separator);
                ow.write('\n');
                ow.flush();
                }
            ow.flush();
        }
    
    public void recSaveEx(OutputStream outStream, String header) throws IOException
        {
        String imHeader = useGenericHeader ? "# THIS IS A GENERATED FILE. DO NOT EDIT !!!\n" : "";
        if (header != null)
            imHeader += header;
        IMSave(outStream, imHeader);
        }
    
    public void recSave(OutputStream outStream, String header)
        {
        try
            {
            recSaveEx(outStream, header);
            }
        catch (IOException ioEx)
            {
            debug("IOException " + ioEx.getMessage());
            }
        }
    
    public void recSave(OutputStream outStream)
        {
        recSave(outStream, null);
        }

    public void recWrite(Path outFile, String header) throws IOException
        {
        if (!Files.exists(outFile.getParent()))
            Files.createDirectories(outFile.getParent());
    
        Path tempFile = outFile.resolveSibling(outFile.getFileName().toString() + ".tmp" + Helper.getCounter());
        try(OutputStream outStream = Files.newOutputStream(tempFile))
            {
            recSaveEx(outStream, header);
            }
        catch(IOException e)
            {
            try 
                {
                Files.deleteIfExists(tempFile);
                }
            catch (IOException e1) 
                {}
            throw e;
            }
        Files.move(tempFile, outFile, StandardCopyOption.ATOMIC_MOVE);
        }
        
    public void recWrite(String outFileName, String header)
        {
        if (!(new File(outFileName)).getParentFile().exists()) 
            (new File(outFileName)).getParentFile().mkdirs();

        File outFile = new File(outFileName);
        File tempFile = new File(outFileName + ".tmp" + Helper.getCounter());

        try (FileOutputStream outStream = new FileOutputStream(tempFile))
            {
            recSave(outStream, header);
            }
        catch (FileNotFoundException e)
            {
            Helper.ERRORLOG("IMProperties:recWrite", Helper.throwable2String(e));
            tempFile.delete();
            return;
            }
        catch (IOException e)
            {
            Helper.ERRORLOG("IMProperties:recWrite", Helper.throwable2String(e));
            tempFile.delete();
            return;
            }
        tempFile.renameTo(outFile);
        tempFile.delete();
        }
        
    public void recWrite(String outFileName)
        {
        recWrite(outFileName, null);
        }
    
    
    public static String[] tokenize(String value)
        {
        return tokenize(value, "\n");
        }
    
    public static String[] tokenize(String value, String delim)
        {
        StringTokenizer st = new StringTokenizer(value, delim); 
        List<String> values = new ArrayList<String>();
        String nextValue;
        for (; st.hasMoreTokens(); )
            {
            nextValue = st.nextToken();
            if (nextValue.endsWith("\r"))
                nextValue = nextValue.substring(0, nextValue.length()-1);
            values.add(nextValue);
            }
        return (String[])values.toArray(new String[0]);
        }
    
    
    public static String assemble(String values[])
        {
        return assemble(values, "\n");
        }
    
    public static String assemble(String[] values, String delim)
        {
        StringBuffer propVal = new StringBuffer();
        int i;
        for (i = 0; i < values.length; i++)
            propVal.append(delim + values[i]);

        String value = propVal.toString();
        if (propVal.length() > 0)
            value = propVal.substring(delim.length());
        return value;
        }
    
    public static String readValueFromFile(String fileName, String propName)
        {
        return readValueFromFile(fileName, propName, DEFMODE_IMPB);
        }

    public static String readValueFromFile(String fileName, String propName, String defValue)
        {
        return readValueFromFile(fileName, propName, DEFMODE_IMPB, defValue);
        }
    
    
    public static String[] readValuesFromFile(String fileName, String propName)
        {
        return readValuesFromFile(fileName, propName, DEFMODE_IMPB);
        }

    public static String readValueFromFile(String fileName, String propName, int readMode)
        {
        return readValueFromFile(fileName, propName, readMode, "");
        }

    public static String readValueFromFile(String fileName, String propName, int readMode, String defValue)
        {
        IMProperties props = new IMProperties();
        props.recRead(fileName, readMode);
        return props.getProperty(propName, defValue);
        }
    
    
    public static String[] readValuesFromFile(String fileName, String propName, int readMode, String[] defValues)
        {
        return tokenize(readValueFromFile(fileName, propName, readMode, assemble(defValues)));
        }
    
    
    public static String[] readValuesFromFile(String fileName, String propName, String[] defValues)
        {
        return tokenize(readValueFromFile(fileName, propName, DEFMODE_IMPB, assemble(defValues)));
        }
    
    
    public static String[] readValuesFromFile(String fileName, String propName, int readMode)
        {
        return tokenize(readValueFromFile(fileName, propName, readMode));
        }
    
    
    // Note: this function changes the content of the file!!!
    public static void setValueInFile(String fileName, String propName, String propValue, boolean useGenericHeader)
        {
        IMProperties props = new IMProperties();
        props.recRead(fileName);
        props.setProperty(propName, propValue);
        props.setUseGenericHeader(useGenericHeader);
        props.recWrite(fileName);
        }

    public static void setValueInFile(String fileName, String propName, String propValue)
        {
        setValueInFile(fileName, propName, propValue, true);
        }

    public static void setValuesInFile(String fileName, String propName, String propValues[])
        {
        IMProperties props = new IMProperties();
        props.recRead(fileName);
        props.setValues(propName, propValues);
        props.recWrite(fileName);
        }
    
    public static void removeValueFromFile(String fileName, String propName)
        {
        IMProperties props = new IMProperties();
        props.recRead(fileName);
        props.remove(propName);
        props.recWrite(fileName);
        }
    
    
    public Set<String> getValueSet(String propName)
        {
        Set<String> res = new HashSet<String>();
        
        String val = getProperty(propName);
        if (val == null)
            return res;
        
        res.addAll(Arrays.asList(tokenize(val)));
        return res;
        }
    
    public String[] getValues(String propName)
        {
        return containsKey(propName) ? tokenize(getProperty(propName)) : null;
        }
    
    
    public void setValues(String propName, String propValues[])
        {
            StringBuffer propVal = new StringBuffer();
            int i;
            for (i = 0; i < propValues.length; i++)
                propVal.append("\n" + propValues[i]);

            String propValue = propVal.toString();
            if (propVal.length() > 0)
                propValue = propVal.substring(1);
    
            setProperty(propName, propValue);
        }


    public String toString()
        {
        String result = super.toString() + ":";
        Enumeration<?> enu = keys();
        while (enu.hasMoreElements())
            {
            String key = (String)enu.nextElement();
            result += "\n  " + key + " -> " + getProperty(key);
            }
        return result;
        }
    
    
    // return properties which starts with the given prefix
    public IMProperties getPropsStartingWith(String prefix)
        {
        IMProperties res = new IMProperties();

        for (Object key : keySet())
            {
            String sKey = (String)key;
            if (!sKey.startsWith(prefix))
                continue;

            String val = getProperty(sKey);
            if (val == null)
                continue;

            res.setProperty(sKey, val);
            }
        return res;
        }


    /*
     * return keys that have property values not same as this values
     * (this rule also applies to keys that present in only one set)
     */
    public List<String> getDiferringKeys(IMProperties other)
        {
        List<String> diff = new ArrayList<String>();
        for (Object k1 : keySet())
            {
            String key = (String)k1;
            if (!getProperty(key).equals(other.getProperty(key)))
                diff.add(key);
            }
        for (Object k2 : other.keySet())
            {
            String key = (String)k2;
            if (getProperty(key) == null)
                diff.add(key);
            }
        return diff;
        }

		
    /*
        reads a properties file in which single backslashes
        are kept literally (they are doubled before parsing),
        what allows to parse paths in windows.
     */
    public boolean readUniversal(String fileName)
        {
    
        String content = Helper.readTextFile(fileName);
        if (content == null)
            return false;

        content = Helper.replace(content, "\\", "\\\\");

        InputStream ins = new ByteArrayInputStream(content.getBytes());
        recLoad(ins, DEFMODE_JAVA_QUOTES);
        try
            {
            ins.close();
            return true;
            }
        catch(IOException e)
            {
            Helper.defaultCatch(e);
            return false;
            }
        }
    }
