/*
 * Supplies the calling thread's ThreadLocalRandom, so each thread gets its own instance.
 */
package evtavia;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import random.RandomSource;

public final class ThreadLocalRandomProvider extends RandomSource {
    @Override
    public Random getRandom() {
        return ThreadLocalRandom.current();
    }
}
