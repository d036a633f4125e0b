package com.calretro.pacs.connector;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Class used to write calls to some stream in a human readable format.
 * <p/>
 * Typical usage:
 * <p/>
 * <pre>
 *     DebugLogger.Get(AMEImpl.class).method("Flush5WP").param(xco.toString()).param(extXco.toString()).call();
 *     method("aap").param(1).param("First").call().param(2).param("Second").call().param().param("Second").call();
 *     method("aap").param("Second").call();
 *     method("aap").param("Second").param(3).call().exception(...new FileNotFoundException("Config read"));
 *     method("qqq").param("First").param("Second").exception(...new FileNotFoundException("Config read"));
 * </pre>
 */
public class DebugLogger extends BaseDebugLogger<DebugLogger> {
	private static final String TRACE_FILENAME = "/home/medsrv/var/log/connector.trace";

	/**
	 * Lock object guarding the one-time creation of the shared trace stream.
	 */
	private static Object traceFileSync = new Object();
	private static PrintStream traceFile;

	/**
	 * Retrieves a new logger of the given class, opened on the shared trace file
	 * @param clazz DebugLogger or subclass of DebugLogger.
	 * @param <T> Type of DebugLogger that must be returned.
	 * @return The subclass of the DebugLogger, or null if it could not be instantiated.
	 */
	public static <T extends BaseDebugLogger<T>> T Get(Class<T> clazz) {
		try {
			// Open (or create) the trace file. Do this only once and then re-use!
			synchronized (traceFileSync) {
				if (null == traceFile) {
					try {
						// Opened in append mode and shared by all loggers for the life of the
						// process; it is never closed here.
						traceFile = new PrintStream(new FileOutputStream(TRACE_FILENAME, true));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// When the trace file cannot be opened, tracing goes to standard output
						// instead of failing, and that choice stays for all later loggers.
						traceFile = System.out;
					}
				}
			}

			// Get a new instance of the debugger and open the stream.
			T logger = clazz.newInstance();
			logger.open(traceFile);
			return logger;
		} catch (InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
	}
}
