/*
 * Command-line check of a stat file. It loads a StringStat, converts each pattern argument with
 * normalizePattern for the chosen collation and its character set, and prints the model's prefix
 * probability for it. -s and -c take the next argument, and every other argument is a pattern. At
 * least one pattern is needed before anything is read.
 */
package mellevex.imtables.queryqualifier.evaluator;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.util.Helper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class StringStatTest {
    /**
     * Resolves a collation's character set with SHOW COLLATION. No row, or an SQL error, becomes a
     * RuntimeException that quotes the query.
     */
    private static String getCharsetForCollation(String collation) {
        String query = "show collation where Collation=?";
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, collation);
                ResultSet rs = sps.executeQuery()) {
            if (!rs.next()) {
                throw new RuntimeException("The query " + query + " (generated for collation '" + collation + "') did not return a result");
            }
            return rs.getString("Charset");
        } catch (SQLException se) {
            throw new RuntimeException("The query " + query + " (generated for collation " + collation + ") caused: " + Helper.toString(se));
        }
    }
    
    public static void main(String[] args) {
        // The order given here is overwritten by read, which takes the order from the file.
        StringStat ss = new StringStat(3);
        if (args.length == 0) {
            System.out.println("Usage: StringStatTest [-s <statfile>] [-c <collation] <pattern1> [<pattern2> [..[<patternn>]..]]\n"
                    + "<statfile> defaults to ./stringstat.stat\n"
                    + "<collation> defaults to latin1_swedish_ci");
            return;
        }
        String statFileName = "./stringstat.stat";
        String collation = "latin1_swedish_ci";
        List<String> patterns = new Vector<>();
        for (int i=0; i<args.length; i++) {
            switch (args[i]) {
                case "-s":
                    if (args.length < i+2) {
                        System.out.println("Missing file argument after -s\n");
                        return;
                    } else {
                        statFileName = args[++i];
                    }
                    break;
                case "-c":
                    if (args.length < i+2) {
                        System.out.println("Missing string argument after -c\n");
                        return;
                    } else {
                        collation = args[++i];
                    }
                    break;
                default:
                    patterns.add(args[i]);
            }
        }
        if (patterns.size() == 0) {
            System.out.println("No patterns specified, exiting.");
            return;
        }
        // A read failure only prints a message; the run then goes on to score the patterns with
        // whatever state ss holds.
        try {
            ss.read(statFileName);
            System.out.println("Reading stat file, done.");
        } catch (FileNotFoundException fnfe) {
            System.out.println("Stat file not found\n");
        } catch (IOException fnfe) {
            System.out.println("Error reading stat file\n");
        }
        String charset = getCharsetForCollation(collation);
        for (String pattern : patterns) {
            // The printed value is the product of the per-symbol probabilities from probPrefix,
            // shown with eight decimals.
            double prob = ss.probPrefix(StringStatisticsEvaluator.normalizePattern(null, charset, collation, pattern));
            System.out.println("Probability of strings starting with " + pattern + "=" + String.format("%.8f", prob));
        }
    }
}
