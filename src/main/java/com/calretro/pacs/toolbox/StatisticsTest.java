/*
 * Prints the hourly totals (current hour plus six earlier) and then two hours of per-minute counts
 * from the collector that ObjectDownloadStatistics.getInstance() returns.
 */
package com.calretro.pacs.toolbox;

public class StatisticsTest {

	public static void main(String[] args) {
		StatisticsCollector stat = ObjectDownloadStatistics.getInstance();

		System.out.println("HOUR");
		for (Integer i : stat.getByHour(6)) {
			System.out.println(i);
		}

		System.out.println();
		System.out.println("MINUTE");
		for (Integer i : stat.getByMinute(2)) {
			System.out.println(i);
		}

	}
}
