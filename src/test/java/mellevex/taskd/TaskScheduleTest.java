/*
 * Parses task daemon file names with Taskd.createTaskObjectFromName and writes them back with
 * generateFileName. A name is dot-separated: base priority, run time with an optional _retry, job,
 * S subjob, T task and an R field, then the type with an optional time mode and seconds. The tests
 * also move the run time with calcFutureRunningTime, check timeOver against fixed calendars, and
 * compare tasks for queue order.
 */
package mellevex.taskd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;

import mellevex.imsession.TestEnv;
import mellevex.util.Helper;

/** The task daemon's task file names (priority, run time, retry, ids, type) and its run-time rules. */
public class TaskScheduleTest
{
    @BeforeClass
    public static void env() throws Exception
    {
        TestEnv.init();
    }

    @Test
    public void taskFileNameIsReadAndWrittenTheSameWay()
    {
        // The base priority 12 plus the 0005 of the R field gives priority 17, and _2 after the
        // run time is the retry count. class maps to JavaClass, and futurepost to future mode with
        // post-collapse and a 30 s wait.
        String name = "0012.20240101120000_2.J1.S3.T7.R0005.class_futurepost_30";
        TaskObject t = Taskd.createTaskObjectFromName(name);
        assertEquals(12, t.getTaskBasePriority());
        assertEquals(17, t.getTaskPriority());
        assertEquals("20240101120000", t.getDateTime());
        assertEquals(2, t.getTaskRetry());
        assertEquals("J1", t.getJobID());
        assertEquals("3", t.getSubjobID());
        assertEquals("7", t.getTaskID());
        assertEquals(TaskType.JavaClass, t.getTaskType());
        assertEquals(TimeType.TimeMode.future, t.getTimetype().getTimeMode());
        assertEquals(30, t.getTimetype().getSeconds());
        assertTrue(t.isPostCollapse());
        // Writing the object back gives the same name, so nothing that was read is lost.
        assertEquals(name, t.generateFileName());
    }

    @Test
    public void missingPartsTakeTheirDefaults()
    {
        TaskObject t = Taskd.createTaskObjectFromName("0100.20240101120000.J9.sh_future");
        assertEquals(0, t.getTaskRetry());
        assertEquals("0", t.getSubjobID());
        assertEquals(TaskType.ShellScript, t.getTaskType());
        assertEquals("a future task waits 10 s", 10, t.getTimetype().getSeconds());
        // The defaults are written out in full: S0, an empty T, R0000 and the 10 s wait.
        assertEquals("0100.20240101120000.J9.S0.T.R0000.sh_future_10", t.generateFileName());
        // Delay mode defaults to 4 s, and a name cut off inside the run time gives null.
        assertEquals(4, Taskd.createTaskObjectFromName("0100.20240101120000.J9.sh_delay").getTimetype().getSeconds());
        assertNull(Taskd.createTaskObjectFromName("0100.2024"));
    }

    @Test
    public void delayingMovesTheRunTimeOverDayAndYearEnds()
    {
        TaskObject t = Taskd.createTaskObjectFromName("0100.20241231235950.J1.S0.T1.R0000.sh");
        // GregorianCalendar months start at 0, so 11 is December. The task is due at 23:59:50, so
        // 23:59:49 is before it and 23:59:51 after it.
        assertFalse(t.timeOver(new GregorianCalendar(2024, 11, 31, 23, 59, 49)));
        assertTrue(t.timeOver(new GregorianCalendar(2024, 11, 31, 23, 59, 51)));
        t.calcFutureRunningTime(20);
        // Adding 20 s to 2024-12-31 23:59:50 passes midnight and the year end, landing on
        // 2025-01-01 00:00:10.
        assertEquals("20250101000010", t.getDateTime());
        t.setDateTime("2025");
        assertTrue("an unreadable run time is due", t.timeOver(new GregorianCalendar(2000, 0, 1)));
    }

    @Test
    public void lowerPriorityRunsFirstThenEarlierTaskThenTaskId()
    {
        TaskObject a = Taskd.createTaskObjectFromName("0010.20240102000000.J1.S0.T5.R0000.sh");
        TaskObject b = Taskd.createTaskObjectFromName("0008.20240101000000.J1.S0.T6.R0003.sh");
        TaskObject c = Taskd.createTaskObjectFromName("0010.20240101000000.J1.S0.T9.R0000.sh");
        TaskObject d = Taskd.createTaskObjectFromName("0010.20240101000000.J2.S0.T8.R0000.sh");
        // b's base 8 plus R0003 gives priority 11, so a, with 10, sorts first despite b's earlier
        // run time.
        assertTrue("priority 10 before 11", a.compareByPriority(b) < 0);
        // With equal priority, c's earlier run time puts it before a.
        assertTrue(c.compareByPriority(a) < 0);
        // With the same priority and time, d's task id T8 comes before c's T9, even though d
        // belongs to another job.
        assertTrue(d.compareByPriority(c) < 0);
        assertTrue(c.compareByDate(a) < 0);
        assertFalse(c.equalsByPriority(d));
    }

    @Test
    public void aNewTaskNameIsReadBackWithItsJobAndRunTime()
    {
        // the name Taskd.addTask gives a new task, read back as the main loop reads the queue
        String date = Helper.longToDateTime(new GregorianCalendar(2026, 11, 15, 3, 4, 5).getTimeInMillis());
        // The job id JD1-0 and the task id, the date followed by -D0, both contain a hyphen and
        // must survive the dotted file name.
        TaskObject t = new TaskObject("", 100, date, TaskType.JavaClass, "JD1-0", "0", 0, date + "-D0", 0,
                new TimeType(TimeType.TimeMode.delay), false);
        TaskObject read = Taskd.createTaskObjectFromName(t.generateFileName());
        assertEquals("JD1-0", read.getJobID());
        assertEquals(date + "-D0", read.getTaskID());
        // Due exactly at the given date, 15 December 2026 03:04:05, so one second earlier is not
        // over and one second later is.
        assertFalse("due at 03:04:05", read.timeOver(new GregorianCalendar(2026, 11, 15, 3, 4, 4)));
        assertTrue(read.timeOver(new GregorianCalendar(2026, 11, 15, 3, 4, 6)));
    }
}
