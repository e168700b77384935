package app.splash;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function1 forwarding to SplashPresenter.onError; this.c must hold a SplashPresenter, or the cast
 * fails.
 */
final class OnErrorDispatcher extends FunctionReferenceImpl implements Function1 {
    OnErrorDispatcher(Object obj) {
        super(1, obj, SplashPresenter.class, "onError", "onError(Ljava/lang/Object;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        dispatchError(obj);
        return Unit.INSTANCE;
    }

    public final void dispatchError(Object obj) {
        SplashPresenter.onError((SplashPresenter) this.receiver, obj);
    }


}
