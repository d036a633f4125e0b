package mellevex.sqltables;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

//========================================================================
// Class SqlConfigParser
// part of the SqlUserFieldsAndCopiedTables class
// responsible for the parsing of the config files
//========================================================================

public class SqlConfigParser {

    // fields;
    private String[] m_fieldNames;
    private String m_tableDisplay;
    private StringTokenizer m_lines=null;
    private String m_tableName;
    private Properties m_actProps=new Properties();
    private String m_lastLine;
  
    // Result constatnts
    public static final int OK=0;
    public static final int CANNOT_OPEN=1;
    public static final int SYNTAX_ERROR=2;
    public static final int END_OF_FILE=3;

//========================================================================
//========================================================================

    public int getNextLine() {
        // If there's no content, it couldn't be opened.
        if (m_lines==null) return CANNOT_OPEN;
        boolean bb=false;
        ArrayList<String> words=new ArrayList<String>();
        String actline="";
        m_actProps.clear();
        m_lastLine="";
        while (m_lines.hasMoreTokens() && !bb) {
            // Go forward!
            actline = m_lines.nextToken();
            m_lastLine=actline;
            actline = actline.trim();

            // Skip the empty and comment lines
            if ("".equals(actline) || actline.startsWith("#")) continue;

            // Go ahead until the end of line...
            bb=true;
            boolean isstring=false;
            String actword="";

            while (!"".equals(actline)) {
                // Move to the next ',' (or the end of the line)
                int delimpos=actline.indexOf(",");
                int quotepos=actline.indexOf("'");
                if (isstring) {
                    // Look for the ending quote...:-(
                    if(quotepos==-1) {
                        SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields","Syntax error - quote doesn't end - in : "+ m_tableDisplay+" , line: "+m_lastLine);
                        return SYNTAX_ERROR;
                    }
                    else {
                        // Put it in the actword, cut the actline
                        actword+= actline.substring(0,quotepos+1);
                        actline=actline.substring(quotepos+1);
                        isstring=false;
                        if ("".equals(actline)) {
                            words.add(actword.trim());
                            actword="";
                        }
                    }
                }
                else {
                    if (quotepos!=-1 && (delimpos==-1 || quotepos<delimpos) ) {
                        // It is a quote, mark the string start, and cut the actline,
                        actword+= actline.substring(0,quotepos+1);
                        actline=actline.substring(quotepos+1);
                        isstring=true;
                        if("".equals(actline)) {
                            SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields","Syntax error - quote doesn't end at the end of line - in : "+ m_tableDisplay+" , line: "+m_lastLine);
                            return SYNTAX_ERROR;
                        }
                    }
                    else {
                        // It is just a delimiter, not need to be used in the actword, just add to the word list.
                        if(delimpos==-1) {
                            actword+=actline;
                            actline="";
                        }
                        else {
                            actword+= actline.substring(0,delimpos);
                            actline=actline.substring(delimpos+1);
                        }
                        words.add(actword.trim());
                        actword="";
                    }
                }
            } // while (actline
        } // while (m_lines
        if (!bb) return END_OF_FILE;  //Never found a starting line
        // If we found the starting line, read out the values
        // Check the length
        if (words.size()!=m_fieldNames.length) {
            SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields","Syntax error - number of fields is "+words.size()+" instead of "+m_fieldNames.length+" - in : "+ m_tableDisplay+" , line: "+m_lastLine);
            return SYNTAX_ERROR;
        }

        for(int ii=0;ii<words.size();ii++) {
            m_actProps.setProperty(m_fieldNames[ii],words.get(ii));
        }

        return OK;
    }

//========================================================================

    public String getValue(String key) {
        if(m_actProps==null) return null;
        return m_actProps.getProperty(key);
    }

//========================================================================

    public String getValueNoQuote(String key) {
        // if there is any problem return just null
        if(m_actProps==null) return null;
        String val=m_actProps.getProperty(key);
        if (val==null) return null;
        if(val.startsWith("'"))
            val=val.substring(1);
        if(val.endsWith("'"))
            val=val.substring(0,val.length()-1);
        return val;
    }

//========================================================================

    public String getLastParsedLine() {
        return m_lastLine;
    }

//========================================================================

    public void checkIfNotExists(String[] fields) {
         // First, creating the query...
        String query="SELECT * FROM "+m_tableName+" WHERE ";
        boolean first=true;
        for(int i=0;i<fields.length;i++) {
            // Ignore the NULL values
            String val=m_actProps.getProperty(fields[i]);
            if (!SqlUserFieldsAndCopiedTables.isNotEmpty(val)) continue;
            if (!first) {
                query+=" OR ";
            }
            else {
                first=false;
            }
            query+=fields[i]+"="+val;
        }
        // Doing the Query.
        Helper.DEBUG("Query generated: "+query);
        try {
            Statement st=IMEnv.getDB().createStatement();
            ResultSet rs=st.executeQuery(query);
            // We've found something, it should be checked if all of the values match
            if (rs.next()) {
                String mess="Duplication found in : "+ m_tableDisplay+". Duplicated values: ";
                boolean firstR=true;
                for(int x=0;x<fields.length;x++) {
                    // These ones which are null are ignored, so matching too
                    String value=getValueNoQuote(fields[x]);
                    if (value==null || "".equals(value)) continue;
                    String actVal=rs.getString(fields[x]);
                    Helper.DEBUG("dupli, key:"+fields[x]+" value:'"+value+"' actval:'"+actVal+"'");
                    if (value.equals(actVal)) {
                        if (firstR) {
                            firstR=false;
                        }
                        else {
                            mess+=",";
                        }
                        mess+=" Field: "+fields[x]+" Value: "+value;
                    }
                }

                SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields",mess);
            }
        }
        catch(SQLException e) {
            SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields","SQL EXCEPTION in : "+ m_tableDisplay+" , in query '"+query+"'",e);
        }
    }

//========================================================================

    public boolean executeInsertCommand() {
        // If no data read in get out fast...
        if (m_actProps.isEmpty()) return false;

        // We have data, make INSERT command...
        String command1="INSERT INTO "+m_tableName+" (";
        String command2=") values( ";
        for(Enumeration<?> keys =m_actProps.keys();keys.hasMoreElements();) {
            String key=(String)keys.nextElement();
            String value=m_actProps.getProperty(key);
            command1+="`"+key+"`,";
            command2+=value+",";
        }
        command1=command1.substring(0,command1.length()-1);
        command2=command2.substring(0,command2.length()-1)+")";
        command1+=command2;

        // Executing
        try {
            Statement st=IMEnv.getDB().createStatement();
            st.executeUpdate(command1);
            st.close();
        }
        catch(SQLException e) {
            SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields","EXCEPTION in SQL command: '"+command1+"'",e);
        }

        return true;
    }

//========================================================================

    SqlConfigParser(String tableName,String content,String tableDisplay,String[] fieldNames) {
        m_tableName=tableName;
        m_fieldNames=fieldNames;
        m_tableDisplay=tableDisplay;
        m_lastLine="";

        if (content!=null) {
            m_lines=new StringTokenizer(content,"\n");
            Helper.DEBUG("Start parsing " + m_tableDisplay);
        }
        else {
            SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields","Couldn't open "+ m_tableDisplay) ;
        }
    }


};
