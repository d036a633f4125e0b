package mellevex.util;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands out one lock object per id, to synchronize on: callers asking for the same id while its
 * mutex is in use get the same object. A mutex nobody holds any more is forgotten.
 */
public class IdMutexProvider
{
    /** The lock object of one id. */
    public static final class Mutex
    {
        private final String m_id;

        Mutex(String id)
        {
            m_id = id;
        }

        public String getId()
        {
            return m_id;
        }

        @Override
        public String toString()
        {
            return "Mutex(" + m_id + ")";
        }
    }

    /** Keyed by the mutex's own id string, so an entry lives exactly as long as its mutex. */
    private final Map<String, WeakReference<Mutex>> m_mutexes = new WeakHashMap<String, WeakReference<Mutex>>();

    public synchronized Mutex getMutex(String id)
    {
        WeakReference<Mutex> ref = m_mutexes.get(id);
        Mutex mutex = ref == null ? null : ref.get();
        if (mutex == null)
        {
            mutex = new Mutex(id);
            m_mutexes.put(mutex.m_id, new WeakReference<Mutex>(mutex));
        }
        return mutex;
    }
}
