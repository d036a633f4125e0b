/*
 * Base for macros that show a running count of another macro's text. checkProperties reads the
 * content property and builds m_field from it. init then looks for a Countable macro linked to the
 * same content string and registers this counter with it. It searches each ancestor's subtree in
 * turn, starting with the nearest. check runs init and fails if no target was found. Subclasses
 * render with target, m_field, alignRight and countWord.
 */
package mellevex.layout.macro.counter;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.Element;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.macro.Countable;
import mellevex.layout.macro.Macro;
import mellevex.layout.validator.Validator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract Counter Macro
 */
public abstract class CounterMacro extends Macro {

	public CounterMacro(LayoutPart r) { super(r); }

	public void checkMandatory(JspSession js, Validator validator) { }

	protected static final Map<String, Object> PROPERTYMAP = new HashMap<String, Object>();

	/**
	 * Set by checkElement. It stays null when no matching Countable is found, and the subclasses'
	 * getHtml dereferences it.
	 */
	public Countable target;
	/**
	 * The raw content property, set in checkProperties, so checkProperties must run before init or
	 * check.
	 */
	String targetDataLink;

	public FieldPointer m_field;

	/**
	 * Only ASCII letters and digits, underscore, hyphen and apostrophe count as word characters.
	 * Any other character, accented letters included, separates words.
	 */
	boolean checkWordChar(char ch){
		if( ch>='a' && ch<='z') return true;
		if( ch>='A' && ch<='Z') return true;
		if( ch>='0' && ch<='9') return true;
		if( ch=='_' || ch=='-' || ch=='\'') return true;
		return false;
	}

	/**
	 * Right align the given string within len characters in space.
	 */
	public String alignRight(String str, int len){
		// Pads the string with len spaces in front, then keeps the last len characters. For
		// example, ("42", 7) gives five spaces then "42", and ("12345678", 7) gives "2345678".
		String spaces = "";
		for(int i=0; i<len; i++)
			spaces+=" ";

		String val = spaces + str;
		return val.substring(val.length()-len);
	}

	/**
	 * This method is used by WordCounterMacro
	 */
	public String countWord(String fld){
		if( fld==null) return alignRight("0",7);


		// A word is counted at each change from a non-word to a word character. For example, "it's
		// a-b test" gives 3, and an empty string gives 0.
		int wc=0;
		boolean bPrevWC = false;

		for(int i=0; i<fld.length(); i++){
			boolean bWC = checkWordChar(fld.charAt(i));
			if( !bPrevWC && bWC) wc++;
			bPrevWC = bWC;
		}
		return alignRight(""+wc,7);
	}

	/**
	 * Analyze the relations between fields. Counter agrees with referred macro.
	 */
	public void init(JspSession js) throws IMException {

		// lastParent is the child whose subtree was just scanned, so the next level up skips
		// re-scanning it.
		LayoutPart nextParent = getParent(), lastParent = null;

		// The first match wins. If the root is passed with no match, init returns quietly and
		// leaves target null.
		while(nextParent != null) {
			if (scan(nextParent, lastParent))
				return;
			else
				lastParent = nextParent;

			nextParent = nextParent.getParent();
		}
	}

	public void check(JspSession js) throws IMException {
		// init runs the search again here, so each call can register this counter with the target
		// once more.
		init(js);
		if(target==null) throw new IMException("CountMacro without Countable Macro: "+targetDataLink);
	}

	private boolean scan(LayoutPart root, LayoutPart except){

		// For an Element only its own macros are checked and its children are not visited. Other
		// parts recurse into every child except the one passed as except.
		if(root instanceof Element){
			if( checkElement( (Element)root)) return true;
		}
		else{
			List<LayoutPart> children = root.getChildren();
			if (children != null){
				for (int i = 0; i < children.size(); i++) {
					LayoutPart next = children.get(i);
					if( next != except && scan(next, null)) return true;
				}
			}
		}
		return false;
	}

	private boolean checkElement(Element element){

		List<Macro> macros = element.getMacros();
		for (int i = 0; i < macros.size(); i++) {
			Macro macro = macros.get(i);

			if (macro instanceof Countable) {
				// target is set first because isDataLink and addCounter are called on it. It is
				// reset to null on a mismatch, so a failed search leaves it null.
				target = (Countable)macro;

				if ( target.isDataLink (targetDataLink)){
					target.addCounter(this);
					return true;
				}
				else
					target = null;
			}
		}
		return false;
	}


	/**
	 * Reads the necessary properties.
	 *
	 * @post	m_field is initialized
	 */
	public void checkProperties(JspSession js) throws IMException {

		String id = getID();
		if (id ==null)id = ""; else id = " " + id;

		targetDataLink = getProperty("content");
		if(targetDataLink==null)
			throw new IMException("Required property \"content\" missing in CountMacro"+id+"!");

		// Splits at the first underscore only. For example, "BASICDATA_A_B" gives source
		// "BASICDATA" and field "A_B", and "Text" gives an empty source and field "Text".
		int p= targetDataLink.indexOf("_");
		if (p<0)
			m_field= new FieldPointer("", targetDataLink);
		else
			m_field= new FieldPointer(targetDataLink.substring(0, p), targetDataLink.substring(p+1) );

	}

}
