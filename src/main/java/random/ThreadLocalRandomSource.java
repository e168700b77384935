package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import y9.k_2;
import z9.a_2;

public final class ThreadLocalRandomSource extends a_2 {
    @Override // z9.a_2
    public int e(int i10, int i11) {
        // The upper bound is exclusive, and nextInt throws IllegalArgumentException unless i10 <
        // i11.
        return ThreadLocalRandom.current().nextInt(i10, i11);
    }

    @Override // z9.a_2
    public Random f() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        k_2.e(current, "current()");
        return current;
    }
}
