package mellevex.imtables.queryqualifier.evaluator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imtables.queryqualifier.FloatRes;

import java.io.Serializable;

/**
 * The base class for preparing evaluation of histograms to indicate index useness
 */
public abstract class IndexedFieldEvaluator implements Serializable{
    /**
     * Subclasses return a fraction where lower means the index narrows the result more.
     */
    private static final long serialVersionUID = 1L;

    private final String m_indexName;

    /** Default values for filters that ignore the histograms but rely on the index structure */
    public static final double GOODVALUE = 1e-10;
    /**
     * A fraction of 1.0 means the filter is expected to keep every row.
     */
    public static final double BADVALUE = 1.0;

    public IndexedFieldEvaluator(String indexName) {
        this.m_indexName = indexName;
    }

    /**
     * Determine the usefullness of the given filterStr on the given index
     * @param filterStr the filter's string representation
     * @param longTerm false: interactive, immediate filter like, true: non-interactive, job
     *        ie. long term search vs. short term filter
     * @return a {@link FloatRes} object representing
     *         the histogram
     */
    public abstract FloatRes measureFilter(Session session, String colid, String filterStr, boolean longTerm, boolean needHelp);

    public String getIndexName() {
        return m_indexName;
    }//getIndexName()
}
