/*
 * Runs a subscription purchase screen. Each button logs an analytics event and passes a numbered
 * request to the navigator. An OK activity result carrying that number starts the matching
 * purchase, restore, link or cancel action through the presenter. The presenter is built last in
 * onCreate from the view model and this activity. The activity observes the view model's live data
 * to show errors, finish, reveal the best-deal column, set the title and apply the monetization
 * type. presenter and viewModel are lateinit, so callbacks that reach them before onCreate
 * finishes would throw.
 */
package net.syvonix.loolookids.ui.subscribe

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import app.premium.PremiumPresenterEvents
import app.premium.PremiumPurchasePresenter
import app.premium.PremiumView
import app.premium.PremiumViewModel
import app.util.FeatureFlags
import app.util.logEventFromResource
import app.util.makeClickable
import app.util.openUrl
import app.util.setMonetizationType
import app.util.ViewUtils
import app.util.showErrorDialog
import com.google.firebase.analytics.FirebaseAnalytics
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.ViewIds
import net.syvonix.loolookids.BillingFactory
import net.syvonix.loolookids.ServiceFactory
import databinding.SubscribeBinding
import net.syvonix.loolookids.ui.LooLooActivity
import net.syvonix.sharedbilling.model.SubscriptionDetail

class SubscribeActivity : LooLooActivity(), PremiumView {

	companion object {

	}

	private lateinit var presenter: PremiumPresenterEvents
	private lateinit var viewModel: PremiumViewModel

	private val eventTracker = ServiceFactory.instance.createNavigator(this)

	private lateinit var _binding: SubscribeBinding

	/**
	 * Error and empty-restore results show a dialog and then reset the live data to null. The
	 * observer skips null, so a redelivered value, such as after rotation, does not show the
	 * dialog again. A restored result closes the screen, and other values do nothing. The loading
	 * overlay is hidden in every case.
	 */
	private fun handlePurchaseResult(result: PremiumViewModel.PurchaseResult) {
		when (result) {
			PremiumViewModel.PurchaseResult.ERROR -> {
				showErrorDialog(getString(R.string.common_error))
				viewModel.resultLiveData.value = null
			}
			PremiumViewModel.PurchaseResult.SUBSCRIPTION_RESTORED -> finish()
			PremiumViewModel.PurchaseResult.NO_SUBSCRIPTIONS -> {
				showErrorDialog(
					getString(R.string.subscription_restore_empty)
				)
				viewModel.resultLiveData.value = null
			}
			else -> {}
		}
		hideLoading()
	}

	/**
	 * Runs only when subscribeEnabledLiveData emits true, and nothing hides the column again. The
	 * mutated layout params are reassigned to each view so the new margins are applied. Both
	 * columns get the same start and end margin.
	 */
	private fun showBestDeal() {
		_binding.noAdsText.setText(R.string.subscription_no_ads)
		_binding.noAdsLabel.visibility = View.VISIBLE
		_binding.bestDealButton.setBackgroundResource(R.drawable.bg_subscribe_button_best_deal)

		_binding.bestDealColumn.visibility = View.VISIBLE
		_binding.bestDealLabel.visibility = View.VISIBLE

		val marginStart = resources.getDimensionPixelSize(R.dimen.subscribe_column_margin_horizontal_with_ads)
		(_binding.standardColumn.layoutParams as ConstraintLayout.LayoutParams).apply {
			this.marginStart = marginStart
			this.marginEnd = marginStart
		}.also { _binding.standardColumn.layoutParams = it }

		(_binding.bestDealColumn.layoutParams as ConstraintLayout.LayoutParams).apply {
			this.marginStart = marginStart
			this.marginEnd = marginStart
		}.also { _binding.bestDealColumn.layoutParams = it }

	}

