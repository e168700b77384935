// A stand-in for Firebase Crashlytics, which needs a Firebase project and Google's servers: it writes
// each recorded exception to the log (tag FirebaseCrashlytics).
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "non-fatal", throwable);
    }
}
