package coroutine.core;

import checks.Intrinsics;

import functions.Function2;

import intrinsics.CoroutineIntrinsics;

import lang.Result;
import lang.Unit;

public final class StartCoroutinesKt {

    public static <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        Intrinsics.checkParameterNotNull(block, "<this>");
        Intrinsics.checkParameterNotNull(completion, "completion");
        // The coroutine is wrapped by the context's interceptor before the first resume. Resuming
        // with Unit starts the body, and its final result goes to completion.
        CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createCoroutine(block, receiver, completion)).resumeWith(Result.success(Unit.INSTANCE));
    }
}
