/*
 * Counts events per minute in an XML file that holds a map from minute timestamps to counts, and
 * reports the counts per minute or per hour. Each add reads the whole file, adds the delta to the
 * current minute's entry, drops entries more than 12 hours old and writes the file back, all under
 * the instance lock. Readers hold the same lock only while reading. Keys are calendars cut to the
 * whole minute, so a lookup matches a stored key only when it was cut the same way.
 */
package com.calretro.pacs.toolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Utility to collect some statistics, kept per minute in an XML file
 * 
 */
public class StatisticsCollector {

	/**
	 * JAXB root wrapper around the map; the no-arg constructor is needed when unmarshalling.
	 */
	@XmlRootElement
	static class Statistics {
		private TreeMap<GregorianCalendar, Integer> data;

		public Statistics() {
			data = new TreeMap<>();
		}

		public Statistics(TreeMap<GregorianCalendar, Integer> data) {
			this.data = data;
		}

		@XmlElement(name = "data")
		public TreeMap<GregorianCalendar, Integer> getData() {
			return data;
		}
	}

	/**
	 * Marshals the whole map into the file, replacing its contents; nothing is returned or thrown
	 * to the caller.
	 */
	private static void write(TreeMap<GregorianCalendar, Integer> data,
			String filename) {
		File file = new File(filename);
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(Statistics.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			// output pretty printed
			jaxbMarshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT,
					true);
			jaxbMarshaller.marshal(new Statistics(data), file);
		} catch (Exception e) {
		}
	}

	/**
	 * A missing, unreadable or unparsable file, or one whose data is null, gives an empty map, so
	 * the first add on a new path starts from zero.
	 */
	private static TreeMap<GregorianCalendar, Integer> read(String filename) {
		TreeMap<GregorianCalendar, Integer> result = null;
		File file = new File(filename);
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(Statistics.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			result = ((Statistics) jaxbUnmarshaller.unmarshal(file)).getData();
		} catch (Exception e) {

		}
		if (null == result) {
			result = new TreeMap<>();
		}
		return result;
	}

	private String filename;

	public StatisticsCollector(String filename) {
		this.filename = filename;
	}

	/**
	 * Remove from data any entries older than hoursToKeep hours
	 * 
	 * @param data
	 * @param hoursToKeep
	 */
	private void purgeOldData(TreeMap<GregorianCalendar, Integer> data,
			int hoursToKeep) {
		// Cutoff is now minus hoursToKeep: at 14:37 with 12 hours it is 02:37, and only keys
		// strictly before it are removed.
		GregorianCalendar purgeTime = (GregorianCalendar) GregorianCalendar
				.getInstance();
		purgeTime.add(GregorianCalendar.HOUR, -hoursToKeep);

		Set<GregorianCalendar> times = data.keySet();
		// Removing through the key set's iterator deletes the entry from the map itself without a
		// ConcurrentModificationException.
		for (Iterator<GregorianCalendar> i = times.iterator(); i.hasNext();) {
			GregorianCalendar time = i.next();
			if (time.before(purgeTime)) {
				i.remove();
			}
		}
	}

	/**
	 * Synchronized because it reads, changes and rewrites the file; two adds on the same instance
	 * cannot lose each other's update, but other instances on the same file are not covered.
	 */
	private synchronized void addToTime(GregorianCalendar time, int delta) {
		TreeMap<GregorianCalendar, Integer> data = read(filename);
		// TreeMap finds the key by compareTo, that is by time in milliseconds, not by object
		// identity.
		Integer count = data.get(time);
		if (null == count) {
			data.put(time, delta);
		} else {
			count += delta;
			data.put(time, count);
		}
		purgeOldData(data, 12);
		write(data, filename);
	}

	/**
	 * Add the numeric value to the collector
	 * 
	 * @param delta
	 */
	public void add(int delta) {
		// Example: an add at 14:37:52.123 goes to the key 14:37:00.000, so all adds within that
		// minute share one entry.
		GregorianCalendar trunctatedTime = (GregorianCalendar) GregorianCalendar
				.getInstance();
		trunctatedTime.set(GregorianCalendar.SECOND, 0);
		trunctatedTime.set(GregorianCalendar.MILLISECOND, 0);

		addToTime(trunctatedTime, delta);
	}

	private int get(TreeMap<GregorianCalendar, Integer> data,
			GregorianCalendar time) {
		Integer count = data.get(time);
		if (null == count) {
			return 0;
		} else {
			return count;
		}
	}

	/**
	 * Get the minute data per hour starting from current
	 * 
	 * @param nHours
	 */
	public List<Integer> getByMinute(int nHours) {
		TreeMap<GregorianCalendar, Integer> data;
		// Locking only the read keeps it from overlapping a write by this instance's add.
		synchronized (this) {
			data = read(filename);
		}

		List<Integer> result = new ArrayList<>();
		GregorianCalendar trunctatedTime = (GregorianCalendar) GregorianCalendar
				.getInstance();
		trunctatedTime.set(GregorianCalendar.SECOND, 0);
		trunctatedTime.set(GregorianCalendar.MILLISECOND, 0);

		// Gives 60 values per hour, current hour first, each hour from minute 59 down to 0.
		// Minutes after now in the current hour give 0. Example: nHours 2 at 14:37 lists 14:59 to
		// 14:00, then 13:59 to 13:00, 120 values.
		for (int h = 0; h < nHours; h++) {
			for (int m = 59; m >= 0; m--) {
				trunctatedTime.set(GregorianCalendar.MINUTE, m);
				result.add(get(data, trunctatedTime));
			}
			trunctatedTime.add(GregorianCalendar.HOUR, -1);
		}
		return result;
	}

	/**
	 * Get the total count per hour. Up to current time for the current hour and full hours for previous ones
	 * starting from the current one.
	 * 
	 * @param nHours
	 */
	public List<Integer> getByHour(int nHours) {
		TreeMap<GregorianCalendar, Integer> data;
		synchronized (this) {
			data = read(filename);
		}

		List<Integer> result = new ArrayList<>();
		GregorianCalendar trunctatedTime = (GregorianCalendar) GregorianCalendar
				.getInstance();
		trunctatedTime.set(GregorianCalendar.SECOND, 0);
		trunctatedTime.set(GregorianCalendar.MILLISECOND, 0);

		int minute = trunctatedTime.get(GregorianCalendar.MINUTE);
		int count = 0;
		// The first value sums minutes 0 to the current one inclusive: at 14:37 that is the 38
		// minutes from 14:00 to 14:37.
		for (int i = 0; i <= minute; i++) {
			trunctatedTime.set(GregorianCalendar.MINUTE, i);
			count += get(data, trunctatedTime);
		}
		result.add(count);

		// Then one full-hour total for each earlier hour, so the list has nHours + 1 values: at
		// 14:37 with nHours 2 they cover 14:00–14:37, 13:00–13:59 and 12:00–12:59.
		for (int h = 0; h < nHours; h++) {
			trunctatedTime.add(GregorianCalendar.HOUR, -1);
			trunctatedTime.set(GregorianCalendar.MINUTE, 0);
			count = 0;
			for (int m = 0; m < 60; m++) {
				trunctatedTime.set(GregorianCalendar.MINUTE, m);
				count += get(data, trunctatedTime);
			}
			result.add(count);
		}

		return result;
	}

}
