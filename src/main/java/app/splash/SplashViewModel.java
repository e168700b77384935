/*
 * Holds the splash screen's observable state, the language picked during startup and the current
 * RequestState, which SplashPresenter posts from worker threads.
 */
package app.splash;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util.EventLiveData;

import net.syvonix.loolookids.model.LanguageModel;
import net.syvonix.loolookids.model.RequestState;

public final class SplashViewModel extends ViewModel {

    private final EventLiveData<LanguageModel> selectedLanguage = new EventLiveData<>();
    private final MutableLiveData<RequestState> requestState = new MutableLiveData<>();

    public final EventLiveData<LanguageModel> getSelectedLanguage() {
        return this.selectedLanguage;
    }

    public final MutableLiveData<RequestState> getRequestState() {
        return requestState;
    }

    public SplashViewModel() {
        // LOADING is posted rather than set, so it reaches observers asynchronously, and a newer
        // post made before delivery replaces it.
        this.requestState.postValue(RequestState.LOADING);
    }
}
