/*
 * Deprecated class with no fields or methods.
 */
package mellevex.layout;

@Deprecated
public class LayoutBuilder {
}
