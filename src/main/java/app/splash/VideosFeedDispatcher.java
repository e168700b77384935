package app.splash;

import m9.Unit;

import net.syvonix.loolookids.model.LanguageModel;

import functions.Function1;

import y9.j_2;
import y9.Intrinsics;

/**
 * Function1 forwarding a LanguageModel to SplashPresenter.onVideosFeedReady.
 */
final class VideosFeedDispatcher extends j_2 implements Function1 {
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
        Intrinsics.f(languageModel, "p0");
        SplashPresenter.onVideosFeedReady((SplashPresenter) this.c, languageModel);
    }


}
