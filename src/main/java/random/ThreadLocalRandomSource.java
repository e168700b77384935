/*
 * Kotlin random source backed by ThreadLocalRandom. Each call fetches the calling thread's
 * generator, so an instance holds no state of its own and can be shared across threads.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom {
    @Override
    public int nextInt(int from, int until) {
        // The upper bound is exclusive, and nextInt throws IllegalArgumentException unless from <
        // until.
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public Random getImpl() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        // ThreadLocalRandom.current() does not return null, so this check only satisfies Kotlin's
        // non-null return type.
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
