/*
 * Adapts SplashPresenter's feed-completion step to Function1 for runOnce; unlike the other
 * dispatchers it needs a real LanguageModel, which invoke casts and dispatchVideosFeed null-checks
 * before forwarding.
 */
package app.splash;

import kotlin.Unit;

import net.syvonix.loolookids.model.LanguageModel;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

final class VideosFeedDispatcher extends FunctionReferenceImpl implements Function1 {
    VideosFeedDispatcher(Object receiver) {
        super(1, receiver, SplashPresenter.class, "onVideosFeedReady", "onVideosFeedReady(Lnet/syvonix/loolookids/model/LanguageModel;)V", 0);
    }

    @Override
    public Object invoke(Object argument) {
        dispatchVideosFeed((LanguageModel) argument);
        return Unit.INSTANCE;
    }

    public final void dispatchVideosFeed(LanguageModel languageModel) {
        // A null model is rejected here, before onVideosFeedReady is reached; checkLanguageAndLoad
        // passes only a non-null language.
        Intrinsics.checkNotNullParameter(languageModel, "p0");
        SplashPresenter.onVideosFeedReady((SplashPresenter) this.receiver, languageModel);
    }


}
