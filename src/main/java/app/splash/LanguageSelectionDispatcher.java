package app.splash;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function1 forwarding to SplashPresenter.onLanguageSelectionNeeded; checkLanguageAndLoad passes
 * null, which showLanguageSelection ignores.
 */
final class LanguageSelectionDispatcher extends FunctionReferenceImpl implements Function1 {
    LanguageSelectionDispatcher(Object obj) {
        super(1, obj, SplashPresenter.class, "onLanguageSelectionNeeded", "onLanguageSelectionNeeded(Ljava/lang/Object;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        dispatchLanguageSelection(obj);
        return Unit.INSTANCE;
    }

    public final void dispatchLanguageSelection(Object obj) {
        SplashPresenter.onLanguageSelectionNeeded((SplashPresenter) this.receiver, obj);
    }


}
