/*
 * Converts the character set, and optionally the collation, of tables in the imagemedical database
 * by building and running ALTER TABLE statements from column metadata held in Dctables and in the
 * tables named by the TYPESTBL and FIELDSTBL environment variables. main chooses one of two
 * constructors: the array constructor converts one named table (table mode), while the
 * two-argument constructor changes the database default and then walks every table listed in
 * Dctables. Both paths go through createGetAndExecuteSqlAlterStatements, which records the
 * modified columns in mapAlteredColumns; rebuildIndexes later reads that map to drop and recreate
 * indexes on those columns. The static isForcedToEncode flag is set before a constructor runs and
 * is read by the table filters of both modes. Many failed checks end the JVM through System.exit.
 */
package cases;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance does all of its work inside its constructor; main is the only entry point from
 * outside.
 */
public class ConvertDatabase {

    /**
     * Schema name used both as the table_schema filter in information_schema queries and as the
     * target of ALTER DATABASE.
     */
    private static final String DB_NAME = "imagemedical";
    private static final String UTF8_ENCODING = "utf8";
    private static final String LATIN2_ENCODING = "latin2";
    /**
     * Used only as the first of the two passes in a latin2 conversion; it is never accepted from
     * the command line.
     */
    private static final String BINARY_ENCODING = "binary";
    /**
     * Flags are compared for exact equality, so "-F" or "--f" are treated as ordinary arguments.
     */
    private static final String ENCODING_FORCE_PARAMETER = "-f";
    private static final String TABLE_MODE_PARAMETER = "-t";
    /**
     * Maps a table name to the column names that the latest generated MODIFY clauses touched; it
     * is written by generateAlterTableQueriesToSetEncodings and forcedDevServTableEncode, and read
     * by the NUL trim step and by rebuildIndexes. Each instance has its own map, so the nested
     * table-mode run for the device service table keeps a separate one.
     */
    private Map<String, List<String>> mapAlteredColumns;
    /**
     * Static so that main can set it before any instance exists, and so that the nested table-mode
     * instance sees the same value as the instance that created it.
     */
    private static boolean isForcedToEncode = false;

