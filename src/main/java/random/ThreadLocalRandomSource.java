package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom {
    @Override // z9.a_2
    public int nextInt(int i10, int i11) {
        // The upper bound is exclusive, and nextInt throws IllegalArgumentException unless i10 <
        // i11.
        return ThreadLocalRandom.current().nextInt(i10, i11);
    }

    @Override // z9.a_2
    public Random getImpl() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
