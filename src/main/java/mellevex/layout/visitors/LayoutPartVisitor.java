package mellevex.layout.visitors;

/**
 * A common interface for visitors of layouts.
 */
@Deprecated
public interface LayoutPartVisitor {
}
