/*
 * Deprecated visitor type, usable wherever a MacroVisitor is expected.
 */
package mellevex.layout.visitors;

@Deprecated
public class HtmlMacroVisitor implements MacroVisitor {

}
