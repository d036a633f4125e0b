package com.calretro.pacs.connector;

import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Class used to write calls to some stream in a human readable format.
 * <p/>
 * This class should be sub-classed (<code>T</code> is the subclass).
 * Do not do this directly, but use: {@link com.calretro.pacs.connector.DebugLogger#Get(Class)}
 *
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
 *
 * @param <T> The concrete subclass of this logger
 */
public abstract class BaseDebugLogger<T extends BaseDebugLogger<T>> implements AutoCloseable {
	/**
	 * DateTimeFormatter is immutable and thread-safe, so one shared instance serves every logger
	 * and thread.
	 */
	private static DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private PrintStream stream;
	/**
	 * Captured once at construction; every line this logger prints carries the runtime name and
	 * thread id of the thread that created it, even if another thread later prints.
	 */
	private final String runtime;
	private final long threadId;

	/**
	 * Holds one call record for the whole lifetime of the logger; it is never cleared, so a logger
	 * is meant for a single method/call/close sequence.
	 */
	private final StringBuilder methodString = new StringBuilder(512);
	private boolean firstParam = true;
	private boolean called = false;
	private boolean returnValue = false;

	public BaseDebugLogger() {
		runtime = ManagementFactory.getRuntimeMXBean().getName();
		threadId = Thread.currentThread().getId();
	}

	/**
	 * Opens the logger with the specified stream.
	 */
	public void open(PrintStream stream) {
		this.stream = stream;
	}

	/**
	 * Prints the method string with a timestamp, runtime name, thread id and the given prefix.
	 */
	protected void print(String prefix) {
		LocalDateTime date = LocalDateTime.now();
		String dateString = date.format(dateFormatter);

		// We synchronize internally on the stream!
		synchronized (stream) {
			stream.print(dateString);
			stream.print(" [");
			stream.print(runtime); stream.print("/"); stream.print(threadId);
			stream.print("] "); stream.print(prefix);
			stream.println(methodString.toString());
			stream.flush();
		}
	}

	@Override
	public void close() {
		// If no parameter was added after call(), the closing line still reads "name(args)
		// returns" so the exit line is recognisable.
		if(!returnValue) {
			methodString.append(" returns");
		}
		print("< ");
	}

	/**
	 * Before call() parameters go inside the parentheses; after call() the first parameter is
	 * written as " returns value" and later ones are comma-separated, because call() resets
	 * firstParam.
	 */
	protected void doParam(String parString) {
		if(!firstParam) {
			methodString.append(", ");
		}
		firstParam = false;
		if(!called) {
			methodString.append(parString);
		} else {
			methodString.append(" returns ").append(parString);
			returnValue = true;
		}
	}

	@SuppressWarnings("unchecked")
	public T method(String name) {
		methodString.append(name);
		methodString.append("(");
		return (T)this;
	}

	@SuppressWarnings("unchecked")
	public T call() {
		methodString.append(")");
		called = true;
		firstParam = true;

		// Print the constructed method string
		print("> ");
		return (T)this;
	}

	@SuppressWarnings("unchecked")
	public T param() {
		doParam("void");
		return (T)this;
	}

	/**
	 * Adds the toString() results of the 'param' object to the
	 * ()-parameter list of the java method
	 * @param o  parameter to be added. Uses toString function.
	 */
	@SuppressWarnings("unchecked")
	public T param(Object o) {
		// A null argument throws NullPointerException here, unlike param(String), which prints
		// "null" inside quotes.
		doParam(o.toString());
		return (T)this;
	}

	/**
	 * Adds the 'value' string to the ()-parameter list of the java method
	 * @param value  parameter to be added to parameter list. Prepended and appended with "
	 */
	@SuppressWarnings("unchecked")
	public T param(String value) {
		doParam("\"" + value + "\"");
		return (T)this;
	}

	/**
	 * Adds 'throws [Exception type]: [Exception message]' to method string
	 * @param t the exception that is thrown.
	 */
	public void exception(Throwable t) {
		// Only appends; nothing is printed until close(), so the exception shows on the "< " line.
		methodString.append(" throws ").append(t.toString());
	}

}
