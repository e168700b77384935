/*
 * Shows a no-title dialog that offers a subscription. onCreate sets the style, onCreateView
 * inflates the binding, and onViewCreated fills in the title, wires the close and subscribe
 * buttons and asks the presenter to refresh. The presenter is built lazily on first use from a
 * repository and an event tracker obtained through ServiceFactory, so the fragment must be
 * attached to a context and an activity at that moment. The binding exists only between
 * onCreateView and onDestroyView, and getBinding throws outside that window.
 */
package app.premium;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import databinding.PremiumDialogBinding;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import tracking.EventTracker;
import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ServiceFactory;
import repository.VideoRepository;

public final class PremiumDialogFragment extends DialogFragment {
    /**
     * Holds the presenter factory; the presenter is created once, on the first getPresenter call,
     * and is reused afterwards.
     */
    private final Lazy presenterLazy;
    public Map<Integer, View> viewCache=new LinkedHashMap();
    /**
     * Non-null only from onCreateView until onDestroyView.
     */
    private PremiumDialogBinding binding;

    public PremiumDialogFragment() {
        // Builds the presenter from the fragment's current context and activity. It runs when
        // presenterLazy is first read, which only happens from onViewCreated, so both require
        // calls succeed there.
        final class PremiumPresenterFactory extends Lambda<PremiumPresenter> implements Function0<PremiumPresenter> {

            PremiumPresenterFactory() {
                super(0);
            }

            @Override
            public final PremiumPresenter invoke() {
                ServiceFactory serviceFactory=ServiceFactory.instance;
                Context requireContext=PremiumDialogFragment.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                VideoRepository createRepository=serviceFactory.createRepository(requireContext);
                FragmentActivity requireActivity=PremiumDialogFragment.this.requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                EventTracker navigator=serviceFactory.createNavigator(requireActivity);
                return new PremiumPresenter(createRepository, navigator);
            }
        }

        presenterLazy=LazyKt.lazy(new PremiumPresenterFactory());
    }


    /**
     * Returns the live binding; checkNotNull throws a NullPointerException if this is called
     * before onCreateView or after onDestroyView.
     */
    private final PremiumDialogBinding getBinding() {
        PremiumDialogBinding premiumDialogBinding=this.binding;
        Intrinsics.checkNotNull(premiumDialogBinding);
        return premiumDialogBinding;
    }

    /**
     * The first call triggers the lazy presenter creation. The cast holds because the factory
     * returns a PremiumPresenter, which implements PremiumActions.
     */
    private final PremiumActions getPresenter() {
        return (PremiumActions) this.presenterLazy.getValue();
    }

    private static final void onCloseClick(PremiumDialogFragment premiumDialogFragment, View view) {
        Intrinsics.checkNotNullParameter(premiumDialogFragment, "this$0");
        premiumDialogFragment.dismiss();
    }

    /**
     * Gets a fresh event tracker for the current activity on each click, asks it to open the
     * subscribe screen, then closes this dialog.
     */
    private static final void onSubscribeClick(PremiumDialogFragment premiumDialogFragment, View view) {
        Intrinsics.checkNotNullParameter(premiumDialogFragment, "this$0");
        ServiceFactory serviceFactory=ServiceFactory.instance;
        FragmentActivity requireActivity=premiumDialogFragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        EventTracker navigator=serviceFactory.createNavigator(requireActivity);
        navigator.navigateToSubscribe();
        premiumDialogFragment.dismiss();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // The title string takes the app name as its format argument.
        getBinding().titleText.setText(getString(R.string.premium_title, getString(R.string.app_name)));
        getBinding().closeButton.setOnClickListener(v -> {
            PremiumDialogFragment.onCloseClick(PremiumDialogFragment.this, v);
        });
        getBinding().subscribeButton.setOnClickListener(v -> {
            PremiumDialogFragment.onSubscribeClick(PremiumDialogFragment.this, v);
        });
        // Runs each time the view is created, so every showing clears the repository cache through
        // the presenter.
        getPresenter().refresh();

    }

    public void clearViews() {
        this.viewCache.clear();
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, applied with the premium dialog theme; it has
        // to be set in onCreate, before the dialog is built.
        setStyle(1, R.style.AppTheme_PremiumDialog);
    }

    @Override  // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToParent is false because the fragment manager attaches the returned root view
        // itself.
        this.binding=PremiumDialogBinding.inflate(layoutInflater, viewGroup, false);
        FrameLayout frameLayout=getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(frameLayout, "binding.root");
        return frameLayout;
    }


    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        // Dropping the binding first keeps the fragment from holding the destroyed view hierarchy,
        // and any later getBinding call fails fast.
        this.binding=null;
        super.onDestroyView();
        clearViews();
    }
}
