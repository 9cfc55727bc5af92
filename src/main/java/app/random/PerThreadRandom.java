/*
 * Hands each caller a Random taken from per-thread storage, checked for null, then cast.
 */
package app.random;

import app.checks.Preconditions;

import java.util.Random;

public final class PerThreadRandom extends RandomProvider {

    private final RandomThreadLocal storage = new RandomThreadLocal();

    @Override
    public Random getRandom() {
        Object value = storage.get();
        Preconditions.checkNotNull(value, "implStorage.get()");
        // The value is held as Object here, so it is cast back to Random.
        return (Random) value;
    }
}
