/*
 * Deprecated HTML visitor type, usable wherever a LayoutPartVisitor is expected.
 */
package mellevex.layout.visitors;

@Deprecated
public class HtmlVisitor implements LayoutPartVisitor {
}
