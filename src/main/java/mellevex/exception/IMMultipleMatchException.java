package mellevex.exception;

import com.calretro.pacs.modules.gwt.session.user.User;

/**
 * An exception thrown when during ETL procedure.
 * found multiple matches for user.
 * 
 */
public class IMMultipleMatchException extends IMIfaceException {
	
	static final long serialVersionUID = 1;

	/***
	 * 
	 * @param msg message to be printed and stored in report file
	 * @param user that is being manipulated 
	 */
	public IMMultipleMatchException( User user, String msg ) {
		super( user, msg );
	}

}
