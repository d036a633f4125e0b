package com.calretro.rmisubstitute.call.proliferate;

import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.StopProliferationException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.lists.ListDescription;
import com.calretro.rmisubstitute.param.lists.ListParam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProliferateListsItem extends ProliferateItem
{
	private static final long serialVersionUID = 1L;
    public static final String CALLNAME = "Proliferate.ListsItem";
    
	/**
	 * The operation is stored by name() and read back with valueOf. If OPERSTR was never set, as
	 * with the no-argument constructor, valueOf receives null and getOper throws.
	 */
	public static enum OPER {CREATE, DELETE, RENAME};
	private static String OPERSTR = "OPER";
	private static String NEWNAME = "NEWNAME";

	
	protected OPER getOper()	    { return OPER.valueOf(m_params.getProperty(OPERSTR));	    }
	private void   setOper(OPER oper)	{m_params.setProperty(OPERSTR, oper.name());	}
	
	private static String LISTPARAMS = "LISTPARAMS";
	private static String APPLIES_RMI = "APPLIESRMI";
	
	/**
	 * Decodes the Base64 property and deserializes it on every call, so each call returns a new
	 * list. An absent property yields null, and any decode or deserialization failure is rethrown
	 * as a RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<ListParam> getListParams()
	{
            String encList = m_params.getProperty(LISTPARAMS);
            if(null == encList)
            { return null; }
            ByteArrayInputStream bais = new ByteArrayInputStream(HELPER.parseBase64Binary(encList));
            try{
                return (ArrayList<ListParam>) new ObjectInputStream(bais).readObject();
            } catch(Exception e){
                    throw new RuntimeException(e);
            } finally { 
                try {
                        bais.close();
                } catch (IOException e) {
                        throw new RuntimeException(e);
                }
            }
	}
	
	/**
	 * A null list removes the property. Otherwise the list is Java-serialized and stored as Base64
	 * text, which is the form getListParams reverses.
	 */
	private void setListParams(ArrayList<ListParam> lps)
	{
            if(null == lps)
            { m_params.remove(LISTPARAMS);
              return; }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                new ObjectOutputStream(baos).writeObject(lps);
                m_params.setProperty(LISTPARAMS, HELPER.base64EncodeToString(baos.toByteArray()));
            } catch (IOException e) {
                    throw new RuntimeException(e);
            } finally {
                try {
                        baos.close();
                } catch (IOException e) {
                        throw new RuntimeException(e);
                }
            }
	}
	
	
	/**
	 * Mirrors getListParams for the APPLIESRMI property: null when the property is absent, and any
	 * failure is wrapped in a RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	private Map<String/*Rmi*/, Map<ActionType, List<Boolean>>> getAppliesRmi()
	{
            String encList = m_params.getProperty(APPLIES_RMI);
            if(null == encList)
            { return null; }
            ByteArrayInputStream bais = new ByteArrayInputStream(HELPER.parseBase64Binary(encList));
            try{
                return (Map<String, Map<ActionType, List<Boolean>>>) 
                            new ObjectInputStream(bais).readObject();
            } catch(Exception e){
                    throw new RuntimeException(e);
            } finally { 
                try {
                        bais.close();
                } catch (IOException e) {
                        throw new RuntimeException(e);
                }
            }
	}
	
	
	/**
	 * Same encoding as setListParams; passing null removes APPLIESRMI, which makes getAppliesRmi
	 * return null.
	 */
	private void setAppliesRmi(Map<String/*Rmi*/, Map<String/*list_namespace*/, Map<ActionType, List<Boolean>>>> appliesRmi)
	{
            if(null == appliesRmi)
            { m_params.remove(APPLIES_RMI);
              return; }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                new ObjectOutputStream(baos).writeObject(appliesRmi);
                m_params.setProperty(APPLIES_RMI, HELPER.base64EncodeToString(baos.toByteArray()));
            } catch (IOException e) {
                    throw new RuntimeException(e);
            } finally {
                try {
                        baos.close();
                } catch (IOException e) {
                        throw new RuntimeException(e);
                }
            }
	}
	
	/**
	 * Not kept in m_params; it is filled only by prepareForSending for CREATE and then consumed by
	 * runLocal's CREATE branch.
	 */
	protected List<ListDescription> m_lists; 
	
	/**
	 * Wraps a single ListParam in a one-element list so that every operation reads its lists
	 * through getListParams.
	 */
	private void setListParam(ListParam lp)
	{
            ArrayList<ListParam> listParams = new ArrayList<ListParam>();
            listParams.add(lp);
            setListParams(listParams);
	}
	
	public ProliferateListsItem()
	{}

	
	/**
	 * The only constructor that stores per-RMI flags; items built with the other constructors hand
	 * null to saveLists through getAppliesRmi.
	 */
	public ProliferateListsItem(OPER op, ListParam listParam,
			Map<String/*Rmi*/, Map<String/*list_namespace*/, Map<ActionType, List<Boolean>>>> appliesRmi)
	{
		setOper(op);
		setListParam(listParam);
		setAppliesRmi(appliesRmi);
	}

        /**
         * Stores several lists at once and no per-RMI flags.
         */
        public ProliferateListsItem(OPER op, ArrayList<ListParam> listParams)
        {
            setOper(op);
            setListParams(listParams);
        }
	
	/**
	 * The rename target is stored as plain text under NEWNAME, and runLocal renames only element 0
	 * of the list params.
	 */
	public ProliferateListsItem(ListParam listParam, String newName)
	{
		setOper(OPER.RENAME);
		setListParam(listParam);
		m_params.setProperty(NEWNAME, newName);
	}
	
	
	@Override
	public int prepareForSending(RMIContext rmiCT, String peer)
	{
		// Only CREATE needs list descriptions resolved from the phonebook before sending; for
		// DELETE and RENAME m_lists stays unset.
		if(OPER.CREATE.equals(getOper()))
			{m_lists = RmiSubstituteStub.getPhonebook().getListDescriptions(getListParams());}
		return 0;
	}
	
	@Override
	public int runLocal(RMIContext rmiContext) throws StopProliferationException
	{
                // Each operation maps to one phonebook call; the method returns 0 unless the
                // phonebook throws a StopProliferationException.
                switch (getOper()) {
                    case CREATE:
                        RmiSubstituteStub.getPhonebook().saveLists(rmiContext, m_lists, getAppliesRmi());
                        break;
                    case DELETE:
                        RmiSubstituteStub.getPhonebook().deleteLists(rmiContext, getListParams());
                        break;
                    case RENAME:
                        RmiSubstituteStub.getPhonebook().renameList(rmiContext, getListParams().get(0), this.m_params.getProperty(NEWNAME));
                        break;
                }
            return 0;
	}
	
	/**
	 * Returns a fresh random UUID on every call, so no two items, and no two calls on the same
	 * item, share a duplicate id.
	 */
	@Override
	public String getDuplicateID() 
	{ return UUID.randomUUID().toString(); }
	

	@Override
	public String getCallName() 
	{ return CALLNAME; }  
}
