package mellevex.util;

import java.util.Arrays;
import java.util.Vector;

/**
 * A Vector that also takes the elements of an array at once, as command lines are built.
 */
public class IMVector<E> extends Vector<E>
{
    private static final long serialVersionUID = 1L;

    /** Appends the elements, in order. */
    @SafeVarargs
    public final boolean addAll(E... elements)
    {
        return addAll(Arrays.asList(elements));
    }
}