    /**
     * Table mode: the array holds up to three values in any order, namely a table name, a
     * character set and an optional collation, and commandLineArgsNumber tells how many leading
     * slots are filled. For example ["Part", "utf8"] with count 2 converts table Part to utf8.
     */
    public ConvertDatabase(String[] strCommandLineArgs, int commandLineArgsNumber) {
        String strTableName = null;
        String strCharSet = null;
        String strCollation = null;

        // Position of the character set argument, kept so that the collation search can leave it
        // out when it takes the remaining argument as the table name.
        int commandLineCharSetIndex = -1;
        
        mapAlteredColumns = new HashMap<String, List<String>>();
        
        System.out.println("Table encode mode is enabled.");
        System.out.println("Force encoding is " + 
                (isForcedToEncode ? "enabled" : "disabled"));
        
        // Table name and character set are both required, so fewer than two arguments ends the run
        // with status 1.
        if (commandLineArgsNumber < 2) {
            System.err.println("Name of the table and the character set is must.");
            System.exit(1);            
        }
        
        int i = 0;
        // Scans up to the first argument equal to latin2 or utf8; null slots are skipped, so a
        // sparse array still works.
        while (i < commandLineArgsNumber) {
            if (strCommandLineArgs[i] == null) {
                i++;
                continue;
            }
            // Looks for the character set among the command line arguments.
            else if (strCommandLineArgs[i].equals(LATIN2_ENCODING) ||
                    strCommandLineArgs[i].equals(UTF8_ENCODING)) {
                strCharSet = strCommandLineArgs[i];
                // With exactly two arguments the table is whichever argument is not the character
                // set; with three, the table is chosen only after the collation has been
                // identified below.
                if (commandLineArgsNumber == 2) {
                    if (i == 0){
                        strTableName = strCommandLineArgs[1];
                    } else {
                        strTableName = strCommandLineArgs[0];
                    }
                }
                commandLineCharSetIndex = i;
                break;
            }
            i++;
        }
        // No argument named a supported character set, so the run stops before touching the
        // database.
        if (strCharSet == null) {
            System.err.println("Only utf8 or latin2 character set is supported.");
            System.exit(1);            
        }
        
        try {
            // The metadata call serves as a connection check; a null result ends the run.
            if (EPDBConnector.getMetaData() == null) {
                System.err.println("Connection is null");
                System.exit(1);
            }
            // Three-argument case: one argument must be a collation the server reports for the
            // chosen character set, and the argument that is neither collation nor character set
            // becomes the table. For example ["Part", "latin2", "latin2_bin"] finds latin2 at
            // index 1 and latin2_bin at index 2, leaving "Part" at index 0.
            if (strTableName == null) {
                ArrayList<String> alCollations = new ArrayList<String>();

                //   SPS: SHOW COLLATION ROW
                // PARAM: LIKE ?
                // RESULT:
                // +--------------------------+----------+-----+---------+----------+---------+
                // | Collation                | Charset  | Id  | Default | Compiled | Sortlen |
                // +--------------------------+----------+-----+---------+----------+---------+
                // | utf8_general_ci          | utf8     |  33 | Yes     | Yes      |       1 |
                try (SmartPreparedStatement psShow =
                        EPDBConnector.getCachedSpsWithParams(
                        "SHOW COLLATION LIKE ?", new Object[]{strCharSet + "%"});
                        ResultSet rs = psShow.executeQuery()){
                    while (rs.next()) {
                        alCollations.add(rs.getString("Collation"));
                    }
                }
                // The first argument found in the server's collation list wins; the character set
                // itself never matches, because SHOW COLLATION returns collation names only.
                for (int i1 = 0; i1< commandLineArgsNumber; i1++) {
                    if (alCollations.contains(strCommandLineArgs[i1])) {
                        strCollation = strCommandLineArgs[i1];
                        // Assigns every index other than the collation and the character set; with
                        // three arguments exactly one index is left, so that one becomes the
                        // table.
                        for (int j = 0; j< commandLineArgsNumber; j++) {
                            if (j != i1 && j != commandLineCharSetIndex) {
                                strTableName = strCommandLineArgs[j];
                            }
                        }
                        System.out.println(strCollation + " collation is exist on the server.");
                        break;
                    }
                }
            }
            // Still null here when no argument matched a server collation in the three-argument
            // case.
            if (strTableName == null) {
                System.err.println("Collation is not exist on the server. No conversion performed.");
                System.exit(1);
            }
            // getTables with the table name as pattern returns at least one row when the table
            // exists; an empty result ends the run with status 1.
            DatabaseMetaData dmdMeta = EPDBConnector.
                    getMetaData(SmartPreparedStatement.DbType.GENERIC);

            try (ResultSet rsTestRes =
                    dmdMeta.getTables(null, null, strTableName, null)) {
                if (!rsTestRes.next()) {
                    System.err.println("The table (" + strTableName + ") is not exists.");
                    System.exit(1);
                }
            }
            
            //  SPS: SELECT ROW
            // PARAM: *
            // FROM: INFORMATION_SCHEMA.VIEWS
            // WHERE: table_name = ?
            // RESULT: empty
            String strTestQuery = "SELECT * FROM INFORMATION_SCHEMA.VIEWS" +
                        " where table_name = ?";
            // A row in INFORMATION_SCHEMA.VIEWS for the name means it is a view, and the run stops
            // instead of altering it.
            if (SpsTools.isResultNonEmpty(strTestQuery, new Object[]{strTableName})){
                System.err.println("The " + strTableName + " is a view.");
                System.exit(1);
            }
            
            // Decides whether a utf8 table may stand in the way: only a latin2 target checks for
            // existing utf8 tables.
            boolean isLatin2 = (strCharSet.equals(LATIN2_ENCODING)) ? true : false;
            
            //   SPS: SELECT ROW
            // PARAM: TABLE_COLLATION
            // FROM: information_schema.tables
            // WHERE: TABLE_NAME = ?   AND    table_schema = ?
            // RESULT:
            // +-------------------+
            // | TABLE_COLLATION   |
            // +-------------------+
            // | latin2_general_ci |
            // +-------------------+
            String strSqlQuery = "SELECT TABLE_COLLATION FROM " +
                    "information_schema.tables " +
                    "WHERE TABLE_NAME = ? AND table_schema = ?";
            // Stays null unless a forced latin2 conversion meets a utf8 table; then it maps the
            // table to utf8, which makes createGetAndExecuteSqlAlterStatements take its
            // single-pass branch instead of the binary-then-latin2 branch.
            Map<String, String> mapNoEncode = null;
            try (SmartPreparedStatement psSelectDefaultCharacterSetForTable = 
                    EPDBConnector.getCachedSpsWithParams(strSqlQuery,
                    new Object[]{strTableName, DB_NAME});
                    ResultSet rs = psSelectDefaultCharacterSetForTable.executeQuery()) {
                while (rs.next()) {
                    String strTableCollation = rs.getString("TABLE_COLLATION");
                    // A table collation starting with the target character set counts as already
                    // encoded when no collation was requested or when it equals the requested one,
                    // and the run exits with status 0. For example a table with latin2_general_ci
                    // and a request for latin2 plus latin2_bin does not exit and is converted.
                    if (strTableCollation != null && strTableCollation.startsWith(strCharSet)) {
                        if (strCollation != null && strCollation.equals(strTableCollation)) {
                            System.out.println("No need to encode. The " +
                                    strTableName + " is already encoded.");
                            System.exit(0);
                        } else if (strCollation == null) {
                            System.out.println("No need to encode. The " +
                                    strTableName + " is already encoded.");
                            System.exit(0);

                        }
                    }
                    // A utf8 table with a latin2 target is left alone with exit status 0 unless
                    // forcing is on, in which case it is converted in a single pass.
                    if (isLatin2 && strTableCollation != null && strTableCollation.startsWith(UTF8_ENCODING)) {
                        if (!isForcedToEncode) {
                            System.err.println("The " + strTableName +
                                    "'s character set is utf8. No encoding.");
                            System.exit(0);
                        } else {
                            mapNoEncode = new HashMap<String, String>();
                            mapNoEncode.put(strTableName, UTF8_ENCODING);
                        }
                    }
                }
            }
            // The returned pair is not needed here; its side effect on mapAlteredColumns is what
            // rebuildIndexes uses next.
            createGetAndExecuteSqlAlterStatements(strTableName, strCharSet, strCollation, mapNoEncode);
            
            StringBuffer sbTablesToRebuild = new StringBuffer();
            
            // rebuildIndexes expects a WHERE condition, so a single table becomes "TABLE_NAME =
            // 'Part' ".
            sbTablesToRebuild.append("TABLE_NAME = '").append(strTableName).append("' ");
                     
            rebuildIndexes(sbTablesToRebuild.toString());
         
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whole-database mode: the two arguments may be a character set with the other null, a
     * character set and a collation in either order, or a character set and -f in either order.
     */
    public ConvertDatabase(String strCommandLineArg1, String strCommandLineArg2) {
        String strCharSet = null;
        String strCollation = null;
        Map<String, String> mapNoEncodingNeededForTables = null;
        
        mapAlteredColumns = new HashMap<String, List<String>>();
        
        String strCharsetIsNotSupportedErrMessage = 
            " character set is not supported.\nCharacter set must be utf8 or latin2.";
        
        System.out.println("\nIs forced to encode: " + isForcedToEncode);
        
        // When exactly one argument is null, the other one must be the character set; when both
        // are null the run ends.
        if (strCommandLineArg1 == null) {
            if (strCommandLineArg2 == null) {
                System.err.println("Added character set is null.");
                System.exit(1);                
            } else if (strCommandLineArg2.equals(LATIN2_ENCODING) ||
                    strCommandLineArg2.equals(UTF8_ENCODING)) {
                strCharSet = strCommandLineArg2;
            }else {
                System.err.println("The " + strCommandLineArg2 +strCharsetIsNotSupportedErrMessage);
                System.exit(1);                
            }
        } else if (strCommandLineArg2 == null) {
            if (strCommandLineArg1.equals(LATIN2_ENCODING) ||
                    strCommandLineArg1.equals(UTF8_ENCODING)) {
                strCharSet = strCommandLineArg1;
            }else {
                System.err.println("The " + strCommandLineArg1 + strCharsetIsNotSupportedErrMessage);
                System.exit(1);                
            }
        }

        // Whichever argument is latin2 or utf8 becomes the character set and the other one is
        // either the force flag or the collation. For example ("-f", "utf8") turns forcing on, and
        // ("latin2", "latin2_bin") sets the collation to latin2_bin.
        if (strCharSet == null) {
            if (strCommandLineArg1.equals(LATIN2_ENCODING) ||
                    strCommandLineArg1.equals(UTF8_ENCODING)) {
                strCharSet = strCommandLineArg1;
                if (strCommandLineArg2.equals(ENCODING_FORCE_PARAMETER) && !isForcedToEncode) {
                    isForcedToEncode = true;
                    System.out.println("\nIs forced to encode (second parameter): " + isForcedToEncode);
                } else {
                    strCollation = strCommandLineArg2;
                }
            } else if (strCommandLineArg2.equals(LATIN2_ENCODING) ||
                    strCommandLineArg2.equals(UTF8_ENCODING)) {
                strCharSet = strCommandLineArg2;
                if (strCommandLineArg1.equals(ENCODING_FORCE_PARAMETER) && !isForcedToEncode) {
                    isForcedToEncode = true;
                    System.out.println("\nIs forced to encode (first parameter): " + isForcedToEncode);
                } else {
                    strCollation = strCommandLineArg1;
                }
            } else {
                System.err.println("The added" + strCharsetIsNotSupportedErrMessage);
                System.exit(1);
            }
        }
        // Printed again because the block above may have switched forcing on.
        System.out.println("\nIs forced to encode: " + isForcedToEncode);
        try {
            if (EPDBConnector.getMetaData() == null) {
                System.err.println("Connection is null");
                System.exit(1);
            }
            // A requested collation has to appear in the server's list for the chosen character
            // set; otherwise the run ends with status 1 before anything is altered.
            if (strCollation != null) {
                ArrayList<String> alCollations = new ArrayList<String>();
                
                try (SmartPreparedStatement psShow = 
                        EPDBConnector.getCachedSpsWithParams("SHOW COLLATION LIKE ?",
                        new Object[]{strCharSet + "%"});
                        ResultSet rs = psShow.executeQuery()){
                    while (rs.next()){
                        alCollations.add(rs.getString("Collation"));
                    }
                }
                if (alCollations.contains(strCollation)) {
                    System.out.println(strCollation + " collation is exist on the server.");            
                    // Sets the database default first and gets the map of tables to leave alone,
                    // then converts every listed table using that map.
                    mapNoEncodingNeededForTables = 
                        setDefaultCharacterSetForDatabaseAndGetEncodedTablesList(
                        strCharSet, strCollation);

                    String alterTableStatement = 
                            generateAllAlterTableQueriesToSetEncodings(strCharSet, strCollation, 
                            mapNoEncodingNeededForTables);

                    // The concatenation of all ALTER statements that ran, and its total length,
                    // are printed to stderr as the final report.
                    System.err.println(alterTableStatement + "\nSIZE: " + alterTableStatement.length());
                } else {
                    System.err.println(strCollation + " collation is not exist on the server. No conversion performed.");
                    System.exit(1);
                }
            } else {
                System.out.println("Not added Collation ");
                mapNoEncodingNeededForTables = 
                    setDefaultCharacterSetForDatabaseAndGetEncodedTablesList(strCharSet, null);

                String alterTableStatement = 
                        generateAllAlterTableQueriesToSetEncodings(strCharSet, null, 
                        mapNoEncodingNeededForTables);

                System.err.println(alterTableStatement + "\nSIZE: " + alterTableStatement.length());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }             
    }
    
    /**
     * Returns a map of tables that need no conversion and sets the database default character set
     * and, if given, collation. When forcing is off and isEncodingNeeded reports the database
     * default already matches, the run ends with status 1 and nothing is changed.
     */
    private Map<String, String> setDefaultCharacterSetForDatabaseAndGetEncodedTablesList(
            String strCharSet, String strCollation) throws SQLException {
        Map<String, String> mapNoEncodingNeededForTables = null;
        if (isForcedToEncode || isEncodingNeeded(strCharSet, strCollation)) {
            // The map is read before ALTER DATABASE runs, so it reflects the table collations as
            // they were before this run.
            mapNoEncodingNeededForTables = getAlreadyEncodedTablesFromDatabase(strCharSet, strCollation);
        } else {
            System.exit(1);
        }        
        StringBuffer sbAlterDatabase = new StringBuffer();
        String strDefault = "\nDEFAULT ";
        
        // Builds, for example, "ALTER DATABASE imagemedical\nDEFAULT CHARACTER SET utf8\nDEFAULT
        // COLLATE utf8_bin".
        sbAlterDatabase.append("ALTER DATABASE ").append(DB_NAME);
        sbAlterDatabase.append(strDefault).append("CHARACTER SET ").append(strCharSet);
        if (strCollation != null) {
            sbAlterDatabase.append(strDefault).append("COLLATE ").append(strCollation);
        }
        
        System.out.println("Set the default character set for the database: " + 
                sbAlterDatabase.toString());
        EPDBConnector.executeCachedUpdate(sbAlterDatabase.toString());
        
        return mapNoEncodingNeededForTables;
    }

    /**
     * Builds a map from table name to a character set for tables that should be skipped. A value
     * equal to strCharSet means the table already has the target set; a value of utf8 under a
     * latin2 target marks a utf8 table that is skipped unless forcing is on. For example, with
     * target latin2 and no collation, a table with latin2_general_ci maps to latin2 and one with
     * utf8_general_ci maps to utf8.
     */
    private Map<String, String> getAlreadyEncodedTablesFromDatabase(
            String strCharSet, String strCollation) throws SQLException {
        Map<String, String> mapNoEncodingNeededForTables =
                new HashMap<String, String>();
        boolean isLatin2 = false;
        if (strCharSet.equals(LATIN2_ENCODING)) {
            isLatin2 = true;
        }
        
        //   SPS: SELECT ROW
        // PARAM: TABLE_NAME, TABLE_COLLATION
        // FROM: information_schema.tables
        // WHERE: table_schema = ?
        // RESULT:
        // +------------+-------------------+
        // | TABLE_NAME | TABLE_COLLATION   |
        // +------------+-------------------+
        // | Part3DCurv | latin2_general_ci |
        String strSqlQuery = 
                "SELECT TABLE_NAME, TABLE_COLLATION FROM information_schema.tables " +
                "WHERE table_schema = ?";
        try (SmartPreparedStatement psSelectDefaultCharacterSetForTables = 
                EPDBConnector.getCachedSpsWithParams(strSqlQuery,
                new Object[]{DB_NAME});
                ResultSet rs = psSelectDefaultCharacterSetForTables.executeQuery()){
            while (rs.next()) {
                String strTableName = rs.getString("TABLE_NAME");
                String strTableCollation = rs.getString("TABLE_COLLATION");
                // Rows without a table name cannot be keyed and are ignored.
                if (strTableName == null) {
                    continue;
                }
                // When a collation was requested, only a table with exactly that collation counts
                // as done; one with a different collation of the same set stays out of the map and
                // is converted.
                if (strTableCollation != null && strTableCollation.startsWith(strCharSet)) {
                    if (strCollation != null) {
                        if (strCollation.equals(strTableCollation)) {
                            mapNoEncodingNeededForTables.put(strTableName, strCharSet);
                        }
                    } else {
                        mapNoEncodingNeededForTables.put(strTableName, strCharSet);
                    }
                }
                // Written after the check above, so under a latin2 target a utf8 table always ends
                // up mapped to utf8.
                if (isLatin2 && strTableCollation != null && 
                        strTableCollation.startsWith(UTF8_ENCODING)) {

                    mapNoEncodingNeededForTables.put(strTableName, UTF8_ENCODING);
                }
            }
        }
        return mapNoEncodingNeededForTables;
    }

    /**
     * Returns false only when the database default character set equals strCharSet and either no
     * collation was requested or it equals the default collation; every other case returns true.
     */
    private boolean isEncodingNeeded(String strCharSet, String strCollation) throws SQLException {
        // Starting from empty strings means that variables missing from the result simply make the
        // comparisons below fail, so the method returns true.
        String strDatabaseDefaultCharacterSet = "";
        String strDatabaseDefaultCollation = "";
        //   SPS: SHOW VARIABLES LIKE ?
        // PARAM: c%database
        // RESULT:
        // +-------------------------+-------------------+
        // | Variable_name           | Value             |
        // +-------------------------+-------------------+
        // | character_set_database  | latin2            |
        // | collation_database      | latin2_general_ci |
        // +-------------------------+-------------------+
        try (SmartPreparedStatement psShowDefaultCharacterSetForDatabase = 
                EPDBConnector.getCachedSpsWithParams("SHOW VARIABLES LIKE ?", 
                new Object[]{"c%database"});
                ResultSet rs = psShowDefaultCharacterSetForDatabase.executeQuery()){
            // The LIKE pattern c%database matches character_set_database and collation_database;
            // any other matching variable is ignored.
            while (rs.next()) {
                String strVariableName = rs.getString("Variable_name");
                if (strVariableName.equals("character_set_database")) {
                    strDatabaseDefaultCharacterSet = rs.getString("Value");
                } else if (strVariableName.equals("collation_database")) {
                    strDatabaseDefaultCollation = rs.getString("Value");
                }
            }
        }

        if (strDatabaseDefaultCharacterSet.equals(strCharSet)) {
            if (strCollation == null) {
                System.err.println("No need to encode! Database's default character set is: " +
                        strDatabaseDefaultCharacterSet);
                return false;
            }
            else if (strCollation.equals(strDatabaseDefaultCollation)) {
                System.err.println("No need to encode!\nDatabase's default:\n\t" +
                        "character set is: " + strDatabaseDefaultCharacterSet +
                        "\n\tcollation is: " + strDatabaseDefaultCollation);
                return false;
            } 
        } 
        return true;
    }
    
    /**
     * Converts every table named in Dctables, skipping tables that do not exist, views, and tables
     * the skip map excludes, then rebuilds indexes on the altered columns and finally handles the
     * device service table. The returned string concatenates the ALTER statements that ran.
     */
    private String generateAllAlterTableQueriesToSetEncodings(String strCharSet,
            String strCollation, Map<String, String> mapNoEncodingNeededForTables)
            throws SQLException {
        StringBuffer sbCreateAllAlterTable = new StringBuffer();
        List<String> allTableNames = new ArrayList<String>();
        
        DatabaseMetaData dmdMeta = EPDBConnector.
                getMetaData(SmartPreparedStatement.DbType.GENERIC);

        //   SPS: SELECT DISTINCT TABLENAME
        // TABLES: Dctables
        // RESULT:
        // +---------------+
        // | TABLENAME     |
        // +---------------+
        // | Part          |
        // | Target        |
        // | ...           |
        // +---------------+
        String strQuery = "SELECT DISTINCT TABLENAME from Dctables";
        try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(strQuery);
                ResultSet rs = sps.executeQuery()) {
            while (rs.next()) {
                // Dctables can list one table several times, so DISTINCT keeps each table to a
                // single conversion.
                String tableName = rs.getString(1);
                System.err.println("TABLE NAME: " + tableName);
                
                try (ResultSet rsTestRes = 
                        dmdMeta.getTables(null, null, tableName, null)){
                    if (!rsTestRes.next()){
                        System.err.println("The " + tableName + " is not exists.");
                        continue;
                    }
                }
                
                //   SPS: SELECT ROW
                // PARAM: *
                // FROM: INFORMATION_SCHEMA.VIEWS
                // WHERE: table_name = ?
                // RESULT: empty
                String strTestQuery = "SELECT * FROM INFORMATION_SCHEMA.VIEWS" +
                        " where table_name = ?";
                if (SpsTools.isResultNonEmpty(strTestQuery, new Object[]{tableName})){
                    System.err.println("The " + tableName + " is a view.");
                    continue;
                }
                // A map entry equal to the target set always skips the table, even when forcing is
                // on; an entry with a different set, such as utf8 under a latin2 target, skips it
                // only when forcing is off.
                if (mapNoEncodingNeededForTables != null && 
                        !mapNoEncodingNeededForTables.isEmpty() &&
                        mapNoEncodingNeededForTables.containsKey(tableName)) {
                    
                    String strTablesCharSet = mapNoEncodingNeededForTables.get(tableName);
                    if (strTablesCharSet != null && strTablesCharSet.equals(strCharSet)) {
                        System.err.println("The " + tableName + " is already encoded.");
                        continue;
                    } else if (strTablesCharSet != null && !isForcedToEncode) {
                        System.err.println("The " + tableName + 
                            "'s character set is " + strTablesCharSet + ". No encoding.");
                        continue;
                    }
                }
                // The result holds the converted table name at index 0 and the last statement
                // executed at index 1; either may be null.
                String[] strArrayAlterTableStatement = 
                        createGetAndExecuteSqlAlterStatements(tableName, strCharSet,
                            strCollation, mapNoEncodingNeededForTables);
                if (strArrayAlterTableStatement != null) {
                    if (strArrayAlterTableStatement[0] != null) {
                        allTableNames.add(strArrayAlterTableStatement[0]);
                    }
                    if (strArrayAlterTableStatement[1] != null) {
                        sbCreateAllAlterTable.append(strArrayAlterTableStatement[1]);                                                
                    }
                }
            }           
        }
        
        // Joins the converted names with OR into one WHERE condition; for tables A and B it
        // becomes "TABLE_NAME = 'A' OR TABLE_NAME = 'B' ".
        if (allTableNames != null && !allTableNames.isEmpty()) {
            StringBuffer sbTablesToRebuild = new StringBuffer();
            
            boolean isPrefixNeeded = false;
            
            for (String tableName : allTableNames) {
                if (!isPrefixNeeded) {
                    isPrefixNeeded = true;
                } else {
                    sbTablesToRebuild.append("OR ");
                }
                sbTablesToRebuild.append("TABLE_NAME = '").append(tableName).append("' ");
            }
            rebuildIndexes(sbTablesToRebuild.toString());
        } else {
            System.out.println("Everything is OK.");
            System.out.print("No need to rebuild indexes because ");
            System.out.print("no table was altered.");
        }
        
        // Encodes the device service table through the table mode constructor
        // if it was not encoded in the previous steps.
        
        String deviceServiceTable = IMEnvBase.getEnv("DEVSERVTBL");
        System.out.println("\ndeviceServiceTable: " + deviceServiceTable);
        System.out.println("allTableNames contains: " +
                    ((allTableNames == null) ? "null" : allTableNames.contains(deviceServiceTable)));
        System.out.println("mapNoEncodingNeededForTables contains: " + 
                    ((mapNoEncodingNeededForTables == null) ? "null" : mapNoEncodingNeededForTables.containsKey(deviceServiceTable)));
        System.out.println("isForcedToEncode: " + isForcedToEncode);
        
        // The table named by DEVSERVTBL gets its own table-mode run when the loop did not convert
        // it and either it is not in the skip map, or forcing is on and the map records a set
        // other than the target.
        if (deviceServiceTable != null && (allTableNames == null || 
            !allTableNames.contains(deviceServiceTable))) {
            boolean isStart = false;
            
            if (mapNoEncodingNeededForTables == null || 
                    !mapNoEncodingNeededForTables.containsKey(deviceServiceTable)) {

                isStart = true;
                
            } else if (mapNoEncodingNeededForTables != null && 
                        mapNoEncodingNeededForTables.containsKey(deviceServiceTable)
                        && isForcedToEncode) {
                
                String strDeviceServiceTablesCharSet = 
                        mapNoEncodingNeededForTables.get(deviceServiceTable);
                System.out.println("strDeviceServiceTablesCharSet: " + strDeviceServiceTablesCharSet);
                
                if (strDeviceServiceTablesCharSet != null && 
                        !strDeviceServiceTablesCharSet.equals(strCharSet)) {

                    isStart = true;
                }
            }
            if (isStart) {
                System.out.println("The " + deviceServiceTable + 
                            " was not encoded. Encode is starting...");
                sbCreateAllAlterTable.append("\n+ " + deviceServiceTable + " was encoded.");
                // Laid out the way table mode expects: table first, character set second, optional
                // collation third, with the count set to 2 or 3 to match.
                String[] arguments = new String[3];
                int argsNumber = 2;
                arguments[0] = deviceServiceTable;
                arguments[1] = strCharSet;
                if (strCollation != null) {
                    arguments[2] = strCollation;
                    argsNumber = 3;
                }
                // The nested instance repeats the table-mode checks and can end the JVM, for
                // example with status 0 when it finds the table already encoded, in which case
                // this method does not return.
                new ConvertDatabase(arguments, argsNumber);
            }
        }
        return sbCreateAllAlterTable.toString();
    }
    
    /**
     * Runs the conversion for one table and returns {table name, last ALTER statement}. A latin2
     * target on a table not in the skip map uses two passes: character columns go first to binary
     * and then to latin2, and after the latin2 pass NUL characters are trimmed from the altered
     * columns. Every other case runs one ALTER with the requested set.
     */
    private String[] createGetAndExecuteSqlAlterStatements(String tableName,
            String strCharSet, String strCollation,
            Map<String, String> mapNoEncodingNeededForTables) throws SQLException {
        String[] strArrayAlterTableStatement = new String[2];
        
        // Both slots stay null until a non-binary pass has run, so callers can tell when a table
        // produced nothing.
        strArrayAlterTableStatement[1] = null;
        strArrayAlterTableStatement[0] = null;
        
        if (strCharSet.equals(LATIN2_ENCODING) && 
                        (mapNoEncodingNeededForTables == null || 
                        mapNoEncodingNeededForTables.isEmpty() ||
                        !mapNoEncodingNeededForTables.containsKey(tableName))) {
            
            for (int i = 0; i < 2; i++) {
                String currEncoding;
                
                if (i == 0) {
                    currEncoding = BINARY_ENCODING;
                } else {
                    currEncoding = strCharSet;
                }
                
                String alterTableStatement =
                        generateAlterTableQueriesToSetEncodings(tableName,
                        currEncoding, strCollation);
                
                // For the device service table the generated statement may be replaced by one
                // built from the Target table's definition; for any other table it comes back
                // unchanged.
                alterTableStatement = 
                        forcedDevServTableEncode(tableName, currEncoding, 
                            strCollation, alterTableStatement);
                
                EPDBConnector.executeCachedUpdate(alterTableStatement);

                // After the non binary conversion the CHAR(0x00) characters
                // are trimmed from the altered columns.
                if (!currEncoding.equals(BINARY_ENCODING)) {
                    strArrayAlterTableStatement[0] = tableName;

                    // The list was written while generating the statement for this same pass, so
                    // it names exactly the columns that pass modified.
                    List<String> listAlteredColumns = 
                            mapAlteredColumns.get(tableName);

                    if (listAlteredColumns != null) {
                        StringBuffer sbUpdateColumnTrim = new StringBuffer();

                        for (String strCurrColumn : listAlteredColumns) {
                            if (sbUpdateColumnTrim.length() != 0) {
                                sbUpdateColumnTrim.append(", ");
                            }
                            sbUpdateColumnTrim.append(strCurrColumn).
                                    append(" = TRIM(BOTH CHAR(0x00) FROM ").
                                    append(strCurrColumn).append(")");
                        }
                        // For columns NAME and CODE of table Part this yields "UPDATE Part SET
                        // NAME = TRIM(BOTH CHAR(0x00) FROM NAME), CODE = TRIM(BOTH CHAR(0x00) FROM
                        // CODE)".
                        sbUpdateColumnTrim.insert(0, "UPDATE " + tableName + " SET ");
                        System.out.println("DEBUG: " + sbUpdateColumnTrim.toString());

                        EPDBConnector.executeCachedUpdate(sbUpdateColumnTrim.toString());
                    }
                }
                // After the loop this slot holds the latin2 statement, because the second pass
                // overwrites the binary one.
                strArrayAlterTableStatement[1] = alterTableStatement;
            }
        } else {
            String alterTableStatement =
                    generateAlterTableQueriesToSetEncodings(tableName,
                    strCharSet, strCollation);

            alterTableStatement = 
                    forcedDevServTableEncode(tableName, strCharSet, 
                        strCollation, alterTableStatement);

            EPDBConnector.executeCachedUpdate(alterTableStatement);

            strArrayAlterTableStatement[0] = tableName;                            
            strArrayAlterTableStatement[1] = alterTableStatement;                            
        }
        return strArrayAlterTableStatement;
    }

    /**
     * Works only when the device service table's own statement has no MODIFY clause. It then
     * generates the statement for the TARGETTBL table, cuts out the MODIFY clause of the DVID
     * column, and rewrites it as a MODIFY of column DEVICE on the device service table, recording
     * DEVICE as its altered column. Any failed lookup returns the input statement unchanged.
     */
    private String forcedDevServTableEncode(String tableName, String currEncoding,
            String strCollation, String alterTableStatement) throws SQLException {
        List<String> listAlteredTableColumns = new ArrayList<String>();
        
        String deviceServiceTable = IMEnvBase.getEnv("DEVSERVTBL");
        String targetTable = IMEnvBase.getEnv("TARGETTBL");

        // By Java precedence the early return fires when the statement is non-null and contains
        // MODIFY, or when the table name is null, or when it is not the device service table.
        if (alterTableStatement != null && alterTableStatement.contains("MODIFY") ||
                tableName == null || !tableName.equals(deviceServiceTable)) {
            return alterTableStatement;
        }
        // Built with the same encoding pass and collation as the caller, so in a latin2 run the
        // binary and latin2 passes each get a matching clause.
        String resultAlterTableStatement = 
                generateAlterTableQueriesToSetEncodings(targetTable,
                currEncoding, strCollation);
        
        String name = null;
        String colid = null;
        boolean isIdField = false;
        
        //   SPS: SELECT f.DBNAME, f.COLID, tab.ID_FIELD
        //  FROM: FIELDS AS f  INNER JOIN  Dctables AS tab
        //  WHERE: f.COLID=tab.COLID
        //WHERE_2: tab.TABLENAME: Target
        //WHERE_3: tab.COLID: DVID
        String strQuery = "SELECT f.DBNAME, f.COLID, tab.ID_FIELD " +
                "FROM " + IMEnvBase.getEnv("FIELDSTBL") + " as f " +
                "inner join Dctables as tab on f.COLID=tab.COLID " +
                "WHERE tab.TABLENAME ='Target' AND tab.COLID = 'DVID' "+
                "ORDER BY f.ID";
        
        // More than one row is treated as an error.
        try (SmartPreparedStatement ps = EPDBConnector.getCachedSps(strQuery);
                ResultSet rs = ps.executeQuery()) {  
            // Exactly one row is accepted; a second row stops the rewrite and returns the original
            // statement.
            while (rs.next()) {
                if (name != null) {
                    System.err.println(strQuery + " resulted more then one rows.");
                    return alterTableStatement;
                }
                name = rs.getString("f.DBNAME");
                colid = rs.getString("f.COLID");
                isIdField = rs.getString("tab.ID_FIELD").equals("Y") ? true:false;
            } 
        }
        // All three values must be present and ID_FIELD must be Y before the column clause is
        // looked for.
        if (name == null || name.equals("") || colid == null || 
                colid.equals("") || !isIdField) {

            StringBuffer sbErrorMsg = new StringBuffer();
            sbErrorMsg.append("ERROR:");
            sbErrorMsg.append(" name: " + ((name == null) ? "null" : name));
            sbErrorMsg.append(" colid: " + ((colid == null) ? "null" : colid));
            sbErrorMsg.append(!isIdField ? " ID_FIELD is not Y" : "");

            System.err.println(sbErrorMsg.toString());

            return alterTableStatement;
        }
        int targetTableIndex = resultAlterTableStatement.indexOf(targetTable);

        // The DEFAULT CHARACTER SET tail is kept as-is later, so the rewritten statement ends the
        // same way as a generated one.
        int defaultChSIndex = resultAlterTableStatement.indexOf("DEFAULT CHARACTER SET");
        int modifyIndex = resultAlterTableStatement.indexOf("MODIFY");
        int commaIndex = resultAlterTableStatement.indexOf(",");

        String actualFieldRow = "";
        
        // Walks the MODIFY keywords and commas in step, pairing the n-th MODIFY with the n-th
        // comma, since each generated clause ends with ",\n". The loop ends when either runs out
        // or a MODIFY does not come before its comma. For example, in "ALTER TABLE Tg MODIFY X
        // CHAR(4) ...,\nMODIFY D CHAR(16) ...,\nDEFAULT ..." the first segment is checked for the
        // column name, then the second.
        while (!(modifyIndex == -1 || commaIndex == -1 || modifyIndex >= commaIndex
                || commaIndex > resultAlterTableStatement.length())) {
            
            actualFieldRow = 
                    resultAlterTableStatement.substring(modifyIndex, commaIndex);
            if (actualFieldRow.contains(name)) {
                break;
            }
            modifyIndex = resultAlterTableStatement.indexOf("MODIFY", 
                                                            modifyIndex + 1);
            commaIndex = resultAlterTableStatement.indexOf(",",
                                                            commaIndex + 1);
        }

        // The segment matches when it contains the column name anywhere, not only right after
        // MODIFY.
        if (actualFieldRow == null || !actualFieldRow.contains(name)) {
            System.err.println("ERROR: " + name + " field was not found.");
            return alterTableStatement;
        }

        if (targetTableIndex == -1) {
            System.err.println("ERROR: " + targetTable + " table name was not found.");
            return alterTableStatement;
        }

        // Keeps the leading "\nALTER TABLE ", puts the device service table name, the single found
        // clause and ",\n", and then everything from DEFAULT CHARACTER SET on. For example
        // "\nALTER TABLE Tg MODIFY X ...,\nMODIFY D CHAR(16) ... AFTER X,\nDEFAULT CHARACTER SET
        // utf8" becomes "\nALTER TABLE DS MODIFY D CHAR(16) ... AFTER X,\nDEFAULT CHARACTER SET
        // utf8".
        resultAlterTableStatement = 
                resultAlterTableStatement.substring(0, targetTableIndex) +
                        deviceServiceTable + " " + actualFieldRow + ",\n" +
                resultAlterTableStatement.substring(defaultChSIndex);

        // Only the first occurrence is renamed, which is the column name right after MODIFY;
        // replaceFirst reads the name as a regular expression.
        resultAlterTableStatement = 
                resultAlterTableStatement.replaceFirst(name, "DEVICE");
        
        // The positioning words taken from the Target table are removed, so the DEVICE column
        // keeps its place in the device service table.
        resultAlterTableStatement = 
                resultAlterTableStatement.replaceFirst("FIRST", "");
        
        resultAlterTableStatement =
                resultAlterTableStatement.replaceFirst("AFTER \\w+", "");

        System.out.println("resultAlterTableStatement: " + resultAlterTableStatement);
        
        // Overwrites any earlier entry for this table, so the trim step and rebuildIndexes see
        // DEVICE as its only altered column.
        listAlteredTableColumns.add("DEVICE");
        
        mapAlteredColumns.put(tableName, listAlteredTableColumns);

        return resultAlterTableStatement;
    }
    
    /**
     * Takes a ready WHERE condition on TABLE_NAME, loads every index column row for those tables
     * from INFORMATION_SCHEMA.STATISTICS, groups the rows into one TableIndexes per table, and
     * keeps the indexes that contain a column listed in mapAlteredColumns. Those indexes go to the
     * list overload, which drops and recreates them.
     */
    private void rebuildIndexes(String strTablesToRebuild) throws SQLException {
        List<TableIndexes> listAllTableIndexes;

        // An empty condition would leave a bare WHERE, so nothing is queried and only a message is
        // printed.
        if (strTablesToRebuild.length() != 0) {
            listAllTableIndexes = new ArrayList<TableIndexes>();
            //  SPS: SELECT DISTINCT TABLE_NAME, INDEX_NAME, COLUMN_NAME,
            //       NON_UNIQUE, INDEX_TYPE
            //  FROM: INFORMATION_SCHEMA.STATISTICS
            //  WHERE: TABLE_NAME = XY
            String query = "SELECT DISTINCT TABLE_NAME, INDEX_NAME, " +
                    "COLUMN_NAME, NON_UNIQUE, INDEX_TYPE " +
                    "FROM INFORMATION_SCHEMA.STATISTICS " +
                    "WHERE " + strTablesToRebuild;

            System.out.println(query);
            try (SmartPreparedStatement psGetIndexes = 
                    EPDBConnector.getCachedSps(query);
                    ResultSet rsIndexes = psGetIndexes.executeQuery()) {

                while (rsIndexes.next()) {
                    String tableName = rsIndexes.getString("TABLE_NAME");

                    int tableIndexesIndex = -1;
                    // Looks for an earlier TableIndexes for this table by calling equals with the
                    // table name; the last match wins.
                    for (int i = 0; i < listAllTableIndexes.size(); i++) {
                        if (listAllTableIndexes.get(i).equals(tableName)) {
                            tableIndexesIndex = i;
                        }
                    }
                    TableIndexes ti;
                
                    if (tableIndexesIndex != -1) {
                        ti = listAllTableIndexes.get(tableIndexesIndex);
                    }
                    else  {
                        ti = new TableIndexes(tableName);
                    }
                    // STATISTICS returns one row per column of an index, so a multi-column index
                    // arrives as several rows with the same INDEX_NAME.
                    ti.addIndexName(rsIndexes.getString("INDEX_NAME"),
                            rsIndexes.getString("COLUMN_NAME"),
                            rsIndexes.getString("NON_UNIQUE"),
                            rsIndexes.getString("INDEX_TYPE"));
                
                    if (tableIndexesIndex == -1)  {
                        listAllTableIndexes.add(ti);
                    }
                }
            }
            System.out.println("DEBUG -- All indexes:");
            for (TableIndexes tiCurr : listAllTableIndexes) {
                System.out.println(tiCurr);
            }
            List<TableIndexes> listIndexesToRebuild = new ArrayList<TableIndexes>();

            // Only tables that have an entry in mapAlteredColumns are considered, and only their
            // altered columns are matched against the index columns.
            if (!mapAlteredColumns.isEmpty()) {
                for (TableIndexes tiCurr : listAllTableIndexes) {
                    for (String tableName : mapAlteredColumns.keySet()) {
                        if (tiCurr.getStrTableName().equals(tableName)) {

                            List<String> listAlteredColumns = mapAlteredColumns.get(tableName);

                            for (String alteredColumn : listAlteredColumns) {
                                List<TableIndexAndColums> tableIndexesAndColumns =
                                        tiCurr.getListIndexAndColumnNames();
                                // Advances i to the first index of the table whose
                                // getTableIndexName returns non-null for the altered column.
                                int i = 0;
                                while (i < tableIndexesAndColumns.size() &&   
                                        (tableIndexesAndColumns.get(i).
                                        getTableIndexName(alteredColumn) == null)) {
                                    i++;
                                }
                                if (i < tableIndexesAndColumns.size() ||
                                        tableIndexesAndColumns.get(i - 1).
                                        getTableIndexName(alteredColumn) != null) {

                                    // Adds the found index to the entry already collected for this
                                    // table, or starts a new entry when none exists.
                                    boolean isExists = false;
                                    for (int k = 0; k < listIndexesToRebuild.size(); k++) {
                                        TableIndexes currTableIndexes = 
                                                listIndexesToRebuild.get(k);
                                        if (currTableIndexes.equals(tableName)) {
                                            currTableIndexes.addIndex(
                                                tableIndexesAndColumns.get(i));
                                            isExists = true;
                                        }
                                    }
                                    if (!isExists) {
                                        TableIndexes currTableIndexes =
                                                new TableIndexes(tableName);
                                        currTableIndexes.addIndex(
                                                tableIndexesAndColumns.get(i));
                                        listIndexesToRebuild.add(currTableIndexes);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (!listIndexesToRebuild.isEmpty()) {
                System.out.println("\n\n--------------------------DEBUG: INDEXES TO REBUILD:");
                for (TableIndexes ti : listIndexesToRebuild) {
                    System.out.println(ti);
                }
            }
            // With an empty list the overload loops over nothing and no index is touched.
            rebuildIndexes(listIndexesToRebuild);
        } else {
            System.out.println("strTablesToRebuild is empty");
        }
    }

    /**
     * For each collected index, builds the CREATE statement first, then drops the existing index
     * and runs the new definition. PRIMARY becomes "ALTER TABLE t ADD PRIMARY KEY ( cols )"; any
     * other index fills the placeholders in order, for example a unique BTREE index idx_a on
     * columns A and B of table T gives "CREATE UNIQUE INDEX idx_a  USING BTREE ON T ( A, B )".
     */
    private void rebuildIndexes(List<TableIndexes> listIndexesToRebuild) throws SQLException {
        
        for (TableIndexes tableIndexes : listIndexesToRebuild) {
            String strTableName = tableIndexes.getStrTableName();
            List<TableIndexAndColums> listIndexAndColumnNames = 
                        tableIndexes.getListIndexAndColumnNames();

            boolean isPrefixNeeded = false;
            // One builder is shared by all indexes, so it is emptied before each column list is
            // written.
            StringBuffer sbCurrColumnName = new StringBuffer();

            for (TableIndexAndColums tableIndexAndColumns : listIndexAndColumnNames) {
                
                String strIndexName = tableIndexAndColumns.getStrTableIndexName();
                List<String> listColumnNames = 
                            tableIndexAndColumns.getListTableColumnNames();
                boolean isIndexUnique = tableIndexAndColumns.isUnique();
                String strIndexType = tableIndexAndColumns.getStrIndexType();
                
                String createIndexSql;
                
                if (strIndexName.equalsIgnoreCase("PRIMARY")){
                    
                    String strCreatePrimaryIndex = "ALTER TABLE " +
                            "XX ADD PRIMARY KEY ( XX )";

                    // The first XX takes the table name and the second the column list;
                    // replaceFirst always fills the leftmost XX still left.
                    strCreatePrimaryIndex =
                            strCreatePrimaryIndex.
                            replaceFirst("XX", strTableName);

                    isPrefixNeeded = false;
                    sbCurrColumnName.delete(0, sbCurrColumnName.length());

                    for (String strCurrColumnName : listColumnNames) {
                        if (!isPrefixNeeded) {
                            isPrefixNeeded = true;
                        } else {
                            sbCurrColumnName.append(", ");
                        }
                        sbCurrColumnName.append(strCurrColumnName);
                    }

                    strCreatePrimaryIndex = 
                            strCreatePrimaryIndex.replaceFirst("XX",
                            sbCurrColumnName.toString());
                    
                    createIndexSql = strCreatePrimaryIndex;
                    
                } else {
                    // The identifiers are put directly into the statement text.
                    String strCreateIndexSqlStatement = 
                            "CREATE XX INDEX XX XX ON XX ( XX )";

                    // The five placeholders are filled left to right, so the order of these calls
                    // decides which value goes where: uniqueness, index name, USING clause, table,
                    // columns.
                    strCreateIndexSqlStatement =
                            strCreateIndexSqlStatement.
                            replaceFirst("XX", isIndexUnique ? "UNIQUE":"");

                    strCreateIndexSqlStatement = 
                            strCreateIndexSqlStatement.
                            replaceFirst("XX", strIndexName);

                    if (strIndexName != null && strIndexName.length() > 0) {
                        strCreateIndexSqlStatement = 
                            strCreateIndexSqlStatement.
                            replaceFirst("XX", " USING " + strIndexType);                                        
                    } else {
                        strCreateIndexSqlStatement = 
                        strCreateIndexSqlStatement.
                        replaceFirst("XX", "");
                    }
                    strCreateIndexSqlStatement = 
                            strCreateIndexSqlStatement.
                            replaceFirst("XX", strTableName);

                    isPrefixNeeded = false;
                    sbCurrColumnName.delete(0, sbCurrColumnName.length());

                    for (String strCurrColumnName : listColumnNames) {
                        if (!isPrefixNeeded) {
                            isPrefixNeeded = true;
                        } else {
                            sbCurrColumnName.append(", ");
                        }
                        sbCurrColumnName.append(strCurrColumnName);
                    }
                    strCreateIndexSqlStatement =
                            strCreateIndexSqlStatement.replaceFirst("XX",
                            sbCurrColumnName.toString());
                    
                    createIndexSql = strCreateIndexSqlStatement;
                }
                // The old index is dropped right before the new definition runs, so the name is
                // free again when the CREATE is executed.
                dropIndex(strIndexName, strTableName);

                System.out.println("DEBUG MESSAGE!!!!\npsCreateIndex: " + createIndexSql);
                EPDBConnector.executeCachedUpdate(createIndexSql);                
            }
        }
    }
    
    /**
     * Drops one index by name; the name PRIMARY is quoted with backticks because PRIMARY is a
     * reserved word in the server's SQL, while other names go into the text as they are.
     */
    private void dropIndex(String strIndexName, String strTableName) throws SQLException {
        String strTableIndexName;
        if (strIndexName.equalsIgnoreCase("PRIMARY")){
            strTableIndexName = "`" + strIndexName + "`";
        } else {
            strTableIndexName = strIndexName;
        }
        
        // The identifiers are put directly into the statement text.
        String dropIndexSql = "DROP INDEX " + strTableIndexName +
                " ON " + strTableName;
        System.out.println("DEBUG MESSAGE!!!!\npsDropIndex: " + dropIndexSql);
        EPDBConnector.executeCachedUpdate(dropIndexSql);
    }

    /**
     * Reads the column definitions of one table in field order and builds one MODIFY clause for
     * each CHAR, VARCHAR or TEXT column that has no type-level charset and no BINARY in its type,
     * then appends the table's default character set. The result looks like "\nALTER TABLE T
     * MODIFY c1 ...,\nMODIFY c2 ...,\nDEFAULT CHARACTER SET cs COLLATE coll", and the modified
     * columns are recorded in mapAlteredColumns.
     */
    private String generateAlterTableQueriesToSetEncodings(String strTableName,
            String strCharSet, String strCollation) throws SQLException {
        
        StringBuffer sbCreateClause = new StringBuffer();
        List<String> listAlteredTableColumns = new ArrayList<String>();

        //   SPS: SELECT f.DBNAME, f.ISNOTNULL, t.DBTYPE,
        //        t.CHARSET, t.LEN, t.DEFVAL, tab.AUTO_INC, f.MAXLEN
        //  FROM: table TYPES as t inner join (table FIELDS as f inner join 
        //        table Dctables as tab on f.COLID=tab.COLID) on f.VR=t.VR
        // WHERE: tab.TABLENAME = ?
        //   ORDER: f.ID
        String strQuery = "SELECT f.DBNAME, f.ISNOTNULL, t.DBTYPE, t.CHARSET, " +
                "t.LEN, t.DEFVAL, tab.AUTO_INC, f.MAXLEN "+
                "FROM " + IMEnvBase.getEnv("TYPESTBL") + 
                    " as t inner join (" + IMEnvBase.getEnv("FIELDSTBL") + " as f " +
                    "inner join Dctables as tab on f.COLID=tab.COLID) on f.VR=t.VR " +
                    "WHERE tab.TABLENAME =? ORDER BY f.ID";
        // prevCol follows every row, skipped columns included, so each clause's AFTER names the
        // column directly before it in field order.
        String prevCol = null;
        String name = null;
        String strAlterTableCollation = null;
        
        System.out.println(strQuery);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
                strQuery, new Object[]{strTableName});
                ResultSet rs = sps.executeQuery()) {     
            while (rs.next()) {
                boolean isCharOrVarchar = false;
                prevCol = name;
                name = rs.getString("f.DBNAME");
                String type = rs.getString("t.DBTYPE");
                String charset = rs.getString("t.CHARSET");
                int length = rs.getInt("t.LEN");
                int maxlen = rs.getInt("f.MAXLEN");

                // The length is limited to the field's maximum length.
                if (maxlen != 0 && maxlen < length) {
                    length = maxlen;
                    System.out.println("\nLength changed to " + length);
                }


                type = type.toUpperCase();

                // Inserts the length after the base type name and keeps any suffix; for example
                // "char" with length 10 becomes "CHAR(10)" and "varchar" with length 32 becomes
                // "VARCHAR(32)". TEXT gets no length.
                if (type.startsWith("CHAR")) {
                    type = "CHAR(" + length + ")" + type.substring(4);
                    isCharOrVarchar = true;
                } else if (type.startsWith("VARCHAR")) {
                    type = "VARCHAR(" + length + ")" + type.substring(7);
                    isCharOrVarchar = true;
                } else if (type.equals("TEXT")) {
                    isCharOrVarchar = true;
                }

                // Character types get a single quote as separator, so their default values come
                // out as quoted strings.
                String strTheRestColDef = getTheRestColDef(rs, prevCol, isCharOrVarchar ? "'" : "");

                // The COLLATE text is built once and placed right after CHARACTER SET in each
                // clause; the same text is reused for the table default at the end.
                if (strCollation != null && strCharSet != BINARY_ENCODING) {
                    if (strAlterTableCollation == null) {
                        strAlterTableCollation = 
                                " COLLATE " + strCollation;
                    }
                    strTheRestColDef = strAlterTableCollation + strTheRestColDef;
                }

                // Columns with a defined charset, non character columns and
                // binary types are skipped.
                String strUpCaseType = type.toUpperCase();
                // Columns with a type-level charset, non-character columns and binary types are
                // only logged as skipped, but they still count as prevCol for the following
                // clause.
                if ((charset == null || "".equals(charset)) && isCharOrVarchar &&
                        !strUpCaseType.contains("BINARY")) {
                    sbCreateClause.append("MODIFY ").append(name).append(" ").append(type);
                    sbCreateClause.append(" CHARACTER SET ").append(strCharSet).append(strTheRestColDef);
                    sbCreateClause.append(",\n");

                    listAlteredTableColumns.add(name);
                } else {
                    System.out.println("skipped: |" + name +
                            (charset != null && !"".equals(charset) ? 
                            "| charset: " + charset + ", " : "| ")+
                            "type: " + type);
                }
            }
        }
        // Without a collation the table default gets only CHARACTER SET.
        if (strAlterTableCollation == null) strAlterTableCollation = "";
        
        sbCreateClause.append("DEFAULT CHARACTER SET ").append(strCharSet).append(strAlterTableCollation);
        // The statement starts with a newline, which forcedDevServTableEncode keeps when it
        // splices the device service table name in.
        sbCreateClause.insert(0, "\nALTER TABLE " + strTableName + " ");

        System.err.println(sbCreateClause.toString());
        
        // A table with no modified columns keeps whatever entry it had before, so an entry written
        // earlier, such as DEVICE for the device service table, survives.
        if (!listAlteredTableColumns.isEmpty()) {
            mapAlteredColumns.put(strTableName, listAlteredTableColumns);
        }
        return sbCreateClause.toString();
    }

    /**
     * Builds the tail of a column definition in the order NOT NULL, auto_increment, DEFAULT, then
     * FIRST or AFTER. For example ISNOTNULL Y, AUTO_INC N, DEFVAL abc on a character column after
     * column ID gives " NOT NULL DEFAULT 'abc' AFTER ID", with the value passed through
     * Helper.sqlEncode.
     */
    private String getTheRestColDef(ResultSet rs, String prevCol, 
            String separator) throws SQLException {
        
        StringBuffer sbColDef = new StringBuffer();
        boolean fisNotNull = "Y".equals(rs.getString("f.ISNOTNULL")) ? true : false;
        String fDefVal = rs.getString("t.DEFVAL");
        boolean fisAutoInc = "Y".equals(rs.getString("tab.AUTO_INC")) ? true : false;
        
        if (fisNotNull) {
            sbColDef.append(" NOT NULL");
        }
        if (fisAutoInc) {
            sbColDef.append(" auto_increment");
        }
        // Auto-increment columns never get a DEFAULT clause, whatever DEFVAL holds.
        if (fDefVal != null && !fDefVal.equals("") && !fisAutoInc) {
            sbColDef.append(" DEFAULT " + separator +
                    Helper.sqlEncode(fDefVal) + separator);

        } else if (fisNotNull && !fisAutoInc && fDefVal != null) {
            sbColDef.append(" DEFAULT " + separator + fDefVal + separator);
        }
        // The first column read, which has no previous column, is placed FIRST.
        if (prevCol == null )
            sbColDef.append(" FIRST");
        else
            sbColDef.append(" AFTER " + prevCol);

        return sbColDef.toString();
    }

    /**
     * Parses the command line and starts one of the two modes. With at most five arguments, an
     * argument equal to -t switches to table mode: every other argument is copied in order into a
     * three-slot array, except the first -f, which turns forcing on. For example "-f latin2 -t
     * Part" gives forcing on and arguments ["latin2", "Part"] with count 2.
     */
    public static void main(String[] args) {
        String strErrorMessage = "~/component/cases/convertDatabase.sh <character set> [ <collation> ] [-f] [-t <table>]\n\t<character set>: Supported: latin2 | utf8\n\t<collation>: Any collation name from mysql \"SHOW COLLATION\" command.\n\t-t <table>: Any table from \"imagemedical\" database.\n\t-f: Force the conversion.";
        // Three slots match the table, character set and collation that table mode accepts.
        String[] arguments = new String[3];
        boolean isTableModeEnabled = false;
                    
        // Table mode.
        if (args.length <= 5) {

            for (int i = 0; i < args.length; i++) {
                if (args[i].equals(TABLE_MODE_PARAMETER)) {
                    int j = 0;
                    int k = 0;
                    while (j < i) {
                        if (!isForcedToEncode && args[j].equals(ENCODING_FORCE_PARAMETER)) {
                            isForcedToEncode = true;
                            j++;
                            continue;
                        }
                        arguments[k] = args[j];
                        k++;
                        j++;
                    }
                    // The -t argument itself is skipped; the table name is not taken from the slot
                    // right after -t but found by elimination in the table-mode constructor.
                    j = i + 1;
                    while (j < args.length){
                        if (!isForcedToEncode && args[j].equals(ENCODING_FORCE_PARAMETER)) {
                            isForcedToEncode = true;
                            j++;
                            continue;
                        }
                        arguments[k] = args[j];
                        k++;
                        j++;
                    }
                    new ConvertDatabase(arguments, k);
                    isTableModeEnabled = true;
                    break;
                }
            }
        }
        // Table mode has finished its work, so the database-wide mode must not run as well.
        if (isTableModeEnabled) {
            return;
        }
        // Outside table mode, three arguments must include -f, which is removed before the other
        // two are passed on in their original order; any other three arguments only print the
        // usage text.
        if (args.length == 3) {
            if (args[0].equals(ENCODING_FORCE_PARAMETER)) {
                isForcedToEncode = true;
                new ConvertDatabase(args[1], args[2]);
            } else if (args[1].equals(ENCODING_FORCE_PARAMETER)) {                
                isForcedToEncode = true;
                new ConvertDatabase(args[0], args[2]);
            } else if (args[2].equals(ENCODING_FORCE_PARAMETER)) {
                isForcedToEncode = true;
                new ConvertDatabase(args[0], args[1]);
            } else {
                System.err.println(strErrorMessage);
            }
        } else if (args.length == 2) {
            // Two arguments may be a character set with a collation or with -f; the constructor
            // works out which.
            new ConvertDatabase(args[0], args[1]);
        } else if (args.length == 1) {
            new ConvertDatabase(args[0], null);
        } else {
            System.err.println(strErrorMessage);
        }
    }
}
