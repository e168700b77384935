/*
 * Adapts SplashPresenter's max-splash-time handler to Function1, so startSplashTimer can pass it
 * through runOnce; invoke forwards the argument, which the handler ignores, and returns Unit.
 */
package app.splash;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class MaxSplashTimeDispatcher extends FunctionReferenceImpl implements Function1 {
    MaxSplashTimeDispatcher(Object receiver) {
        super(1, receiver, SplashPresenter.class, "onMaxSplashTime", "onMaxSplashTime(Ljava/lang/Object;)V", 0);
    }

    @Override
    public Object invoke(Object argument) {
        dispatchMaxSplashTime(argument);
        return Unit.INSTANCE;
    }

    public final void dispatchMaxSplashTime(Object argument) {
        SplashPresenter.onMaxSplashTime((SplashPresenter) this.receiver, argument);
    }


}
