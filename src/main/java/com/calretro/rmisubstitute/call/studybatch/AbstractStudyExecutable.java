package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.call.RmiSubstituteCall;

import java.io.Serializable;
import java.util.Map;

/**
 * The type <code>T</code>, which is {@link Serializable}, defines the result type of the call
 * @param <T> the result type
 */
public abstract class AbstractStudyExecutable<T extends Serializable> extends RmiSubstituteCall<T> implements Serializable {

	/**
	 * All executable whose name are starting with this are from the same interfach
	 */
	protected static final String CALLPREFIX = "StudyExecutable.";
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defines the type of execution for each study
	 */
	public enum ExecType {
		/** The study is executed on hub node **/
		HUB, 
		/** The study is executed on the node towards the owner of the study **/
		OWNER, 
		/** The study is executed on the node where the object table is stored **/
		OBJECTTABLE	 
	}

	/**
	 * The studies this executable handles
	 */
	protected String[] m_studies;
	/**
	 * Defines on which hierarch level the study executable should be executed on
	 */
	final ExecType m_type;
	
	/**
	 * Constructor
	 * @param type defines on which hierarch level the study executable should be executed on
	 */
	public AbstractStudyExecutable(ExecType type) {
		m_type = type;
	}

	/**
	 * Set the studies to a new value
	 * @param newStudies new value
	 */
	void setStudies(String[] newStudies) {
		m_studies = newStudies;
	}
	
	@Override
	public final T run(RMIContext context) throws Exception {
		// Every call, local or forwarded, must carry at least one study; an empty batch fails here
		// before runLocal is reached.
		if (m_studies == null || m_studies.length == 0) {
			LocalException e = new LocalException("ERROR: Missing parameter: parStudy");
			throw e;
		}
		
		return runLocal(context);
	}

	/**
	 * Clone this executable and replace the studies list with <code>defNew</code>
	 * @param defNew set a new study list filter
	 * @return new executable
	 */
	AbstractStudyExecutable<T> cloneFor(String[] defNew) {
		// The clone is built fresh by the subclass, so only fields the subclass passes to its
		// constructor survive; m_studies is then replaced, never shared with this instance.
		AbstractStudyExecutable<T> res = getClone();
		res.setStudies(defNew);
		return res;
	}

	/**
	 * @return hook to set wether this executable should log errors on missing ownerfile if forward is used.<br>
	 * defaults to true
	 */
	boolean logMissing() {
		return true;
	}

	/**
	 * @return hook to tell whether the batch caller should pass regulary when a remote call throws exception<br>
	 * defaults to false
	 */
	boolean proceedWithPartial() {
		return false;
	}

	/**
	 * @return hook to set the OWNERLOCATOR mode while calling
	 */
	BatchStudyCaller.OWNERLOCATOR getOwnerLocatorMode() {
		// PREFERDB only takes effect in makeCall when the own node is database-only; otherwise the
		// owner is located as with STORESTATEONLY.
		return BatchStudyCaller.OWNERLOCATOR.STORESTATEONLY;
	}

	/**
	 * local execution of this call
	 * @param context to be used
	 * @return result
	 * @throws Exception any exceptions thrown here will be carried over RMI
	 */
	public abstract T runLocal(RMIContext context) throws Exception;
	/**
	 * @return a clone of this executable
	 */
	protected abstract AbstractStudyExecutable<T> getClone();
	/**
	 * combines all rpc results to the overall result
	 * @param res remote results
	 * @return combined result
	 */
	protected abstract T combineResults(Map<String, T> res);

	
	/**
	 * available for compatibility to old implementations
	 * @param context current context
	 * @param hub the peer to call
	 * @param studies the studies the peer is handling
	 * @return map of partial results 
	 */
	public Map<String, T> callDowngraded(RMIContext context, String hub, String[] studies) {
		// Only reached when the peer reports DOWNGRADE status; subclasses that may meet such peers
		// must override this.
		throw new RuntimeException("the Call class "+getClass().getName()+" needs to implements callDowngraded (peer is "+hub+").");
	}

	/**
	 * default implementation of handling missing call on client  
	 * @param context current context
	 * @param hub the peer to call
	 * @return if implemented, part of the result
	 */
	public Map<String, T> handleMissingBatchCall(RMIContext context, String hub) throws LocalException {
		// Only reached when the peer reports MISSING status for this call; the exception ends that
		// worker thread and is collected by makeCall.
		throw new LocalException("handleMissingCall not implemented (call is "+getCallName()+", peer is "+hub+")");
	}
}
