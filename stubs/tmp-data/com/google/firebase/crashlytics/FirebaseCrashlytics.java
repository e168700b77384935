// TEMPORARY (data branch): a stand-in for Firebase Crashlytics (needs Google's servers), only the
// member the data layer calls, until issue 4's Firebase stand-ins are merged. Delete
// stubs/tmp-data/ then.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        throwable.printStackTrace();
    }
}
