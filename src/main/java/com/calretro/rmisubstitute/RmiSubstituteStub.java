/*
 * Lazily creates four implementations by reflection from fixed class names and caches each in a
 * static field. The first successful call constructs the instance and later calls return the same
 * one. A failure prints the stack trace and throws RuntimeException, leaving the field null, so
 * the next call tries again.
 */
package com.calretro.rmisubstitute;

import com.calretro.rmisubstitute.iface.MCSPhoneBook;
import com.calretro.rmisubstitute.iface.RmiDotcomHelper;
import com.calretro.rmisubstitute.iface.RmiHelper;
import com.calretro.rmisubstitute.iface.RmiSubstitutePhoneBook;

/**
 * RmiSubstituteStub is a static class which provides access to the classes implementing the interfaces
 * in com.calretro.rmisubstitute.iface, loaded by class name on first use.
 *
 */
public class RmiSubstituteStub {
    /**
     * Each field stays null until its getter first succeeds.
     */
    private static RmiSubstitutePhoneBook RmiSubstitutePhonebookImpl;
    private static MCSPhoneBook MCSPhoneBookImpl;
    private static RmiHelper RmiHelperImpl;
    private static RmiDotcomHelper RmiDotcomHelperImpl;

    // Implementation class names are hardcoded; a missing class results in a RuntimeException
    public static RmiSubstitutePhoneBook getPhonebook() {
        if (RmiSubstitutePhonebookImpl == null) {
            try {
                // Calls whichever constructor getDeclaredConstructors lists first, with no
                // arguments; that method returns constructors in no specified order, so this works
                // only when that constructor takes no parameters and is accessible.
                RmiSubstitutePhonebookImpl = (RmiSubstitutePhoneBook)Class.forName("mellevex.http.rmi.RmiSubstitutePhonebookImpl").getDeclaredConstructors()[0].newInstance();
            } catch (Throwable th) {
                th.printStackTrace();
                throw new RuntimeException(th);
            }
        }
        return RmiSubstitutePhonebookImpl;
    }

    public static MCSPhoneBook getMCSPhonebook() {
        if (MCSPhoneBookImpl == null) {
            try {
                // The phone book implementation comes from a package outside this library, so it
                // must be on the classpath at run time.
                MCSPhoneBookImpl = (MCSPhoneBook)Class.forName("com.calretro.pacs.mcs.rmi.MCSPhonebookImpl").getDeclaredConstructors()[0].newInstance();
            } catch (Throwable th) {
                th.printStackTrace();
                throw new RuntimeException(th);
            }
        }
        return MCSPhoneBookImpl;
    }

    public static RmiHelper getHelper() {
        if (RmiHelperImpl == null) {
            try {
                RmiHelperImpl = (RmiHelper)Class.forName("mellevex.http.rmi.RmiHelperImpl").getDeclaredConstructors()[0].newInstance();
            } catch (Throwable th) {
                th.printStackTrace();
                throw new RuntimeException(th);
            }
        }
        return RmiHelperImpl;
    }

    public static RmiDotcomHelper getDotcomHelper() {
        if (RmiDotcomHelperImpl == null) {
            try {
                // Same pattern as the other getters; the cast fails with ClassCastException,
                // wrapped in RuntimeException, if the loaded class does not implement
                // RmiDotcomHelper.
                RmiDotcomHelperImpl = (RmiDotcomHelper) Class.forName("mellevex.http.rmi.RmiDotcomHelperImpl").getDeclaredConstructors()[0].newInstance();
            } catch (Throwable th) {
                th.printStackTrace();
                throw new RuntimeException(th);
            }
        }
        return RmiDotcomHelperImpl;
    }

}
