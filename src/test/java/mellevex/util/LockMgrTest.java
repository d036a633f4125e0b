/*
 * Tests the lock manager by calling it from the test thread and from a single-thread executor that
 * keeps its locks between calls, so every lock has a thread as its owner. Each test starts from a
 * fresh LockMgr, takes locks on one thread, and checks what the other thread may take, release or
 * wait for. The last two tests cover LockMgrShared, where holders of a shared lock get one handle
 * and an exclusive lock waits until the last of them closes it.
 */
package mellevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** The lock manager's rules: one owner thread per object, timeouts, owner-only release, all-or-nothing lists. */
public class LockMgrTest
{
    /**
     * JUnit 4 builds a new test instance for each test method, so no lock carries over from one
     * test to the next.
     */
    private final LockMgr lm = new LockMgr();
    /** Another thread that owns locks across calls. */
    private final ExecutorService other = Executors.newSingleThreadExecutor();

    @After
    public void stop()
    {
        // shutdownNow interrupts any task still running on the other thread, such as a release
        // that is still sleeping.
        other.shutdownNow();
    }

    private <T> T inOther(java.util.concurrent.Callable<T> c) throws Exception
    {
        // The other thread is the same for every submitted task, so a lock taken in one call is
        // still owned in the next. The 2-second limit makes a lock call that blocks fail with a
        // TimeoutException instead of hanging the test.
        return other.submit(c).get(2, TimeUnit.SECONDS);
    }

    @Test
    public void equalObjectsShareOneLockAndOneReleaseFreesIt() throws Exception
    {
        assertTrue(lm.lockOnce("study1"));
        // An equal but distinct String maps to the same lock, so locks are matched by equals, not
        // identity.
        assertTrue("the owner may take it again", lm.lockOnce(new String("study1")));
        assertFalse(inOther(() -> lm.lockOnce(new String("study1"))));
        assertTrue(inOther(() -> lm.lockOnce("study2")));
        // The owner locked study1 twice, yet this single release lets the other thread take it.
        lm.release("study1");
        assertTrue(inOther(() -> lm.lockOnce("study1")));
    }

    @Test
    public void lockWithTimeoutGivesUpWhileAnotherThreadHoldsIt() throws Exception
    {
        inOther(() -> lm.lockOnce("s"));
        long t0 = System.nanoTime();
        assertFalse(lm.lock("s", 80));
        long ms = (System.nanoTime() - t0) / 1000000;
        // The call was given 80 ms. The 70 ms floor allows for coarse clocks, and the 2000 ms
        // ceiling catches a wait that ignores its timeout.
        assertTrue("waited " + ms + " ms", ms >= 70 && ms < 2000);
    }

    @Test
    public void waitingLockIsTakenWhenTheOwnerReleases() throws Exception
    {
        inOther(() -> lm.lockOnce("s"));
        // This call does not wait for the task, so the release comes about 50 ms later, while the
        // test thread is blocked in lock.
        other.submit(() -> { Thread.sleep(50); lm.release("s"); return null; });
        assertTrue(lm.lock("s", 2000));
        assertFalse(inOther(() -> lm.lockOnce("s")));
    }

    @Test
    public void onlyTheOwnerMayRelease() throws Exception
    {
        // Releasing a lock that nobody holds does not throw.
        lm.release("nobody holds this");
        inOther(() -> lm.lockOnce("s"));
        try {
            lm.release("s");
            fail("released a lock of another thread");
        } catch (IllegalArgumentException expected) {
        }
        assertFalse("still held by its owner", lm.lockOnce("s"));
    }

    @Test
    public void acquireLocksTakesNoneUntilAllAreFree() throws Exception
    {
        List<Object> both = Arrays.asList("a", "b");
        inOther(() -> lm.lockOnce("b"));
        ExecutorService waiter = Executors.newSingleThreadExecutor();
        try {
            // acquireLocks blocks while b is held, so it runs on a third thread that will own both
            // locks.
            Future<?> f = waiter.submit(() -> lm.acquireLocks(both));
            Thread.sleep(100);
            assertFalse(f.isDone());
            // The test thread can take a, which shows the waiter holds none of the list yet. The
            // lock is released again so the waiter can take it.
            assertTrue("a must not be held while waiting for b", lm.lockOnce("a"));
            lm.release("a");
            inOther(() -> { lm.release("b"); return null; });
            f.get(2, TimeUnit.SECONDS);
            assertFalse(lm.lockOnce("a"));
            assertFalse(lm.lockOnce("b"));
            try {
                lm.releaseLocks(both);
                fail("released locks of another thread");
            } catch (IllegalArgumentException expected) {
            }
            // Only the waiter owns the pair, so only it may release them.
            waiter.submit(() -> lm.releaseLocks(both)).get(2, TimeUnit.SECONDS);
            assertTrue(lm.lockOnce("a") && lm.lockOnce("b"));
        } finally {
            waiter.shutdownNow();
        }
    }

    @Test
    public void sharedLocksJoinAndExclusiveWaitsForTheLastHolder() throws Exception
    {
        LockMgrShared mgr = new LockMgrShared();
        LockedResourceShared r1 = mgr.trylock("study", false);
        LockedResourceShared r2 = mgr.trylock("study", false);
        // Shared locks on one key come back as the same handle.
        assertTrue(r1 != null && r1 == r2);
        assertEquals(null, mgr.trylock("study", true));
        r1.close();
        // Closing a shared handle removes one holder, and the exclusive lock waits for the last
        // one.
        assertEquals("one shared holder is left", null, mgr.trylock("study", true));
        r2.close();
        LockedResourceShared x = mgr.trylock("study", true);
        assertTrue(x != null);
        assertEquals("exclusive refuses shared", null, mgr.trylock("study", false));
        x.close();
        assertTrue(mgr.trylock("study", false) != null);
    }

    @Test
    public void sharedManagerLockTimesOutWhileExclusivelyHeld() throws Exception
    {
        LockMgrShared mgr = new LockMgrShared();
        mgr.trylock("study", true);
        long t0 = System.nanoTime();
        try {
            mgr.lock("study", false, 60);
            fail("got a lock that is held exclusively");
        } catch (java.util.concurrent.TimeoutException expected) {
        }
        long ms = (System.nanoTime() - t0) / 1000000;
        assertTrue("waited " + ms + " ms", ms >= 50 && ms < 2000);
        // Locks on different keys are independent, and a timeout of 0 returns at once.
        assertTrue(mgr.lock("other", true, 0) != null);
    }
}
