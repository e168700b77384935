package app.splash;

import m9.Unit;

import functions.Function1;

import y9.j_2;

/**
 * Function1 forwarding to SplashPresenter.onLanguageSelectionNeeded; checkLanguageAndLoad passes
 * null, which showLanguageSelection ignores.
 */
final class LanguageSelectionDispatcher extends j_2 implements Function1 {
    LanguageSelectionDispatcher(Object obj) {
        super(1, obj, SplashPresenter.class, "onLanguageSelectionNeeded", "onLanguageSelectionNeeded(Ljava/lang/Object;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        dispatchLanguageSelection(obj);
        return Unit.INSTANCE;
    }

    public final void dispatchLanguageSelection(Object obj) {
        SplashPresenter.onLanguageSelectionNeeded((SplashPresenter) this.c, obj);
    }


}
