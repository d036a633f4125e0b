package com.calretro.pacs.system;

import mellevex.imsession.IMEnvBase;
import mellevex.tools.TaskNumCollector;
import mellevex.util.Helper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;

/**
 * current system resources
 */
public class SystemResources {
	/**
	 * current tasks min
	 */
	Integer tasksMin = null;
	
	/**
	 * current tasks max
	 */
	Integer tasksMax = null;
	
	/**
	 * current tasks average
	 */
	Integer tasksAvg = null;
	
	/**
	 * current tasks sum
	 */
	Integer tasksSum = null;
	
	/**
	 * current system load
	 */
	Double serverLoad = null;
	
	/**
	 * disk full flag
	 */
	Boolean diskFull = null;
	
	/**
	 * task collector to calculate task counts
	 */
	TaskNumCollector taskCollector = null;
	
	/**
	 * store exception during collecting tasks
	 */
	Exception taskCollectorEx = null;
	
	/**
	 * Check, if the disk is full
	 *
	 * @return the disk status
	 */
	public Boolean getDiskFull() {
		// Each value is computed once and cached for this object's lifetime; later calls return
		// the same answer.
		if(diskFull==null) {
			// The disk counts as full whenever a "disk_full" file exists under the VAR directory.
			Path path = Paths.get(IMEnvBase.getEnv("VAR")).resolve("disk_full");
			diskFull = Files.exists(path);
		}
		return diskFull;
	}
	
	/**
	 * get the current server load, parsed from the output of "w"
	 * 
	 * @return the server load
	 */
	public Double getServerLoad() {
		if(serverLoad==null) {
			String out = Helper.runCommand(new String[] {"w"}, null);
			try(Scanner scanner = new Scanner(out)) {
				// Scanner.next throws NoSuchElementException rather than returning null, so output
				// without "load average:" makes the check FAIL.
				for(String token=null; null != (token=scanner.next()); ) {
					if("load".equals(token)) {
						if("average:".equals(scanner.next())) {
							token = scanner.next();
							// Takes the first figure after "load average:", removing the trailing
							// comma, e.g. "1.25," gives 1.25.
							serverLoad = Double.valueOf(token.replaceAll(",", ""));
							break;
						}
					}
				}
			}
		}
		
		return serverLoad;
	}
	
	/**
	 * Calculate the task count result
	 * 
	 * @throws Exception Throws an exception in case of calculation failure
	 */
	void calcTasks() throws Exception {
		// The collector runs at most once; a stored failure is rethrown on every later call, so
		// all task attributes fail together.
		if(taskCollector==null) {
			taskCollector = new TaskNumCollector();
			try {
				taskCollector.calculate();
			} catch(Exception e) {
				Helper.ERRORLOG("Collecting task counts failed: " + e.toString());
				taskCollectorEx = e;
			}
		}
		if(taskCollectorEx!=null) {
			throw taskCollectorEx;
		}
	}
	
	/**
	 * get the min number of tasks
	 * 
	 * @return min number of tasks; in case of error: null
	 */
	public Integer getTasksMin() {
		try {
			calcTasks();
		} catch(Exception e) {
			// Null makes the attribute's threshold comparison throw, so the attribute reports
			// FAIL.
			return null;
		}
		return taskCollector.getTasksMin();
	}
	
	/**
	 * get the max number of tasks
	 * 
	 * @return max number of tasks; in case of error: null
	 */
	public Integer getTasksMax() {
		try {
			calcTasks();
		} catch(Exception e) {
			return null;
		}
		return taskCollector.getTasksMax();
	}
	
	/**
	 * get the total number of tasks
	 * 
	 * @return sum of all tasks; in case of error null
	 */
	public Integer getTasksSum() {
		try {
			calcTasks();
		} catch(Exception e) {
			return null;
		}
		return taskCollector.getTasksSum();
	}
	
	/**
	 * get the averages number of tasks
	 * 
	 * @return avg value of tasks; in case of error null
	 */
	public Double getTasksAvg() {
		try {
			calcTasks();
		} catch(Exception e) {
			return null;
		}
		return taskCollector.getTasksAvg();
	}
}
