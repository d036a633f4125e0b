/*
 * Sets the variables IMEnv reads and builds a fresh test database from the bundled SQL script. It
 * then runs SqlTables.main for Dcstudy twice: the first run's columns are compared with the
 * metadata, and the second run's CREATE TABLE text with the first. The columns helpers run one
 * query on a new connection to the test database and collect one column of its rows.
 */
package cases;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.TestEnv;

/**
 * cases.SqlTables makes Dcstudy in a database of its own on the local MariaDB (127.0.0.1:3306, root) from the
 * metadata rows that sql/dctables.sql ships: the columns in the metadata's order, and a second run changes nothing.
 */
public class SqlTablesTest
{
    private static final String DB = "pacs_sqltables_test";

    @Test
    public void createsTableFromMetadata() throws Exception
    {
        TestEnv.init();
        Properties env = IMEnvBase.getENV();
        // Each entry is split at its first '=', so the name is the part before it and the value
        // may itself hold '='.
        for (String kv : new String[] { "DBNAME=" + DB, "MYSQL_HOST=127.0.0.1", "MYSQL_TCP_PORT=3306", "USER=root",
                "MYSQL_JDBC_DRIVER=com.mysql.cj.jdbc.Driver", "FIELDSTBL=Dcfields", "TYPESTBL=Dctypes",
                "TABLESTBL=Dctables", "FLDNDXTBL=Dcfldndx", "STUDYTBL=Dcstudy", "CASES_HOME=" + env.getProperty("TMP") })
            env.setProperty(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        if (!env.containsKey("UTILS_HOME")) { // Syslog loads $UTILS_HOME/lib/libSyslogNative.so, the build's target/native
            // A temporary directory whose lib entry links to target/native gives UTILS_HOME that
            // lib layout without copying the library.
            File natives = Files.createTempDirectory("pacs-natives").toFile();
            Files.createSymbolicLink(new File(natives, "lib").toPath(), new File("target/native").getAbsoluteFile().toPath());
            env.setProperty("UTILS_HOME", natives.getPath());
            env.setProperty("LOG_FACILITY", "local3");
        }
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", null);
             Statement st = c.createStatement())
        {
            // Dropping first makes each run start from an empty database, whatever an earlier run
            // left.
            st.executeUpdate("DROP DATABASE IF EXISTS " + DB);
            st.executeUpdate("CREATE DATABASE " + DB);
            st.execute("USE " + DB);
            String sql = new String(getClass().getResourceAsStream("/sql/dctables.sql").readAllBytes(), StandardCharsets.UTF_8);
            // Lines starting with -- are blanked, then the script is cut where a semicolon ends a
            // line; a semicolon inside a line stays in its statement.
            for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
                if (!statement.isBlank())
                    st.execute(statement);
        }
        assertEquals("the connections' database (IMEnv loaded before this test set DBNAME?)", DB, IMEnv.DBNAME);

        SqlTables.main(new String[] { "Dcstudy" });
        // Both sides are ordered lists, so a column that is missing, extra or out of place fails
        // the check.
        assertEquals(columns("SELECT DBNAME FROM Dcfields NATURAL JOIN Dctables WHERE TABLENAME='Dcstudy' ORDER BY ID"),
                columns("SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA='" + DB
                        + "' AND TABLE_NAME='Dcstudy' ORDER BY ORDINAL_POSITION"));
        // Column 2 of SHOW CREATE TABLE is the whole statement, so any change the second run makes
        // to a column, index or option shows up.
        String created = columns("SHOW CREATE TABLE Dcstudy", 2).get(0);
        SqlTables.main(new String[] { "Dcstudy" });
        assertEquals(created, columns("SHOW CREATE TABLE Dcstudy", 2).get(0));
    }

    private static List<String> columns(String query) throws Exception
    {
        return columns(query, 1);
    }

    private static List<String> columns(String query, int column) throws Exception
    {
        List<String> result = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB, "root", null);
             ResultSet rs = c.createStatement().executeQuery(query))
        {
            while (rs.next())
                result.add(rs.getString(column));
        }
        return result;
    }
}
