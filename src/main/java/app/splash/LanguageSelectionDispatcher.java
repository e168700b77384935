/*
 * Adapts SplashPresenter's language-selection step to Kotlin's Function1, so checkLanguageAndLoad
 * can hand it to runOnce; invoke forwards the argument and returns Unit.
 */
package app.splash;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class LanguageSelectionDispatcher extends FunctionReferenceImpl implements Function1 {
    LanguageSelectionDispatcher(Object receiver) {
        super(1, receiver, SplashPresenter.class, "onLanguageSelectionNeeded", "onLanguageSelectionNeeded(Ljava/lang/Object;)V", 0);
    }

    @Override
    public Object invoke(Object argument) {
        dispatchLanguageSelection(argument);
        return Unit.INSTANCE;
    }

    public final void dispatchLanguageSelection(Object argument) {
        // The receiver bound in the constructor must be a SplashPresenter, or this cast throws
        // ClassCastException.
        SplashPresenter.onLanguageSelectionNeeded((SplashPresenter) this.receiver, argument);
    }


}
