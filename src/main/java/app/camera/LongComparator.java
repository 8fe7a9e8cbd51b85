package app.camera;

import java.util.Comparator;

/**
 * Raw comparator: both arguments must be Long. A null argument throws NullPointerException.
 */
public class LongComparator implements Comparator
{
	public LongComparator()
	{
	}

	public int compare(Object arg0, Object arg1)
	{
		return ((Long)arg0).compareTo((Long)arg1);
	}
}
