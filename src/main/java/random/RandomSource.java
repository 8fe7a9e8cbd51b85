package random;

import java.util.Random;

/**
 * A BitSource whose bits come from a java.util.Random that subclasses supply.
 */
public abstract class RandomSource extends BitSource {

    public abstract Random getRandom();

    @Override
    public int nextBits() {
        return getRandom().nextInt();
    }
}
