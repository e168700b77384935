/*
 * Holds the observable values HomePresenter posts for the home screen: the item list, the phone
 * and TV backgrounds, the featured related app, the review prompt flag, and language and
 * monetization updates.
 */
package app.home;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.util.EventLiveData;

import net.syvonix.loolookids.model.MonetizationType;
import net.syvonix.loolookids.model.RelatedApp;

public final class HomeViewModel extends ViewModel {
	private final MutableLiveData<String> background = new MutableLiveData<>();
	private final MutableLiveData<String> backgroundTv = new MutableLiveData<>();
	/**
	 * Language and monetization type use EventLiveData. The other fields use plain
	 * MutableLiveData.
	 */
	private final EventLiveData<String> languageEvents = new EventLiveData<>();
	private final EventLiveData<MonetizationType> monetizationType = new EventLiveData<>();
	/**
	 * Posted on each resume. It is null when no related app matches the platform.
	 */
	private final MutableLiveData<RelatedApp> relatedApp = new MutableLiveData<>();
	/**
	 * Set to true by the remote config check and to false when the prompt is dismissed.
	 */
	private final MutableLiveData<Boolean> reviewPrompt = new MutableLiveData<>();
	private final MutableLiveData<VideosList> videosList = new MutableLiveData<>();

	public final MutableLiveData<RelatedApp> getRelatedApp() {
		return this.relatedApp;
	}

	public final MutableLiveData<String> getBackground() {
		return this.background;
	}

	public final MutableLiveData<String> getBackgroundTv() {
		return this.backgroundTv;
	}

	public final EventLiveData<String> getLanguageEvents() {
		return this.languageEvents;
	}

	public final EventLiveData<MonetizationType> getMonetizationType() {
		return this.monetizationType;
	}

	public final MutableLiveData<Boolean> getReviewPrompt() {
		return this.reviewPrompt;
	}

	public final MutableLiveData<VideosList> getVideosList() {
		return this.videosList;
	}
}
