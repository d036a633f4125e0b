/*
 * Builds StringStat files from the contents of database columns. For each requested column it
 * reads the MySQL WEIGHT_STRING bytes, so the model learns the collation's sort-key bytes rather
 * than raw text. It feeds those bytes as unsigned ints into an order-3 StringStat and writes one
 * file per column, named from its key and collation. With no where clause and more than 100000
 * reported rows, rows are sampled through RAND(). Every overload ends in the map-based
 * generateStatFile; main only parses arguments and calls it.
 */
package mellevex.imtables.queryqualifier.evaluator;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StringStatBuilder {
    /**
     * Reads the column's collation from information_schema; the parameter named dbName holds the
     * column name. No row, or an SQL error, becomes a RuntimeException that quotes the query.
     */
    private static String getCollation(String table, String dbName) {
        String query = "select COLLATION_NAME from information_schema.columns where TABLE_SCHEMA = 'imagemedical' and TABLE_NAME = ? and COLUMN_NAME = ?";
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, table, dbName);
                ResultSet rs = sps.executeQuery()) {
            if (!rs.next()) {
                throw new RuntimeException("The query " + query + " (generated for table '" + table + "' / column '" + dbName + "') did not return a result");
            }
            return rs.getString("COLLATION_NAME");
        } catch (SQLException se) {
            throw new RuntimeException("The query " + query + " (generated for table '" + table + "' / column '" + dbName + "') caused: " + Helper.toString(se));
        }
    }
    
    /**
     * Each option takes the next argument; a missing value prints a message and exits. An unknown
     * argument is printed and parsing goes on. -t, -c and -cv must all be present before
     * generation starts.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("Usage: StringStatBuilder -t <tableName> -c <column> -cv <COLID_or_VR_to_assign_to> [-o <outputDirectory>] [-wc <whereClause>]\n"
                    + "<outputDirectory> defaults to the current directory.\n"
                    + "<whereClause> it may be something like THEDATE>'20150501'. The default is empty for tables with less than 100000 rows, for big tables it is 'RAND() < 100000/<numofrows>'");
            return;
        }
        String table = null;
        String dbName = null;
        String cv = null;
        String outDirName = "";
        String whereClause = null;
        for (int i=0; i<args.length; i++) {
            switch (args[i]) {
                case "-t":
                    if (args.length < i+2) {
                        System.out.println("Missing string argument after -t\n");
                        return;
                    } else {
                        table = args[++i];
                    }
                    break;
                case "-c":
                    if (args.length < i+2) {
                        System.out.println("Missing string argument after -c\n");
                        return;
                    } else {
                        dbName = args[++i];
                    }
                    break;
                case "-cv":
                    if (args.length < i+2) {
                        System.out.println("Missing string argument after -cv\n");
                        return;
                    } else {
                        cv = args[++i];
                    }
                    break;
                case "-o":
                    if (args.length < i+2) {
                        System.out.println("Missing directory name argument after -o\n");
                        return;
                    } else {
                        outDirName = args[++i];
                        // A trailing slash is added so the file name can be appended directly. The
                        // empty default means the current directory.
                        if (!outDirName.endsWith("/")) {
                            outDirName += "/";
                        }
                    }
                    break;
                case "-wc":
                    if (args.length < i+2) {
                        System.out.println("Missing string argument after -wc\n");
                        return;
                    } else {
                        whereClause = args[++i];
                    }
                    break;
                default:
                    System.out.println("Invalid argument '" + args[i] + "'\n");
            }
        }
        if (table == null) {
            System.out.println("Table not specified.");
            return;
        }
        if (dbName == null) {
            System.out.println("Column not specified.");
            return;
        }
        if (cv == null) {
            System.out.println("COLID or VR not specified.");
            return;
        }
        generateStatFile(table, dbName, cv, outDirName, whereClause);
    }
    
    /**
     * Used by the overloads that take no output directory; those also pass no where clause.
     */
    private static final String DEFAULT_LOCATION = IMEnv.ENV_CONF + "/";

    public static void generateStatFile(String table, String dbName, String cv) {
        generateStatFile(table, dbName, cv, DEFAULT_LOCATION, null);
    }
    
    public static void generateStatFile(String table, String dbName, String cv, String outDirName, String whereClause) {
        Map<String, String> cv2DbnameMap = new HashMap<>();
        cv2DbnameMap.put(cv, dbName);
        generateStatFile(table, cv2DbnameMap, outDirName, whereClause);
    }

    public static void generateStatFile(String table, Map<String, String> cv2DbnameMap) {
        generateStatFile(table, cv2DbnameMap, DEFAULT_LOCATION, null);
    }
    
    public static void generateStatFile(String table, Map<String, String> cv2DbnameMap, String outDirName, String whereClause) {
        // Each key gets its own order-3 StringStat, and all of them are filled in a single pass
        // over one query.
        Map<String, StringStat> ssMap = new HashMap<>();
        Set<String> cvSet = cv2DbnameMap.keySet();
        for (String cv : cvSet) {
            ssMap.put(cv, new StringStat(3));
        }
        // The row count is looked up only when the caller gave no where clause; a caller's clause
        // is used as is.
        if (whereClause == null) {
            String query = "select table_rows from information_schema.tables where table_schema = 'imagemedical' and table_name=?";
            int numOfRows;
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, table);
                    ResultSet rs = sps.executeQuery()) {
                rs.next();
                numOfRows = rs.getInt(1);
            } catch (SQLException se) {
                throw new RuntimeException("The query " + query + " (generated for table '" + table + "') caused: " + Helper.toString(se));
            }
            if (numOfRows > 100000) {
                // Example: 400000 rows give "RAND() < 0.25", which keeps about a quarter of the
                // rows, roughly 100000.
                whereClause = "RAND() < " + 100000.0/numOfRows;
            }
        }
        StringBuilder selectClause = new StringBuilder();
        for (String cv : cvSet) {
            // Each column gets the alias W_<key> so its bytes can be read back by key, and
            // substring(2) drops the leading ", ". Example: key A on column NAME gives "select
            // WEIGHT_STRING( NAME ) as W_A from <table>".
            selectClause.append(", WEIGHT_STRING( ").append(cv2DbnameMap.get(cv)).append(" ) as W_").append(cv);
        }
        String.join(",", cv2DbnameMap.values());
        StringBuilder query = new StringBuilder("select ").append(selectClause.substring(2)).append(" from ").append(table).append(whereClause == null ? "" : " where " + whereClause);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString());
                ResultSet rs = sps.executeQuery()) {
            while (rs.next()) {
                for (String cv : cvSet) {
                    byte[] bArr = rs.getBytes("W_"+cv);
                    int[] res = new int[bArr.length];
                    for (int i=0; i<bArr.length; i++) {
                        // Masking with 0xFF turns signed bytes into 0..255, the range the
                        // byte-wide stat file keeps.
                        res[i] = bArr[i] & 0xFF;
                    }
                    ssMap.get(cv).addStat(res);
                }
            }
        } catch (SQLException se) {
            throw new RuntimeException("The query " + query + " (generated for table '" + table + "') caused: " + Helper.toString(se));
        }
        try {
            for (String cv : cvSet) {
                // The collation is looked up per column after counting. It is passed with the key
                // to getStatFileName to form the file name inside outDirName.
                String collation = getCollation(table, cv2DbnameMap.get(cv));
                ssMap.get(cv).write(outDirName + StringStatisticsEvaluator.getStatFileName(cv, collation));
            }
            System.out.println("Done.");
        } catch (FileNotFoundException fnfe) {
            System.out.println("File not found\n");
            return;
        } catch (IOException fnfe) {
            System.out.println("Error writing file\n");
            return;
        }
        
    }
}
