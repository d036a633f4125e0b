/*
 * Person-name filter that holds one list of string parts for each of the five name parts and turns
 * them into query clauses. In select style both the QR and the SQL clause are delegated to the
 * static IMFilterString builders over the flat part list. Otherwise the QR clause uses a single
 * wildcard pattern built from every part's content. The SQL clause ANDs one clause per name part,
 * and within a name part it ORs that part's restrictive entries.
 */
package mellevex.filters;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterPNString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ListToolbox;

/**
 *	PERSON_NAME filter.
 */
public class IMFilterPNString extends SharedFilterPNString implements IMFilterStringBase {

  /**
   * Joins every non-empty normalised content across the five name parts with "*" and closes with
   * "*", e.g. contents "A" and "B" give "*A*B*".
   */
  String getQRPreFilter() {
		if (m_isGloballyNegated) return ""; // no wildcard prefilter for negated filters
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ; i < 5 ; i++) {
      IMFilterStringPart[] parts = m_pnFSPs[i].toArray( new IMFilterStringPart[0] );
			if(parts == null) continue;
			for(int j = 0 ; j < parts.length ; j++){
				String filterContent = parts[j].getContent( true, false ); // norm = true
				if(filterContent != null && !"".equals(filterContent))
					sb.append("*").append(filterContent);
				}
		}
		// With no content at all the result is "" rather than a lone "*".
		if(sb.length() == 0) return "";
		sb.append("*");
		return sb.toString();
	}


  public String getQRClause(String tag, boolean isStringArrayType) {
		if(!m_isSelectStyle) {
      String preFilter = getQRPreFilter();
			// The brackets may be empty when getQRPreFilter returns "".
			return "(" + tag + ") [" + preFilter + "]\n";
    }
	  return IMFilterString.getQRClause(tag, isStringArrayType, m_isInUse, m_fspList);
	}

  @Override
  public String getSQLClause(Session session, String vr, String fieldName, boolean multipleType) {
    if(m_isSelectStyle) {
      return IMFilterString.getSQLClause(session, vr, fieldName, multipleType, m_isInUse, m_isGloballyNegated, m_fspList);
    }
		StringBuilder clause = new StringBuilder(256);
		// Each non-empty name-part clause starts with " AND (", so concatenating them ANDs all
		// name parts together.
		for(int i = 0 ; i < 5 ; i++) {
			clause.append(regexpFilterSQLClauseAND(session, vr, fieldName, i));
		}
		if(clause.length() == 0) return clause.toString();
		if(m_isGloballyNegated) {
			// Drops the leading five-character " AND " so the whole conjunction can sit inside
			// NOT, e.g. " AND (x) AND (y)" becomes " AND NOT ((x) AND (y))".
			String clauseStr = clause.toString().substring(5);
			return " AND NOT (" + clauseStr + ")";
		} else
      return clause.toString();

	}


	/**
	 *	Builds the SQL clause for one name part; "" when the part has no restrictive filters.
	 */
	public String regexpFilterSQLClauseAND(Session session, String vr, String fieldName, int namePart) {

		// single PN item filters
    IMFilterStringPart[] parts = m_pnFSPs[namePart].toArray( new IMFilterStringPart[0] );
		StringBuffer result = new StringBuffer();

		for(int i = 0 ; i < parts.length ; i++) {
			if(!parts[i].isRestrictive()) continue;
			if(result.length() > 0) result.append(" OR ");
			boolean isNegated = parts[i].isNegated();
			// Plain comparison for a non-negated first name part without wildcards, regexp otherwise.
			if ( !( namePart>0 || m_globalStrictness==2 || isNegated || parts[i].containsWildcard()) ) {
				result.append(parts[i].getSQLClause("", fieldName, false, ListToolbox.manageSessionUserProps(session)));
				// With strictness 0 an extra OR clause is built for the content with "^*"
				// appended; the part is changed temporarily because getSQLClause reads its
				// content.
				if (m_globalStrictness==0) {
						String contentTmp = parts[i].getContent(true, false);
						parts[i].setContent( contentTmp+"^*" );
						result.append(" OR "+ parts[i].getSQLClause("", fieldName, false, ListToolbox.manageSessionUserProps(session)));
					// Restores the content, since the part belongs to this filter and would
					// otherwise keep the suffix.
					parts[i].setContent( contentTmp );
				}

			} else {
				String[] partsRegexp = parts[i].singleFilter2Regexp(namePart, ListToolbox.manageSessionUserProps(session));
				boolean isFirst = true;
				// Negated parts join their regexps with AND so that none may match; other parts
				// join them with OR so that any may match.
				for(String partRegexp : partsRegexp) {
					if(isFirst)	isFirst = false;
					else		result.append( isNegated? " AND " : " OR " );	// For _multiple_ wilcards.
					result.append( "concat("+fieldName+",'^^^^')"+(isNegated?" not":"")+" rlike "+partRegexp );
				}
			}
		}
		// A name part with no restrictive entries adds nothing to the AND chain.
		if(result.length()>0)	return " AND (" + result + ")";
		else					return "";
	}


	/**
	 *	Creates an empty FSP (IMFilterStringPart).
	 */
	@Override
  protected SharedFilterStringPart createFSP() {
        // Makes the shared parser create IMFilterStringPart objects, which the toArray calls above
        // need, since they store into an IMFilterStringPart array.
        return new IMFilterStringPart(this);
    }
}
