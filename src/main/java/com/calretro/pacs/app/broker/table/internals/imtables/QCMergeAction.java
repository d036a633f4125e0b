/*
 * For one row of a QC merge result, builds a list of candidate studies that nearly match the row's
 * study, each labelled with the display values of the configured fields. The constructor fixes the
 * field list as the table's fields plus this action's own field. getStudyAttributes loads those
 * fields for a candidate through QCMergeResult.getStudyPrp and formats every field except the
 * action's own. getContent turns the candidates into HTML options and getMatchingStudies into a
 * map; both drop candidates whose label is empty, and both cast the result to QCMergeResult.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.ActionImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.JspSession;
import mellevex.util.IMMultiValProperties;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class QCMergeAction extends ActionImpl {

	/**
	 * Always contains the action's own field, so getStudyPrp loads it along with the label fields.
	 */
	private String[] m_fields;
	private FieldManager m_fm;

	/**
	 * With no table fields the list is just the given field. If the field is already among the
	 * table fields, that array is reused as it is. Otherwise it is copied with the field added at
	 * the end: fields {A,B} and field C give {A,B,C}.
	 */
	public QCMergeAction(TableDescriptor tableDescriptor, String field) {
		super(tableDescriptor.getTableProperties(), field);

            m_fm = tableDescriptor.getFieldManager();
            String[] fields = tableDescriptor.getTableParams().getFields();
            if (fields == null) {
                m_fields = new String[1];
                m_fields[0] = field;
            } else {
                boolean wasField = false;
                int i = 0;
                for (i = 0; i < fields.length; i++) {
                    if (field.equals(fields[i])) wasField = true;
                }
                if (wasField) {
                    m_fields = fields;
                } else {
                    m_fields = new String[fields.length + 1];
                    for (i = 0; i < fields.length; i++) {
                        m_fields[i] = fields[i];
                    }
                    // After the copy loop, i equals fields.length, so the field goes into the
                    // extra last slot.
                    m_fields[i] = field;
                }
            }
	}

	/**
	 * Puts two spaces before each non-empty display value, so values X and Y give "  X  Y", and
	 * callers strip the first two characters. Any failure ends the loop and returns the label
	 * built so far; if getStudyPrp returns null, the first lookup fails and the label is empty.
	 */
	public String getStudyAttributes(String study, QCMergeResult result, Session session) {
	    Properties prp = result.getStudyPrp(study, m_fields);
	    String val = "";
	    try {
	        for (int j = 0; j < m_fields.length; j++) {
	            if (!m_field.equals(m_fields[j])) {
	                String v = prp.getProperty(m_fields[j]);
	                if (v != null && !"".equals(v))
	                    val += "  " + m_fm.display(v, m_fields[j], result, null, session.getUser());
	            }
	        }
	    } catch (Throwable e) {
	    }
	    return val;
	}

	@Override
	public String getContent(JspSession js, Result result, String cellID) throws IOException {
		// The row's study UID names the select as match_<study>.
		String study = result.getValue(js.m_session, m_field);
		QCMergeResult res = (QCMergeResult) result;
		String[] matchingStudies = res.getMatchingStudies();
		StringBuffer content=new StringBuffer(512);

		content.append("<SELECT NAME=\"match_" + study +"\">\n");

		// Offers a NONE option when there are no candidates; with a null array the loop below
		// throws, the error is swallowed, and the select is still closed.
		if(matchingStudies==null||matchingStudies.length==0) {
			content.append("<OPTION VALUE=\"NONE\"> "
			    +LocalizedMessage.getSimpleMessage("GENERIC_NONE").toUpperCase()+"\n");
		}

		try {
    		for(int i=0; i<matchingStudies.length; i++) {
    			if(matchingStudies[i] != null) {
                    String val = getStudyAttributes(matchingStudies[i], res, js.m_session);
                    // Candidates with no displayable attributes are left out, and substring(2)
                    // removes the leading separator.
                    if (!"".equals(val))
                        content.append("<OPTION VALUE=\""+matchingStudies[i]+"\"> " + val.substring(2) + "\n");
    			}
    		}
        } catch (Throwable e) {
        }

		content.append("</SELECT>\n");
		return content.toString();
	}

	/**
	 * Uses the same filtering as getContent but returns a map from study UID to label, and an
	 * empty map rather than null when there are no candidates.
	 */
	public Map<String, String> getMatchingStudies(Session session, Result result)  throws IOException {
        result.getValue(session, m_field);
        QCMergeResult res = (QCMergeResult) result;
        Map<String, String> resultMap = new HashMap<String, String>();

        String[] matchingStudies = res.getMatchingStudies();
        if(matchingStudies==null||matchingStudies.length==0) {
            return resultMap;
        }

        try {
            for(int i=0; i<matchingStudies.length; i++) {
                if(matchingStudies[i] != null) {
                    String val = getStudyAttributes(matchingStudies[i], res, session);
                    if (!"".equals(val))
                        resultMap.put(matchingStudies[i], val.substring(2));
                }
            }
        } catch (Throwable e) {
        }
        return resultMap;
	}

    /**
     * This action has no secondary-row form, so this method always throws.
     */
    public void printContent(Session session, IMMultiValProperties props) throws IOException {
        // Not meant to be used in secondary rows
        throw new RuntimeException(getClass().getName() + " is not prepared to be used in secondary rows.");
    }

}
