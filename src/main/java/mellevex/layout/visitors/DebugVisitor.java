/*
 * Deprecated visitor type, usable wherever a LayoutPartVisitor is expected.
 */
package mellevex.layout.visitors;

@Deprecated
public class DebugVisitor implements LayoutPartVisitor {
}
