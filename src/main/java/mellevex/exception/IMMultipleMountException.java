package mellevex.exception;

/**
 * Description: Exception thrown when a study seems to exist on multiple mounts.
 * 
 */
public class IMMultipleMountException extends IMException {
	private static final long serialVersionUID = 1L;
	
	/**
	* Location of the multiple mount
	*/
	private String m_path;
	
	/**
	* flag for unable to reach study because of sql problem
	*/
	private boolean m_isSQLProblem = false;
	
	public IMMultipleMountException(String path) {
		super("Study resides on multiple repository mounts.");
		m_path = path;
	}	
	
	public IMMultipleMountException(String path, boolean sqlProblem) {
		super(   sqlProblem ?
				 "There was an sql problem when trying to reach this study."
                   : "Study resides on multiple repository mounts.");
		
		m_path = path;	
		m_isSQLProblem = sqlProblem;
	}
	
	public String getPath() {
		return m_path;		
	}
	
	public boolean isSQLProblem() {
		return m_isSQLProblem;
	}
	
	public void seSQLProblem(boolean isSQLProblem) {
		m_isSQLProblem = isSQLProblem;
	}
	
}
