package mellevex.types.number;

/**
 * Simple class for keeping 4 integer properties of time interval part
 */
public class IMDateTimeIntervalObject {

	/**
	 * days property
	 */
	public int m_days;

	/**
	 * hours property
	 */
	public int m_hours;

	/**
	 * minutes property
	 */
	public int m_minutes;

	/**
	 * seconds property
	 */
	public int m_seconds;


	/**
	 * Day interval constructor
	 */
	IMDateTimeIntervalObject(int days, int hours, int minutes, int seconds){
		// Values are stored as given; no normalisation, so hours above 23 or negative parts are
		// kept as passed in.
		this.m_days = days;
		this.m_hours = hours;
		this.m_minutes = minutes;
		this.m_seconds = seconds;
	}
}
