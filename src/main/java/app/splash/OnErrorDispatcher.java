/*
 * Lets checkLanguageAndLoad send a missing-config outcome through runOnce: invoking this Function1
 * makes SplashPresenter post ERROR, ignores the argument and returns Unit.
 */
package app.splash;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function1 forwarding to SplashPresenter.onError; this.receiver must hold a SplashPresenter, or
 * the cast fails.
 */
final class OnErrorDispatcher extends FunctionReferenceImpl implements Function1 {
    OnErrorDispatcher(Object receiver) {
        // Arity 1, owner class, name and JVM signature form the Kotlin reflection metadata that
        // describes the referenced function.
        super(1, receiver, SplashPresenter.class, "onError", "onError(Ljava/lang/Object;)V", 0);
    }

    @Override
    public Object invoke(Object argument) {
        dispatchError(argument);
        return Unit.INSTANCE;
    }

    public final void dispatchError(Object argument) {
        SplashPresenter.onError((SplashPresenter) this.receiver, argument);
    }


}
