/*
 * Holds the language screen's observable state, which outlives the view as a ViewModel and
 * receives values the presenter posts from background threads. The language list, current language
 * and loading flag keep their latest value for new observers. events is an EventLiveData carrying
 * LanguageState outcomes.
 */
package language;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import net.syvonix.loolookids.model.LanguageModel;

import app.util.EventLiveData;

public final class LanguageViewModel extends ViewModel {
    private final MutableLiveData<List<LanguageModel>> languages = new MutableLiveData<>();
    private final MutableLiveData<LanguageModel> currentLanguage = new MutableLiveData<>();
    private final EventLiveData<LanguageState> events = new EventLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public final EventLiveData<LanguageState> getEvents() {
        return this.events;
    }

    public final MutableLiveData<List<LanguageModel>> getLanguages() {
        return this.languages;
    }

    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    public final MutableLiveData<LanguageModel> getCurrentLanguage() {
        return this.currentLanguage;
    }
}
