/*
 * Reads newline-separated text as rows of comma-separated values and inserts each row into a SQL
 * table. The caller passes one field name per column and calls getNextLine until it stops
 * returning OK. For each row it may call checkIfNotExists and executeInsertCommand. The current
 * row lives in m_actProps, keyed by field name, so every accessor sees only the row loaded by the
 * latest getNextLine.
 */
package mellevex.sqltables;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class SqlConfigParser {
	private String [] m_fieldNames;
	private String m_tableDisplay;
	private StringTokenizer m_lines=null;
	private String m_tableName;
	private Properties m_actProps=new Properties();
	private String m_lastLine;
	
	public static final int OK=0;
	public static final int CANNOT_OPEN=1;
	public static final int SYNTAX_ERROR=2;
	public static final int END_OF_FILE=3;
	
	/**
	 * With null content m_lines stays null, and getNextLine then returns CANNOT_OPEN.
	 */
	SqlConfigParser(String tableName, String content, String tableDisplay, String [] fieldNames)
	{
		m_tableName=tableName;
		m_fieldNames=fieldNames;
		m_tableDisplay=tableDisplay;
		m_lastLine="";
		if(content!=null) {
			m_lines=new StringTokenizer(content, "\n");
			Helper.DEBUG("Start parsing "+m_tableDisplay);
		}
		else SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields", "Couldn't open "+m_tableDisplay);
	}
	
	/**
	 * Skips blank lines and lines starting with # and splits on commas outside single quotes,
	 * keeping the quotes in the value. For 1,'a,b', x the words are 1, 'a,b' and x. A trailing
	 * comma adds no empty field, so a,b, gives two words, and the count must equal the number of
	 * field names.
	 */
	public int getNextLine()
	{
		if(m_lines==null) return CANNOT_OPEN;
		boolean found=false;
		ArrayList<String> words=new ArrayList<String>();
		String actLine="";
		m_actProps.clear();
		m_lastLine="";
		while(m_lines.hasMoreTokens() && !found){
			actLine=m_lines.nextToken();
			// The raw, untrimmed line is kept for error messages and getLastParsedLine.
			m_lastLine=actLine;
			actLine=actLine.trim();
			if(!"".equals(actLine) && !actLine.startsWith("#")) found=true; else continue;
			boolean quoted=false;
			String word="";
			while (!"".equals(actLine)){
				int delimpos=actLine.indexOf(",");
				int quotepos=actLine.indexOf("\'");
				if(quoted) {
					if(quotepos==-1) {
						SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields", "Syntax error - quote doesn't end - in : "+m_tableDisplay+" , line: "+m_lastLine);
						return SYNTAX_ERROR;
					}
					word+=actLine.substring(0, quotepos+1);
					actLine=actLine.substring(quotepos+1);
					quoted=false;
					// A closing quote at line end must finish the word here, because the outer
					// loop stops once the line is empty.
					if("".equals(actLine)) {
						words.add(word.trim());
						word="";
					}
					continue;
				}
				if(quotepos==-1 || (delimpos!=-1 && quotepos>delimpos)){
					if(delimpos==-1){
						word+=actLine;
						actLine="";
					}
					else{
						word+=actLine.substring(0,delimpos);
						actLine=actLine.substring(delimpos+1);
					}
					words.add(word.trim());
					word="";
					continue;
				}
				word+=actLine.substring(0, quotepos+1);
				actLine=actLine.substring(quotepos+1);
				quoted=true;
				// An opening quote as the last character can't be closed, since each value must
				// sit on one line.
				if("".equals(actLine)) {
					SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields", "Syntax error - quote doesn't end at the end of line - in : "+m_tableDisplay+" , line: "+m_lastLine);
					return SYNTAX_ERROR;
				}
			}
		}
		if(found){
			if(words.size()!=m_fieldNames.length){
				SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields", "Syntax error - number of fields is "+words.size()+" instead of "+m_fieldNames.length+" - in : "+m_tableDisplay+" , line: "+m_lastLine);
				return SYNTAX_ERROR;
			}
			for(int i=0; i<words.size(); i++)
				m_actProps.setProperty(m_fieldNames[i], words.get(i));
			return OK;
		}
		return END_OF_FILE;
	}
	
	public String getValue(String key)
	{
		if(m_actProps==null) return null;
		return m_actProps.getProperty(key);
	}
	
	/**
	 * Strips at most one leading and one trailing single quote, so 'abc' gives abc.
	 */
	public String getValueNoQuote(String key)
	{
		if(m_actProps==null) return null;
		String val=m_actProps.getProperty(key);
		if(val==null) return null;
		if(val.startsWith("\'")) val=val.substring(1);
		if(val.endsWith("\'")) val=val.substring(0, val.length()-1);
		return val;
	}
	
	public String getLastParsedLine()
	{
		return m_lastLine;
	}
	
	/**
	 * Builds an OR query over the keys with non-empty values, pasting each value as written in the
	 * file, quotes included. If a row matches, the message lists only the keys whose unquoted
	 * value equals that row's column.
	 */
	public void checkIfNotExists(String [] keys)
	{
		String query="SELECT * FROM "+m_tableName+" WHERE ";
		boolean first=true;
		for(int i=0; i<keys.length; i++) {
			String value=m_actProps.getProperty(keys[i]);
			if(!SqlUserFieldsAndCopiedTables.isNotEmpty(value)) continue;
			if(!first) query+=" OR "; else first=false;
			query+=keys[i]+"="+value;
		}
		Helper.DEBUG("Query generated: "+query);
		try (
			SmartPreparedStatement sps=EPDBConnector.getCachedSps(query);
			ResultSet rs=sps.executeQuery();
		) {			
			if(rs.next()){
				String mess="Duplication found in : " + m_tableDisplay + ". Duplicated values: ";
				boolean firstR=true;
				for(int i=0; i<keys.length; i++){
					String value=getValueNoQuote(keys[i]);
					if(value==null || "".equals(value)) continue;
					String actVal=rs.getString(keys[i]);
					Helper.DEBUG("dupli, key:"+keys[i]+" value:'"+value+"' actval:'"+actVal+"'");
					if(value.equals(actVal)){
						if(firstR) firstR=false; else mess+=",";
						mess+=" Field: "+keys[i]+" Value: "+value;
					}
				}
				SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields", mess);
				
			}
		}
		catch(SQLException e) {
			SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields", "SQL EXCEPTION in : " + m_tableDisplay +" , in query '"+query+"'", e);
		}
	
	}
	
	/**
	 * Returns false when no row is loaded, as after END_OF_FILE or a syntax error, because
	 * getNextLine clears the row first. Values go in as written in the file, so quoted text stays
	 * a string literal. Columns and values are built in the same loop, so they stay aligned in
	 * whatever order Properties yields them.
	 */
	public boolean executeInsertCommand()
	{
		if(m_actProps.isEmpty()) return false;
		String command1="INSERT INTO "+m_tableName+" (";
		String command2=") values( ";
		for (Enumeration<?> keys=m_actProps.keys(); keys.hasMoreElements();){
			String key=(String)(keys.nextElement());
			String value=m_actProps.getProperty(key);
			command1+="`"+key+"`"+",";
			command2+=value+",";
		}
		// Drops the trailing comma left by the loop.
		command1=command1.substring(0, command1.length()-1);
		command2=command2.substring(0, command2.length()-1)+")";
		command1+=command2;
		try {
			EPDBConnector.executeCachedUpdate(command1);
		}
		catch(SQLException e) {
			SqlUserFieldsAndCopiedTables.throwEx("SqlUserFields", "EXCEPTION in SQL command: '"+command1+"'", e);
		}
		return true;
	}
}
