package mellevex.layout.visitors;

/**
 * A common interface for visitors of macros.
 */
@Deprecated
public interface MacroVisitor {
}
