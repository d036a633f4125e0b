package mellevex.dicom.sr;

import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomSequence;
import mellevex.dicom.ReportDicomFile;

import java.util.Vector;

/** ContenItem represents a node in tree constructed for content sequence of SR dicom object. */
public class ContentItem
{
	ValueType m_type;
	RelationshipType m_relationship;
	
	/**
	 * Stays null only on a node that has not been parsed.
	 */
	ConceptName m_conceptName = null;
	
	String m_value;
	Vector<ContentItem> m_children;

	/** Ctor is used for document root node only. Normally, should be called from {@link #parse(ReportDicomFile)} */
	ContentItem()
	{
		m_type = ValueType.CONTAINER;
		m_relationship = RelationshipType.ROOT;
		m_value = null;
		// Leaf nodes keep null children; callers must not iterate them.
		m_children = null;
	}
	
	/** Ctor used internally while parsing an dicom item which describes the content for this node. */ 
	ContentItem( ValueType type, RelationshipType relationship)
	{
		m_type = type;
		m_relationship = relationship;
		m_value = null;
		m_children = null;
	}
	
	/** Parse dicom item which contains information for this node */ 
	void parse( DicomItem item)
	{
		m_conceptName = ConceptName.parse( item);
		
		if( m_type==ValueType.CONTAINER)
		{
			// A container node also carries this placeholder text as its value.
			m_value = "Unsupported type: "+m_type.name();

			DicomSequence contentSeq = (DicomSequence) item.getElement( 0x0040, 0xA730);
			if( contentSeq==null)
				throw new IllegalArgumentException( "SR parse error: container node does not contain ContentSequence");

			m_children = new Vector<ContentItem>();
			
			for( DicomItem dcItem: contentSeq.getItems())
			{
				RelationshipType relType = RelationshipType.readFromItem( dcItem);
				// valueOf requires the value type text to match a constant name exactly, otherwise
				// it throws.
				ValueType valType = ValueType.valueOf( dcItem.getElementValue( 0x0040,  0xA040));
				
				ContentItem node = new ContentItem( valType, relType);
				// Parsing recurses once per nesting level of the content tree.
				node.parse( dcItem);
				m_children.add( node);
			}
		}
		else if( m_type==ValueType.TEXT)
			m_value = item.getElementValue( 0x0040,  0xA160);
		else if( m_type==ValueType.PNAME)
			m_value = item.getElementValue( 0x0040,  0xA123);
		else
		{
			m_value = "Unsupported type: "+m_type.name();
		}
	}
	
	/** Parses dicom sr -- the main function to invoke to wind structure up */
	public static ContentItem parse( ReportDicomFile reportDicomFile) 
	{
		ContentItem root = new ContentItem();
		root.parse(reportDicomFile.getDicomParser().getDataset());
		return root;
	}
	
	public ValueType getValueType()
	{
		return m_type;
	}
	
	public RelationshipType getRelationType()
	{
		return m_relationship;
	}
	
	public ConceptName getConceptName()
	{
		return m_conceptName;
	}
	
	public String getValue()
	{
		return m_value;
	}
	
	public Vector<ContentItem> getChildren()
	{
		return m_children;
	}
}
