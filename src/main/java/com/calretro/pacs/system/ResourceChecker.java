package com.calretro.pacs.system;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMPropsConfiguration;
import mellevex.util.MergingIMPropsConfigReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Check system resources
 */
public class ResourceChecker {
	/** configuration reader for the attribute settings */
	static final MergingIMPropsConfigReader CONFIG = new MergingIMPropsConfigReader(IMEnvBase.getEnv("CONF") + "/niceme.conf", IMEnvBase.getEnv("TOOLS_HOME") + "/cfg/niceme.conf");
	
	/** singleton object */
	static ResourceChecker checker = null;
	
	/**
	 * get singleton object
	 * 
	 * @return the ResourceChecker object
	 */
	public static ResourceChecker get() {
		// reload configuration; 1 means the configuration was (re)loaded
		int res = CONFIG.checkAndLoad();
		// The checker is rebuilt only when the configuration was (re)loaded, so each reload drops
		// earlier attributes and cached resource values.
		if(res==1) {
			checker = new ResourceChecker((IMPropsConfiguration)CONFIG.getConfiguration());
		}
		// return existing object, if already checked
		if(checker==null) {
			// create new checker with default settings, no further checking is done
			checker = new ResourceChecker(null);
		}
		return checker;
	}
	
	/** system attributes to check */
	List<Attribute<?>> attributes = new ArrayList<Attribute<?>>();
	
	/** pure system resources to check attributes on */
	SystemResources resources = new SystemResources();
	
	/**
	 * constructor
	 * 
	 * @param config configuration to read attribute settings from; defaults are used if it cannot be read
	 */
	private ResourceChecker(IMPropsConfiguration config) {
		try {
			// A null config or any error while reading it clears partial attributes and uses the
			// defaults instead.
			fillFrom(config.getProperties());
		} catch(Throwable th) {
			attributes.clear();
			setDefaults();
		}
	}
	
	/**
	 * add an system attribute
	 * 
	 * @param attribute the attribute to add
	 */
	public void addAttribute(Attribute<?> attribute) {
		attributes.add(attribute);
	}
	
	/**
	 * check all system resources if they are good and return the check results.
	 * 
	 * @return check results
	 */
	public Result check() {
		boolean good = true;
		for(Attribute<?> attribute : attributes) {
			// Every attribute is checked even after one fails, so all statuses are up to date in
			// the result.
			if(!attribute.check().isGood()) {
				Helper.DEBUG("ResourceChecker", "Resource above threshold: " + attribute.toString());
				good = false;
			}
			Helper.DEBUG("ResourceChecker", "Check " + attribute.toString());
		}
		// The result shares this checker's attribute list, so a later check changes what an
		// earlier result reports.
		return new Result(good, attributes);
	}
	
	/** set default system resources */
	void setDefaults() {
		attributes.clear();
		// Defaults: average tasks and load may reach 10.0 inclusive; the disk must not be flagged
		// full.
		addAttribute(new Attribute<Double>("Avg Tasks", ()->resources.getTasksAvg(), new InclusiveThreshold<Double>(10.0)));
		addAttribute(new Attribute<Double>("Load", ()->resources.getServerLoad(), new InclusiveThreshold<Double>(10.0)));
		addAttribute(new Attribute<Boolean>("Disk Full", ()->resources.getDiskFull(), new BoolThreshold()));
	}
	
