/*
 * Deprecated form-editor type, usable wherever a LayoutPartVisitor is expected.
 */
package mellevex.layout.visitors;

@Deprecated
public class PropertiesFormEditor implements LayoutPartVisitor {
	
}
