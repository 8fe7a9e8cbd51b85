package random;

import java.util.Random;

/**
 * Gives each thread its own Random.
 */
public class RandomHolder extends ThreadLocal<Random> {

    @Override
    protected Random initialValue() {
        return new Random();
    }
}
