package mellevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calretro.pacs.store.NativeConnection;
import com.calretro.pacs.store.ObjectDB;

import mellevex.dicom.DicomItem;
import mellevex.dicom.Herelod;
import mellevex.imsession.TestEnv;
import mellevex.meta.Meta;
import mellevex.meta.Status;
import mellevex.repohandler.RepositoryHandlerRaw;
import mellevex.repohandler.ResourceStatus;
import mellevex.taskd.TaskObject;
import mellevex.taskd.Taskd;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The product's JNI libraries (src/main/c), each through its Java class, as the build writes them to target/native.
 * The database ones use the local MariaDB (127.0.0.1:3306, root) with a database of their own.
 */
public class NativeLibrariesTest
{
    private static File dir;

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestEnv.init();
        dir = Files.createTempDirectory("pacs-native").toFile();
        for (String key : new String[] { "REPOSITORY_META", "REPOSITORY_TEMPMETA", "LOCK_VAR", "TASKD_GLOBALQUEUE" }) {
            TestEnv.put(key, new File(dir, key.toLowerCase()).getPath());
        }
        TestEnv.put("MYSQL_HOST", "127.0.0.1");
        TestEnv.put("MYSQL_TCP_PORT", "3306");
        TestEnv.put("USER", "root");
        TestEnv.put("DBNAME", "pacs_native_test");
        TestEnv.put("REFCOUNTTBL", "refcount");
        TestEnv.put("EPOBJCACHETBL", "objcache");
        TestEnv.put("EPLOCKTBL", "locks");
        TestEnv.put("OBJECTTBL", "objects");
    }

    private static void sql(String... statements) throws Exception
    {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", null);
             Statement s = c.createStatement()) {
            s.execute("CREATE DATABASE IF NOT EXISTS pacs_native_test");
            s.execute("USE pacs_native_test");
            for (String q : statements) {
                s.execute(q);
            }
        }
    }

    @Test
    public void syslogWritesThroughTheNativeLog()
    {
        // LOG_USER goes to the native openlog/syslog/closelog (LOG_LOCAL3 would go to log4j)
        new Syslog("NativeLibrariesTest", Syslog.LOG_PID, "user").syslog(Syslog.LOG_INFO, "native syslog test");
        Syslog.syslog(Syslog.LOG_EMERG, null, Syslog.LOG_USER, Syslog.LOG_PID, "NativeLibrariesTest", true);
    }

    @Test
    public void nativeConnectionConnectsWithTheSetenvKeys() throws Exception
    {
        sql();
        try (NativeConnection c = new NativeConnection()) {
            c.checkAndConnect();
            assertNotEquals(0L, c.getNative());
            c.checkAndConnect(); // second call: only the thread init of the client
        }
    }

    @Test
    public void imKeyIsTheMd5AndTellsStudyKeysApart()
    {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", IMKey.createMD5("abc"));
        String key = IMKey.genStudyKey("1.2.3", "session");
        assertTrue(IMKey.checkStudyKey("1.2.3", "session", key));
        assertFalse(IMKey.checkStudyKey("1.2.3", "other", key));
    }

    @Test
    public void coercionSyntaxNamesTheWrongLines() throws Exception
    {
        File f = new File(dir, "coercion.txt");
        Files.write(f.toPath(), "(0010,0010)=\"A\\\"B\"\n(0010,00zz)=\"x\"\n# comment\n(0008,0050)=\"open\n".getBytes());
        String res = Coercion.checkSyntax(f.getPath());
        assertTrue(res, res.startsWith("line 2:") && res.contains("line 4:") && !res.contains("line 1:"));
        Files.write(f.toPath(), "(0010,0010)=\"Doe^John\"\n".getBytes());
        assertEquals("", Coercion.checkSyntax(f.getPath()));
    }

    @Test
    public void dirHashGivesBucketsThatRemovalPrunes() throws Exception
    {
        String hashed = DirHash.getHashed("1.2.3");
        assertEquals(hashed, DirHash.getHashed("1.2.3/"));
        assertTrue(hashed, hashed.matches("[0-9a-f]{2}/[0-9a-f]{2}/1\\.2\\.3/"));
        File current = new File(dir, "hashed");
        File study = new File(current, hashed);
        assertTrue(new File(study, "sub").mkdirs());
        DirHash.removeDirectory(null, current.getPath(), "1.2.3", true);
        assertFalse(study.exists());
        assertFalse(study.getParentFile().getParentFile().exists());
    }

    @Test
    public void metaCreatesFindsAndDeletesTheStudyFolder()
    {
        assertEquals(Status.MISSING, Meta.getMeta(null, "9.8.7", false).getStatus());
        Meta created = Meta.createMeta(null, "9.8.7");
        assertEquals(Status.OK_NEW, created.getStatus());
        assertTrue(new File(created.getLocation()).isDirectory());
        Meta.delete(null, "9.8.7");
        assertEquals(Status.MISSING, Meta.getMeta(null, "9.8.7", false).getStatus());
        assertFalse(new File(created.getLocation()).exists());
    }

    @Test
    public void storeStateModifiesTheRecordThatLoadReads() throws Exception
    {
        StoreState ss = new StoreState("5.5.5");
        ss.setMode(StoreState.EXISTING_ONLY);
        assertFalse(ss.modify(new Vector<>(Arrays.asList("--owner", "yes"))));
        ss.setMode(StoreState.EDIT_ANY);
        assertTrue(ss.lock());
        assertTrue(ss.modify(new Vector<>(Arrays.asList("--setstaged", "devA", "--setstaged", "devB", "--owner", "yes",
                "--archive", "@Archive-arch1"))));
        assertTrue(ss.modify(new Vector<>(Arrays.asList("--removedevice", "devA"))));
        ss.unlock();
        StoreState read = new StoreState("5.5.5");
        assertTrue(read.load());
        assertEquals(new HashSet<>(Arrays.asList("devB")), read.getStagedDevices());
        assertTrue(read.isStudyOwner());
        assertEquals("arch1", read.getArchiveDevice());
        assertEquals("1", read.getAttribute("Version"));
    }

    @Test
    public void referenceCounterCountsReferrersAndChecksModes() throws Exception
    {
        sql("DROP TABLE IF EXISTS refcount",
            "CREATE TABLE refcount (RCID varchar(255), RCTY varchar(32), RCRE varchar(255), RCCO int, PRIMARY KEY(RCID,RCTY,RCRE))");
        assertTrue(ReferenceCounter.createReference("STUDYDIR", "1.1", "file", ReferenceCounter.REFERENCE_MODE_CREATE_ONLY));
        assertFalse(ReferenceCounter.createReference("STUDYDIR", "1.1", "file", ReferenceCounter.REFERENCE_MODE_CREATE_ONLY));
        assertTrue(ReferenceCounter.addReference("STUDYDIR", "1.1", "file"));
        assertTrue(ReferenceCounter.addReference("STUDYDIR", "1.1", "database", ReferenceCounter.REFERENCE_MODE_EXISTING_ONLY));
        assertFalse(ReferenceCounter.addReference("STUDYDIR", "2.2", "file", ReferenceCounter.REFERENCE_MODE_EXISTING_ONLY));
        assertFalse(ReferenceCounter.removeReference("STUDYDIR", "1.1", "nobody"));
        ReferenceCounter rc = new ReferenceCounter("STUDYDIR", "1.1");
        assertTrue(rc.load());
        assertEquals(2, rc.getMultiplicity("file"));
        assertEquals(1, rc.getMultiplicity("database"));
        assertTrue(rc.removeAllReferrers());
        assertTrue(rc.load());
        assertFalse(rc.referrers().hasMoreElements());
        // the last reference gone, the study folder's release is queued for the task daemon
        assertEquals(1, queued("cases.OnStudydirReleased -t STUDYDIR -e RELEASED -i 1.1 -x\n").length);
    }

    private static File[] queued(String content)
    {
        return new File(dir, "taskd_globalqueue").listFiles(f -> {
            try {
                return f.isFile() && content.equals(new String(Files.readAllBytes(f.toPath())));
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void objectCacheTouchImportsTheMetaFileOnce() throws Exception
    {
        sql("DROP TABLE IF EXISTS objcache", "DROP TABLE IF EXISTS locks", "DROP TABLE IF EXISTS objects",
            "CREATE TABLE objcache (OCSTUDY varchar(255) PRIMARY KEY, OCTIME datetime, OCLOCKED int)",
            "CREATE TABLE locks (LCKID varchar(255) PRIMARY KEY, LCKRESOURCE varchar(255), LCKACTOR varchar(64), LCKTYPE int, LCKTIME datetime, LCKCOUNTER int)",
            "CREATE TABLE objects (STYIUID varchar(64), FNAME varchar(64) PRIMARY KEY, NOTE varchar(64))");
        Meta meta = Meta.createMeta(null, "7.7.7");
        Files.write(new File(meta.getLocation(), "objectdb.meta").toPath(),
            "1\n3\nSTYIUID\tFNAME\tNOTE\n7.7.7\tMR.1\ta+b%2Fc\n7.7.7\tMR.2\t<<NULL>>\n".getBytes());
        try (NativeConnection c = new NativeConnection()) {
            c.checkAndConnect();
            assertFalse(ObjectDB.touchobjcachedb(c.getNative(), "7.7.7", false));
            assertTrue(ObjectDB.touchobjcachedb(c.getNative(), "7.7.7", true));
            assertTrue(ObjectDB.touchobjcachedb(c.getNative(), "7.7.7", true));
        }
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/pacs_native_test", "root", null);
             Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT FNAME, NOTE FROM objects ORDER BY FNAME")) {
            assertTrue(rs.next());
            assertEquals("a b/c", rs.getString(2));
            assertTrue(rs.next());
            assertNull(rs.getString(2));
            assertFalse(rs.next());
        }
    }

    @Test
    public void createTaskFileWritesWhatTheTaskDaemonParses() throws Exception
    {
        Files.write(new File(conf(), "priorities.cfg").toPath(), "DCREG=120\nDELTA_X=-20\n".getBytes());
        assertEquals(0, CreateTaskFile.originalCreateTaskFileNative("DCREG", "cases.DcReg -s 1.2", "class_delay_30",
            "DELTA_X", "J7", null, "#STYIUID=1.2", 5));
        File[] files = queued("cases.DcReg -s 1.2\n#STYIUID=1.2\n");
        assertEquals(1, files.length);
        TaskObject task = Taskd.createTaskObjectFromName(files[0].getName());
        assertEquals(100, task.getTaskBasePriority());
        assertEquals("J7", task.getJobID());
        assertEquals("0", task.getSubjobID());
        assertEquals(5, task.getTaskRelPriority());
        assertTrue(CreateTaskFile.generateJobIDNative().startsWith("JD"));
    }

    private static File conf()
    {
        return new File(mellevex.imsession.IMEnvBase.getEnv("CONF"));
    }

    @Test
    public void repositoryHandlerCreatesLocatesAndRemovesResources() throws Exception
    {
        sql();
        File repo = new File(dir, "repo");
        RepositoryHandlerRaw rh = new RepositoryHandlerRaw(repo.getPath());
        String loc = rh.createDirectory("1.2.3", true);
        assertEquals(new File(repo, "1.2.3").getPath(), loc);
        assertTrue(new File(loc).isDirectory());
        assertNull(rh.createDirectory("1.2.3", true));
        assertEquals(loc, rh.getLocation("1.2.3"));
        assertEquals(Arrays.asList("1.2.3"), Arrays.asList(rh.listDirs(true)));
        // a process takes its own lock again (as StudyRepositoryWrapper does under its lock) and releases it as often
        assertTrue(rh.lockResource("1.2.3") && rh.lockResource("1.2.3"));
        assertTrue(rh.unlockResource("1.2.3") && rh.unlockResource("1.2.3"));
        assertFalse(rh.unlockResource("1.2.3"));
        rh.setDirty("1.2.3", true);
        assertTrue(ResourceStatus.DIRTY.isSetIn(rh.checkResourceStatus("1.2.3")));
        assertEquals(0, rh.removeResource("1.2.3"));
        assertTrue(ResourceStatus.MISSING.isSetIn(rh.checkResourceStatus("1.2.3")));
        assertEquals("/a/c", RepositoryHandlerRaw.normalizeFileName("/a/./b/../c/"));
    }

    @Test
    public void herelodDumpsTheDatasetThatDicomItemReads() throws Exception
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[128]);
        b.write("DICM".getBytes());
        element(b, 0x0002, 0x0010, "UI", "1.2.840.10008.1.2.1\0");
        element(b, 0x0008, 0x0005, "CS", "ISO_IR 100");
        element(b, 0x0010, 0x0010, "PN", "M\u00fcller^Jo\\Doe");
        element(b, 0x0028, 0x0010, "US", "\u0002\u0001");
        File f = new File(dir, "test.dcm");
        Files.write(f.toPath(), b.toByteArray());
        DicomItem item = new DicomItem(true);
        // as DicomParser.getDump asks for it
        item.read(new BufferedReader(new StringReader(Herelod.process(f.getPath(), null, null, true, true, true, true, false, 0, 0f, 0))));
        assertEquals("M\u00fcller^Jo\\Doe", item.getElementValue(0x0010, 0x0010));
        assertEquals("258", item.getElementValue(0x0028, 0x0010));
    }

    private static void element(ByteArrayOutputStream b, int g, int e, String vr, String value) throws Exception
    {
        byte[] v = value.getBytes(StandardCharsets.ISO_8859_1);
        if (v.length % 2 != 0) {
            v = Arrays.copyOf(v, v.length + 1);
            v[v.length - 1] = ' ';
        }
        b.write(new byte[] { (byte)g, (byte)(g >> 8), (byte)e, (byte)(e >> 8), (byte)vr.charAt(0), (byte)vr.charAt(1),
            (byte)v.length, (byte)(v.length >> 8) });
        b.write(v);
    }
}
