/*
 * Raw comparator that orders Long values ascending; arguments of any other type throw
 * ClassCastException.
 */
package app.camera;

import java.util.Comparator;

public class LongComparator implements Comparator
{
	public LongComparator()
	{
	}

	public int compare(Object lhs, Object rhs)
	{
		return ((Long)lhs).compareTo((Long)rhs);
	}
}
