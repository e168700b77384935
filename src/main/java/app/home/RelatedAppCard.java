/*
 * A focusable, fixed-size card that shows a related app's icon and name. On every drawable state
 * change it animates scale, and on API 21+ elevation, toward focused or unfocused targets, and it
 * swaps the title and background colours. Child views are reached through findCachedViewById,
 * which fills viewCache on first use. The image getters report where the thumbnail sits once it is
 * enlarged by the same 1.183 factor.
 */
package app.home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.util.ContextExtensionsKt;
import app.util.FeatureFlags;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ViewIds;
import net.syvonix.loolookids.model.RelatedApp;

import databinding.CardBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RelatedAppCard extends CardView {
	public static final Companion Companion = new Companion(null);
	/**
	 * Used only to reach the badge. The other children are reached by id through the cache.
	 */
	private final CardBinding binding;
	/**
	 * 4dp converted to pixels: the elevation the focus animation raises the card to.
	 */
	private final float focusedElevation;
	/**
	 * Filled lazily by findCachedViewById. Ids that are not found are not stored, so they are
	 * looked up again the next time.
	 */
	public Map<Integer, View> viewCache = new LinkedHashMap();

	public RelatedAppCard(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		Intrinsics.checkNotNullParameter(context, "context");
		this.focusedElevation = ContextExtensionsKt.dpToPx(context, 4);
		// Inflates the layout with this card as parent, so the children exist before any cached
		// lookup.
		CardBinding cardBinding = CardBinding.inflate(LayoutInflater.from(context), this);
		Intrinsics.checkNotNullExpressionValue(cardBinding, "inflate(LayoutInflater.from(context), this)");
		this.binding = cardBinding;
		setFocusable(true);
		setFocusableInTouchMode(true);
		// A fixed 224x167dp size with a 20dp margin on every side, typed for a RecyclerView
		// parent.
		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ContextExtensionsKt.dpToPx(context, 224), ContextExtensionsKt.dpToPx(context, 167));
		int margin = ContextExtensionsKt.dpToPx(context, 20);
		layoutParams.setMargins(margin, margin, margin, margin);
		setLayoutParams(layoutParams);
		setRadius(ContextExtensionsKt.dpToPx(context, 10));
		// The card starts flat, and only the focus animation raises it.
		setCardElevation(0.0f);
	}

	/**
	 * Fills in defaults for arguments whose mask bit is set: bit 2 makes the attribute set null,
	 * and bit 4 makes the style 0.
	 */
	public RelatedAppCard(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
		this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
	}

	// Scales the card up and raises it while it is focused.
	@Override
	protected void drawableStateChanged() {
		Object focusedState;
		super.drawableStateChanged();
		int[] drawableState = getDrawableState();
		Intrinsics.checkNotNullExpressionValue(drawableState, "drawableState");
		// Scans the current states for state_focused. focusedState stays null when that state is
		// absent.
		int length = drawableState.length;
		int index = 0;
		while (true) {
			if (index >= length) {
				focusedState = null;
				break;
			}
			int state = drawableState[index];
			if (state == android.R.attr.state_focused) {
				focusedState = Integer.valueOf(state);
				break;
			}
			index++;
		}
		boolean focused = focusedState != null;
		// Each animator runs from the property's current value to the target. A focus change
		// mid-animation therefore continues from where the card is. A scale of 1.183 enlarges it
		// by 18.3%.
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(this, "scaleX", new float[]{focused ? 1.183f : 1.0f});
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(this, "scaleY", new float[]{focused ? 1.183f : 1.0f});
		Animator[] animatorArray = new Animator[2];
		Intrinsics.checkNotNullExpressionValue(anim1, "anim1");
		animatorArray[0] = anim1;
		Intrinsics.checkNotNullExpressionValue(anim2, "anim2");
		animatorArray[1] = anim2;
		List<Animator> animators = CollectionsKt.mutableListOf(animatorArray);
		// cardElevation is animated only on API 21 and later. Older versions only scale.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ObjectAnimator anim3 = ObjectAnimator.ofFloat(this, "cardElevation", new float[]{focused ? this.focusedElevation : 0.0f});
			Intrinsics.checkNotNullExpressionValue(anim3, "anim3");
			animators.add(anim3);
		}
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		// Uses the platform's short animation time for scale and elevation together.
		animatorSet.setDuration(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
		animatorSet.start();
		// The colours switch at once and are not animated.
		if (focused) {
			((AppCompatTextView) findCachedViewById(ViewIds.title)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
			setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.tv_item_background_focused));
			return;
		}
		((AppCompatTextView) findCachedViewById(ViewIds.title)).setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
		setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.tv_item_background));
	}

	// Looks a child view up by id once and caches it.
	public View findCachedViewById(int i) {
		View findViewById;
		Map<Integer, View> map = this.viewCache;
		Integer valueOf = Integer.valueOf(i);
		View view = map.get(valueOf);
		if (view == null && (findViewById = findViewById(i)) != null) {
			this.viewCache.put(valueOf, findViewById);
			view = findViewById;
		}
		return view;
	}

	/**
	 * Thumbnail width after the focus scale, truncated to an int. A 200px thumbnail gives 236,
	 * from 236.6.
	 */
	public final int getImageWidth() {
		return (int) (((ImageView) findCachedViewById(ViewIds.thumbnail)).getWidth() * 1.183f);
	}

	/**
	 * 0.183 is the growth from scaling, split evenly on both sides. For example, x 20 and width
	 * 200 give 20 - 18.3 = 1.7.
	 */
	public final float getImageXStart() {
		return ((ImageView) findCachedViewById(ViewIds.thumbnail)).getX() - ((((ImageView) findCachedViewById(ViewIds.thumbnail)).getWidth() * 0.18299997f) / 2.0f);
	}

	/**
	 * Applies the same half-growth to the height, then moves a further 6dp up. For example, y 10
	 * and height 150 give 10 - 13.725, before the 6dp is subtracted.
	 */
	public final float getImageYStart() {
		float imageTop = ((ImageView) findCachedViewById(ViewIds.thumbnail)).getY() - ((((ImageView) findCachedViewById(ViewIds.thumbnail)).getHeight() * 0.18299997f) / 2.0f);
		Context context = getContext();
		Intrinsics.checkNotNullExpressionValue(context, "context");
		return imageTop - ContextExtensionsKt.dpToPx(context, 6);
	}

	public final void bind(RelatedApp relatedApp) {
		Intrinsics.checkNotNullParameter(relatedApp, "relatedApp");
		// The badge is only hidden here and is never shown again by bind.
		if (FeatureFlags.INSTANCE.isFireTv()) {
			this.binding.badge.setVisibility(View.GONE);
		}
		// Cancels any pending load into this thumbnail, so an image requested for an earlier
		// binding does not land on a reused card.
		Picasso.get().cancelRequest((ImageView) findCachedViewById(ViewIds.thumbnail));
		Picasso.get().load(relatedApp.getIcon()).placeholder(R.drawable.ic_thumbnail_placeholder).into((ImageView) findCachedViewById(ViewIds.thumbnail));
		((AppCompatTextView) findCachedViewById(ViewIds.title)).setText(relatedApp.getName());
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}
}