	/**
	 * A null detail leaves the annual section untouched. The update is posted to the view's queue,
	 * and any exception is swallowed, which can leave the views partly updated. The trial views
	 * are visible only when trialPeriod > 0; a period of 0 hides them.
	 */
	override fun drawAnnualSubscription(detail: SubscriptionDetail?) {
		detail ?: return
		_binding.annualPriceText.post {
			try {
				_binding.annualPriceText.text =
					getString(R.string.subscription_annual_price, detail.subscriptionPrice)
				val hasTrial = detail.trialPeriod > 0
				_binding.tvAnnualPriceAfterTrial.visibility =
					if (hasTrial) View.VISIBLE else View.GONE

				// The trial text is formatted even when the period is 0, but the visibility lines
				// below then hide it.
				_binding.tvTrialAnnually.text = getString(R.string.subscription_trial_seven, detail.trialPeriod)
				_binding.tvTrialAnnually.visibility = if (detail.trialPeriod > 0) View.VISIBLE else View.GONE
				_binding.tvTrialAnnuallyTitle.visibility = if (detail.trialPeriod > 0) View.VISIBLE else View.GONE
				_binding.monthPriceHint.text = getString(R.string.subscription_month_price, detail.monthPrice)
				// The monthly price hint is shown under the annual price unless FeatureFlags hides
				// monthly pricing.
				_binding.monthPriceHint.visibility = if (!FeatureFlags.isMonthlyHidden()) View.VISIBLE else View.GONE
				_binding.annualDetails.visibility = View.VISIBLE
			} catch (ignore: Exception) {

			}
		}
	}

	/**
	 * Mirrors drawAnnualSubscription for the monthly plan and uses the same trial rule and the
	 * same swallowed exceptions.
	 */
	override fun drawMonthlySubscription(detail: SubscriptionDetail?) {
		detail ?: return
		_binding.monthPriceText.post {
			try {
				_binding.monthPriceText.text =
					getString(R.string.subscription_month_price, detail.subscriptionPrice)
				val hasTrial = detail.trialPeriod > 0
				_binding.btMonthlyPriceAfterTrial.visibility =
					if (hasTrial) View.VISIBLE else View.GONE
				_binding.tvTrialMonthly.text = getString(R.string.subscription_trial, detail.trialPeriod)
				_binding.tvTrialMonthly.visibility = if (detail.trialPeriod > 0) View.VISIBLE else View.GONE
				_binding.tvTrialMonthlyTitle.visibility = if (detail.trialPeriod > 0) View.VISIBLE else View.GONE
				_binding.monthDetails.visibility = View.VISIBLE
			} catch (ignore: Exception) {

			}
		}
	}

	/**
	 * Posting lets this run from any thread, because the work happens on the UI thread.
	 * showLoading sets visibility directly, so it must be called on the main thread.
	 */
	override fun hideLoading() {
		_binding.progressOverlay.post {
			try {
				_binding.progressOverlay.visibility = View.GONE
				_binding.progressIndicator.visibility = View.GONE
			} catch (ignore: Exception) {

			}
		}
	}

