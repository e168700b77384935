package app.splash;

import kotlin.Unit;

import net.syvonix.loolookids.model.LanguageModel;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

/**
 * Function1 forwarding a LanguageModel to SplashPresenter.onVideosFeedReady.
 */
final class VideosFeedDispatcher extends FunctionReferenceImpl implements Function1 {
    VideosFeedDispatcher(Object obj) {
        super(1, obj, SplashPresenter.class, "onVideosFeedReady", "onVideosFeedReady(Lnet/syvonix/loolookids/model/LanguageModel;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        // Any non-LanguageModel argument fails this cast; checkLanguageAndLoad passes only a
        // non-null selected language.
        dispatchVideosFeed((LanguageModel) obj);
        return Unit.INSTANCE;
    }

    public final void dispatchVideosFeed(LanguageModel languageModel) {
        Intrinsics.checkNotNullParameter(languageModel, "p0");
        SplashPresenter.onVideosFeedReady((SplashPresenter) this.receiver, languageModel);
    }


}