	/**
	 * Read attribute configuration from the props
	 * @param config configuation to read from
	 */
	void fillFrom(IMProperties config) {
		// fill attributes
		// min number of tasks
		if(config.getProperty("TasksMin")!=null) {
			Threshold<Integer> threshold = getThreshold(config.getProperty("TasksMin"), Integer.class);
			if(threshold!=null) {
				addAttribute(new Attribute<Integer>("Min Tasks", ()->resources.getTasksMin(), threshold));	
			}
		}
		// max number of tasks
		if(config.getProperty("TasksMax")!=null) {
			Threshold<Integer> threshold = getThreshold(config.getProperty("TasksMax"), Integer.class);
			if(threshold!=null) {
				addAttribute(new Attribute<Integer>("Max Tasks", ()->resources.getTasksMax(), threshold));
			}
		}
		// sum of active tasks
		if(config.getProperty("TasksSum")!=null) {
			Threshold<Integer> threshold = getThreshold(config.getProperty("TasksSum"), Integer.class);
			if(threshold!=null) {
				addAttribute(new Attribute<Integer>("Sum Tasks", ()->resources.getTasksSum(), threshold));
			}
		}
		// avg tasks
		if(config.getProperty("TasksAvg")!=null) {
			Threshold<Double> threshold = getThreshold(config.getProperty("TasksAvg"), Double.class);
			if(threshold!=null) {
				addAttribute(new Attribute<Double>("Avg Tasks", ()->resources.getTasksAvg(), threshold));
			}
		}
		// server load
		if(config.getProperty("ServerLoad")!=null) {
			Threshold<Double> threshold = getThreshold(config.getProperty("ServerLoad"), Double.class);
			if(threshold!=null) {
				addAttribute(new Attribute<Double>("Server Load", ()->resources.getServerLoad(), threshold));
			}
		}
		// disk full
		if(config.getProperty("DiskFull")!=null) {
			// Only "1", "true" or "yes" enables the disk check; any other value disables it.
			Threshold<Boolean> threshold = getThreshold(config.getProperty("DiskFull"), Boolean.class);
			if(threshold!=null) {
				addAttribute(new Attribute<Boolean>("Disk Full", ()->resources.getDiskFull(), threshold));
			}
		}
	}

	/**
	 * create a threshold for the specified settings
	 * 
	 * @param value threshold settings in brackets
	 *              Inclusive: [value]
	 *              Exclusive: [value[
	 * @param clazz type of the attribute
	 * @return the Threshold created
	 */
	static <T> Threshold<T> getThreshold(String value, Class<T> clazz) {
		if(value==null) {
			return null;
		}
		if(clazz.equals(Boolean.class)) {
			if(value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")) {
				return (Threshold<T>)new BoolThreshold();
			} else {
				return null;
			}
		}
		
		try {
			boolean isExclusive = false;
			String trimmed = value;
			// Only the trailing bracket decides: "[5[" is exclusive, "[5]" or a bare "5" is
			// inclusive.
			if(value.endsWith("[")) {
				isExclusive = true;
			}
			// All square brackets are removed before parsing, e.g. "[2.5[" becomes "2.5".
			trimmed = value.replaceAll("[\\]\\[]", "");
			if(clazz.equals(Integer.class)) {
				if(isExclusive) {
					return (Threshold<T>)new ExclusiveThreshold<Integer>(Integer.valueOf(trimmed));
				} else {
					return (Threshold<T>)new InclusiveThreshold<Integer>(Integer.valueOf(trimmed));
				}
			} else if(clazz.equals(Double.class)) {
				if(isExclusive) {
					return (Threshold<T>)new ExclusiveThreshold<Double>(Double.valueOf(trimmed));
				} else {
					return (Threshold<T>)new InclusiveThreshold<Double>(Double.valueOf(trimmed));
				}
			} else {
				return null;
			}
		}catch(Throwable th) {
			// Parse errors yield null, so a bad setting disables that attribute instead of failing
			// the checker.
			return null;
		}
	}
	
	/**
	 * Application entry
	 * @param argv command line parameters
	 */
	public static void main(String[] argv) {
		boolean verbose = false;
		for(String arg : argv) {
			// Overwritten on every argument, so only a "-v" given last turns on verbose output.
			verbose="-v".equals(arg);
			if("-h".equals(arg)) {
				System.out.println("Checks if the system resources are below of the thresholds configured in the following files:");
				System.out.println("\t" + IMEnvBase.getEnv("TOOLS_HOME") + "/cfg/niceme.conf");
				System.out.println("\t" + IMEnvBase.getEnv("CONF") + "/niceme.conf");
				System.out.println();
				System.out.println("Supported options:");
				System.out.println("\t-h : prints this help");
				System.out.println("\t-v : prints verbose messages");
				System.out.println();
				System.out.println("Exist codes:");
				System.out.println("\t0: all resources are good");
				System.out.println("\t1: any of the resources is high");
				System.exit(0);
			}
		}
		
		ResourceChecker niceMe = get();
		Result result = niceMe.check();
		for(Attribute<?> attr : result.getAttributes()) {
			// Failed and high attributes always go to stderr; good ones print only when verbose.
			if(attr.getStatus().isGood()) {
				if(verbose) {
					System.out.println(attr.toString());
				}
			} else {
				System.err.println(attr.toString());
			}
		}
		if(verbose) {
			System.out.println("Result: " + result.isGood());
		}
		// Exit 1 also covers attributes whose value could not be collected.
		System.exit(result.isGood() ? 0 : 1);
	}
}
