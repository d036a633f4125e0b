package mellevex.exception;

import com.calretro.pacs.modules.gwt.session.user.User;

/**
 * An exception thrown when during ETL procedure.
 * 
 */
public class IMIfaceException extends Exception {
	
	static final long serialVersionUID = 0;
	String regID;

	/***
	 * 
	 * @param msg message to be printed and stored in report file
	 * @param user that is being manipulated 
	 */
	public IMIfaceException( User user, String msg ) {
		super(msg);
		this.regID = user.getUserId();
	}
	
	/**
	 * 
	 * @return formatted exception message (header + message)
	 */
	
	public String getFormattedMessage() {
		String msg = super.getMessage();
		String errRow = (msg == null || "".equals(msg)) ? "" : ("#ERROR: " + msg + "\n");
				
		return "#USERID: " + regID + "\n" + 		
		 		"#RESULT: FAILED\n" +
		 		errRow;		
	}
}
