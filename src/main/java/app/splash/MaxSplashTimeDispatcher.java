package app.splash;

import m9.Unit;

import functions.Function1;

import y9.j_2;

/**
 * Function1 forwarding to SplashPresenter.onMaxSplashTime; invoking it blocks until the purchase
 * latch is released.
 */
final class MaxSplashTimeDispatcher extends j_2 implements Function1 {
    MaxSplashTimeDispatcher(Object obj) {
        super(1, obj, SplashPresenter.class, "onMaxSplashTime", "onMaxSplashTime(Ljava/lang/Object;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        dispatchMaxSplashTime(obj);
        return Unit.INSTANCE;
    }

    public final void dispatchMaxSplashTime(Object obj) {
        SplashPresenter.onMaxSplashTime((SplashPresenter) this.c, obj);
    }


}
