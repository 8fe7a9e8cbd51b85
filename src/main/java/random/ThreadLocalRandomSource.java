/*
 * Gives getRandom callers the Random returned by its RandomHolder's get(), fetched again on each
 * call.
 */
package random;

import java.util.Random;

public final class ThreadLocalRandomSource extends AbstractRandomSource {
    public final RandomHolder randomStorage = new RandomHolder();

    @Override
    public Random getRandom() {
        return this.randomStorage.get();
    }
}
