package mellevex.repohandler;

import mellevex.imsession.IMEnvBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Each repository reads its location once, when the enum is initialised, so later changes to the
 * environment value are not seen.
 */
public enum Repository {
	
	//Enum values
	//envName - the name of the property holding the paths contained by accessing entities
	//cacheSize - maximum number of elements to cache
	//cacheExpireTime - expire time for cached elements in milliseconds
	CACHE ("REPOSITORY_CACHE", 200, 1*60*1000),
	DICOM ("REPOSITORY_DICOM_DATA", 200, 1*60*1000),
	PROCESSED ("REPOSITORY_PROCESSED", 200, 1*60*1000),
	USER ("REPOSITORY_USERS", 200, 10*60*1000),
	ATTACHMENT ("GENERIC_ORDER_ATTACHMENT_REPOSITORY", 200, 1*60*1000),
	MEDIA ("MCS_REPOSITORY", 200, 5*60*1000);

	/**
	 * Reverse lookup from property name to repository. An unknown name returns null.
	 */
	private static Map<String, Repository> ENVNAME_MAP = new HashMap<String, Repository>();
	
	static {
		for(Repository r : Repository.values()) {
			ENVNAME_MAP.put(r.envName, r);
		}
	}

	public static Repository forEnvName(String envName) {
		return ENVNAME_MAP.get(envName);
	}

	//Instance part
	String location;
	String envName;
	
	RHCache cache;
	
	Repository(String envName, int cacheSize, int defaultExpire) {
		this.envName = envName;
		this.location = IMEnvBase.getEnv(envName);
		this.cache = new RHCache(cacheSize, defaultExpire);
	}
	
	public String getLocation() {
		return location;
	}
	
	public String getEnvName() {
		return envName;
	}

}
