/*
 * Immutable holder for one string value; toString returns it unchanged, even null.
 */
package mellevex.layout.datasource;

class ValueWrapper {
    public final String m_sValue;

    ValueWrapper(String value) {
        m_sValue = value;
    }

    @Override
    public String toString() {
        return m_sValue;
    }
}
