/*
 * Holds the settings for a match lookup: a config file of query field rows, the colids shown for
 * each hit and the colid that identifies a hit. The config is parsed lazily and parsed again only
 * when the file's modification time moves past the one stored at the last parse. Query results are
 * folded into two parallel vectors, one of display strings and one of ids, with the ids used to
 * drop repeats.
 */
package mellevex.scheduler;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

//parse the config file in the cfg subfolder
//a config file in the conf folder overrides the factory config file
//setup a display format, and a key field


public class LooseMatching
{
  //the full config file
  File m_configFile;
  /**
   * Modification time recorded at the last parse, which checkConfig compares to decide whether to
   * parse again.
   */
  long m_configFileTime;
  //contains all the parsed queryFields
  String[][] m_queryFields;
  //and all the display fields
  String[] m_displayFields;
  /**
   * Colid whose value identifies a result row; rows with a null value in its column are skipped.
   */
  String m_IDField;
  String m_plusAndClause = "";
  String[] m_plusTables;

  private void initMatching(String userFileName, String factoryFileName)
  {
    m_configFile = null;
    m_configFileTime = 0;
    //the matching configuration
    m_queryFields = null;

    if (null != userFileName)
    {
      // The user file wins when it exists; otherwise the factory file is taken without an
      // existence check, and a missing file later yields null query fields from parseConfigFile.
      m_configFile = new File(userFileName);
      if (!m_configFile.exists())
      {
        m_configFile = new File(factoryFileName);
      }
    }
  }

  public LooseMatching(String configFile, String[] displayFields, String IDField, String plusAndClause, String[] plusTables)
  {
    m_displayFields = displayFields;
    m_IDField = IDField;
    m_plusAndClause=plusAndClause;
    m_plusTables=plusTables;
    String factoryFileName = IMEnvBase.getEnv("SCHEDULER_HOME") + "/cfg/"+configFile;
    String userFileName = IMEnvBase.getEnv("CONF") + "/"+configFile;
    initMatching(userFileName, factoryFileName);
  }

  public LooseMatching(String configFile, String[] displayFields, String IDField)
  {
    // Delegates with an empty extra AND clause and no extra tables.
    this(configFile, displayFields, IDField,"",null);
  }

  
  //parse the config file:
  //each non-empty line is split on commas into one row of query fields

  private String[][] parseConfigFile(File configFile)
  {
    String[][] queryFields = null;

    try
    {
      BufferedReader br = new BufferedReader(new FileReader(configFile));
      String line = null;
      Vector<String[]> v = new Vector<String[]>();
      while (null != (line = br.readLine()))
      {
        // StringTokenizer drops empty tokens, so "a,,b" gives the row {a, b} and a line of only
        // commas gives no tokens and is skipped; rows can differ in length.
        StringTokenizer st = new StringTokenizer(line, ",");
        int n = st.countTokens();
        if (n > 0)
        {
          int i = 0;
          String[] lineFields = new String[n];
          while (st.hasMoreTokens())
          {
            lineFields[i++] = st.nextToken();
          }
          v.add(lineFields);
        }
      }
      br.close();
      if (!v.isEmpty())
      {
        // An empty file leaves the result null rather than an empty array, which checkConfig
        // treats as no config.
        queryFields = v.toArray(new String[0][]);
      }
    }
    catch (IOException ioEx)
    {
      //an unreadable file leaves queryFields null
    }
    return queryFields;
  }

  private boolean checkConfig()
  {
    // Parse when a file is set and either nothing is cached or the file changed; example: parsed
    // at lastModified 100, a later value of 150 triggers a parse, 100 keeps the cache, and a
    // deleted file (lastModified 0) also keeps it.
    boolean bNeedParse = (m_configFile != null);
    if (m_queryFields != null && bNeedParse)
    {
      if (m_configFile.lastModified() <= m_configFileTime)
      {
        bNeedParse = false;
      }
    }
    if (bNeedParse)
    {
      m_queryFields = parseConfigFile(m_configFile);
      // Stored even when parsing gave null; the null cache alone forces another parse on the next
      // call.
      m_configFileTime = m_configFile.lastModified();
    }
    if(m_queryFields==null)
    {
    	Helper.DEBUG("LooseMatching", "queryFields: NULL");  	
    }
    else
    {
    	Helper.DEBUG("LooseMatching", "queryFields length: "+m_queryFields.length);     	
    }

    return (m_queryFields != null);
  }


  private void addQueryResultToVector(Session session, String query, Vector<String> vector, Vector<String> idVector)
  {
	  
	  TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
	  
    try
    {
      PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
      ResultSet rs = ps.executeQuery();
      while (rs.next())
      {
        // Columns are read by the broker's database name, so the query must select the ID and
        // every display column under those names.
        String idValue = rs.getString(tb.getDbName(m_IDField));
        if (idValue != null)
        {
          // idVector may hold ids from earlier calls, so repeats are dropped across queries too;
          // each new id adds exactly one display string, keeping both vectors aligned by index.
          if (!idVector.contains(idValue))
          {
            idVector.add(idValue);
            String displayed = "";
            for (int i = 0; i < m_displayFields.length; i++)
            {
              String dispValue = rs.getString(tb.getDbName(m_displayFields[i]));
              if (dispValue != null && !"".equals(dispValue))
              {
                if(i != 0)
                {
                  // The Java literal is a single backslash, so the separator written is " \ ".
                  displayed += " \\ ";
                }
                IMType type = IMType.getTypeForColid(m_displayFields[i]);
                // Each value is formatted by the IMType of its colid for the given session.
                displayed += type.displayText(session, dispValue);
              }
            }
            vector.add(displayed);
          }
        }
      }
      rs.close();
    }
    catch (SQLException sqlEx)
    {
      // The error is handed to Helper.defaultCatch; rows added before it stay in the vectors.
      Helper.defaultCatch(sqlEx);
    }
  }

 
}
