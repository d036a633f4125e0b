/*
 * Carries a calculated-field operation (create, reregister or delete) for one layout type and
 * column id to peers. The operation, layout type and column id are stored in the inherited
 * parameter properties. The field expression is kept outside them and read from the phonebook both
 * at construction and again in prepareForSending. runLocal passes all of these values to the
 * phonebook's doCalcFieldOper, and getDevTypesToCall directs the call to PCB peers.
 */
package com.calretro.rmisubstitute.call.proliferate;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.Set;

public class ProliferateCalcFieldOper extends ProliferateItem
{
	public static final String CALLNAME = "Proliferate.CalcFieldOper";
	private static final long serialVersionUID = 1L;
	private static final String LOG_IDENTIFICATION = "ProliferateCalcFieldOper";
	
	public static final String CREATE = "create";
	public static final String REREGISTER = "reregister";
	public static final String DELETE = "delete";

	private static final String OP = "OP";
	private static final String COLID = "COLID";
	private static final String LAYOUTTYPE = "LAYOUTTYPE";
	
	/**
	 * Not stored in m_params; prepareForSending refreshes it from the phonebook before sending.
	 */
	private String m_expr;
	
	public ProliferateCalcFieldOper()
	{            
	}
	
    public ProliferateCalcFieldOper(String op, String layoutType, String colid)
    {
    	// Any other operation string throws before any parameter is stored.
    	if (!(CREATE.equals(op)) && 
    		!(REREGISTER.equals(op)) && 
    		!(DELETE.equals(op)) )
    	{ throw new RuntimeException("ProliferateCalcFieldOper called with invalid operation: " + op); }
    	
    	m_params.setProperty(OP, op);
    	m_params.setProperty(COLID, colid);
    	m_params.setProperty(LAYOUTTYPE, layoutType);
    	m_expr = RmiSubstituteStub.getPhonebook().readCalcFieldExpr(layoutType, colid);
    }
            
    @Override
    public Set<RmiPeerType> getDevTypesToCall()
    { return RmiPeerType.PCB; }
    
    
    @Override
	public int prepareForSending(RMIContext rmiCT, String peer)
	{
		// Re-reads the expression so the value sent reflects the phonebook state at send time;
		// rmiCT and peer are not used, and the method always returns 0.
		m_expr = RmiSubstituteStub.getPhonebook().readCalcFieldExpr(m_params.getProperty(LAYOUTTYPE), m_params.getProperty(COLID));
		return 0;
	}
    

    @Override
    public int runLocal(RMIContext rmiContext)
    {
    	return RmiSubstituteStub.getPhonebook().doCalcFieldOper(rmiContext, m_params.getProperty(OP), 
    															m_params.getProperty(LAYOUTTYPE), 
    															m_params.getProperty(COLID), 
    															m_expr, 
    															LOG_IDENTIFICATION);
    }

	@Override
	public String getCallName() 
	{ return CALLNAME; }

	/**
	 * The operation is not part of the id. A create and a later delete for layout "X" and column
	 * "C" both yield "X_C".
	 */
	@Override
	public String getDuplicateID() 
	{ return m_params.getProperty(LAYOUTTYPE) + "_" + 
                 m_params.getProperty(COLID); }
	
	@Override
	public boolean isPostCollapsed() 
	{ return true; }
}