	/**
	 * Results other than OK are passed to super, and OK results with unknown codes are ignored.
	 * Only the two purchase paths show the loading overlay first.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (resultCode != Activity.RESULT_OK) return super.onActivityResult(requestCode, resultCode, data)

		// request codes are the ones passed to eventTracker.track by the buttons in onCreate
		when (requestCode) {
			60 -> {
				showLoading()
				presenter.purchaseMonthly()
			}
			61 -> {
				showLoading()
				presenter.purchaseYearly()
			}
			62 -> {
				openUrl(getString(R.string.privacy_url))
			}
			63 -> {
				openUrl(getString(R.string.terms_url))
			}
			64 -> {
				presenter.restorePurchases()
			}
			65 -> {
				logEventFromResource(R.string.fb_event_subscribe_ads)
				presenter.onCancelSubscription()
			}
		}
	}

	/**
	 * The binding must be inflated before any listener or inset callback touches it. The view
	 * model must exist before the presenter, which receives it.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		_binding = SubscribeBinding.inflate(layoutInflater)
		setContentView(_binding.root)

		_binding.btClose.setOnClickListener {
			finish()
		}

		_binding.monthlyButton.setOnClickListener {
			logEventFromResource(R.string.fb_event_subscribe_month)
			eventTracker.track(60)
		}

		_binding.yearlyButton.setOnClickListener {
			logEventFromResource(R.string.fb_event_subscribe_year)
			eventTracker.track(61)
		}

		_binding.adsButton.setOnClickListener {
			logEventFromResource(R.string.fb_event_subscribe_click_ads)
			eventTracker.track(65)
		}

		_binding.tvPivacy.makeClickable()
		_binding.tvPivacy.setOnClickListener {
			logEventFromResource(R.string.fb_event_subscribe_privacy)
			eventTracker.track(62)
		}

		_binding.tvTerms.makeClickable()
		_binding.tvTerms.setOnClickListener {
			logEventFromResource(R.string.fb_event_subscribe_terms)
			eventTracker.track(63)
		}

		_binding.tvRestore.makeClickable()
		_binding.tvRestore.setOnClickListener {
			logEventFromResource(R.string.fb_event_subscribe_restore)
			eventTracker.track(64)
		}

		// The store name is inserted into the formatted message text.
		_binding.messageText.text = getString(R.string.subscription_message, "Google Play")

		// Cutout handling runs only when the insets report a display cutout. Each margin grows by
		// the cutout's safe inset on that side. For example, a 16px back_button_margin and an 80px
		// right inset give a 96px end margin.
		ViewUtils.setOnApplyInsets(_binding.btClose) {
			val cutout = it?.displayCutout ?: return@setOnApplyInsets
			val start = cutout.safeInsetLeft
			val end = cutout.safeInsetRight
			(_binding.btClose.layoutParams as ViewGroup.MarginLayoutParams).apply {
				marginEnd = resources.getDimensionPixelSize(R.dimen.back_button_margin) + end
			}.also { _binding.btClose.layoutParams = it }

			(_binding.messageText.layoutParams as ViewGroup.MarginLayoutParams).apply {
				marginEnd = resources.getDimensionPixelSize(R.dimen.subscribe_message_bottom_margin) + end
				marginStart = resources.getDimensionPixelSize(R.dimen.subscribe_message_bottom_margin) + start
			}.also { _binding.messageText.layoutParams = it }
		}

		// ViewModelProviders.of(this) returns the same view model across configuration changes of
		// this activity, so pending results survive rotation.
		viewModel = ViewModelProviders.of(this).get(PremiumViewModel::class.java)
		viewModel.resultLiveData.observe(this) { result ->
			result ?: return@observe
			handlePurchaseResult(result)
		}

		viewModel.subscribeEnabledLiveData.observe(this) { show ->
			show ?: return@observe
			if (show) {
				showBestDeal()
			}
		}

		// The title view is looked up by id and not through the binding. true selects the trial
		// title, and false selects the no-trial title.
		viewModel.trialAvailableLiveData.observe(this) { trial ->
			findViewById<TextView>(ViewIds.subscriptionTitle).setText(
				if (trial) R.string.subscription_title
				else R.string.subscription_title_no_trial
			)
			findViewById<TextView>(ViewIds.subscriptionTitle).visibility = View.VISIBLE
		}

		viewModel.monetizationTypeFlow.observe(this) {
			setMonetizationType(it)
		}

		// The presenter gets its own navigator instance, separate from eventTracker.
		presenter = PremiumPurchasePresenter(
			this,
			ServiceFactory.instance.createRepository(this),
			BillingFactory.instance.createBillingClient(this),
			viewModel,
			ServiceFactory.instance.createNavigator(this)
		)
	}

	/**
	 * Exceptions are swallowed so that super.onDestroy always runs.
	 */
	override fun onDestroy() {
		try {
			presenter.startBilling()
		} catch (ignore: Exception) {

		}
		super.onDestroy()
	}

	override fun onResume() {
		super.onResume()
		// The screen name is reported each time the activity resumes.
		FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getString(R.string.fb_screen_subscribe), null)
	}

	override fun showLoading() {
		_binding.progressOverlay?.visibility = View.VISIBLE
		_binding.progressIndicator?.visibility = View.VISIBLE
	}
}
