/*
 * A focusable card that shows a video's thumbnail and title, and marks locked videos with an
 * overlay and a lock icon. In normal mode it has a fixed 224x167dp size and 10dp corners, and it
 * animates scale and elevation on focus. In compact mode it sets no size, has square corners, and
 * changes only its colours. Child views come from findCachedViewById, which fills viewCache on
 * first lookup. The image getters give the thumbnail's size and position under the 1.183 focus
 * scale.
 */
package app.home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.util.ContextExtensionsKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ViewIds;
import net.syvonix.loolookids.model.Video;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VideoCard extends CardView {
	public static final Companion Companion = new Companion(null);
	/**
	 * Set once in the constructor. It turns off the fixed size, the rounded corners and the focus
	 * animation.
	 */
	private final boolean compact;
	private final float focusedElevation;
	/**
	 * Filled lazily by findCachedViewById. Ids that are not found are not stored and are looked up
	 * again each time.
	 */
	public Map<Integer, View> viewCache = new LinkedHashMap();

	public VideoCard(Context context, AttributeSet attributeSet, int defStyleAttr, boolean compact) {
		super(context, attributeSet, defStyleAttr);
		Intrinsics.checkNotNullParameter(context, "context");
		this.compact = compact;
		this.focusedElevation = ContextExtensionsKt.dpToPx(context, 4);
		// Inflates the layout into this card, so the children are present for findCachedViewById.
		View.inflate(context, R.layout.item_video_home_tv, this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Compact cards skip the fixed size and margins, so no layout params are set here.
		if (!compact) {
			RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ContextExtensionsKt.dpToPx(context, 224), ContextExtensionsKt.dpToPx(context, 167));
			int margin = ContextExtensionsKt.dpToPx(context, 20);
			layoutParams.setMargins(margin, margin, margin, margin);
			setLayoutParams(layoutParams);
		}
		// Compact cards get square corners, and the others get 10dp corners.
		setRadius(compact ? 0.0f : ContextExtensionsKt.dpToPx(context, 10));
		setCardElevation(0.0f);
	}

	/**
	 * Mask bits 2, 4 and 8 replace the attribute set with null, the style with 0, and compact with
	 * false.
	 */
	public VideoCard(Context context, AttributeSet attributeSet, int defStyleAttr, boolean compact, int mask, DefaultConstructorMarker defaultConstructorMarker) {
		this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? false : compact);
	}

	// Scales the card up and raises it while it is focused, unless it is compact.
	@Override
	protected void drawableStateChanged() {
		Object focusedState;
		super.drawableStateChanged();
		int[] drawableState = getDrawableState();
		Intrinsics.checkNotNullExpressionValue(drawableState, "drawableState");
		int length = drawableState.length;
		int i = 0;
		while (true) {
			if (i >= length) {
				focusedState = null;
				break;
			}
			int state = drawableState[i];
			if (state == android.R.attr.state_focused) {
				focusedState = Integer.valueOf(state);
				break;
			}
			i++;
		}
		boolean focused = focusedState != null;
		// Compact cards stay at scale 1 and stay flat. For them, only the colours below change
		// with focus.
		if (!this.compact) {
			// Each animator runs from the current value to the target, so a focus change
			// mid-animation continues smoothly. A scale of 1.183 enlarges the card by 18.3%.
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(this, "scaleX", new float[]{focused ? 1.183f : 1.0f});
			ObjectAnimator anim2 = ObjectAnimator.ofFloat(this, "scaleY", new float[]{focused ? 1.183f : 1.0f});
			Animator[] animatorArray = new Animator[2];
			Intrinsics.checkNotNullExpressionValue(anim1, "anim1");
			animatorArray[0] = anim1;
			Intrinsics.checkNotNullExpressionValue(anim2, "anim2");
			animatorArray[1] = anim2;
			List<Animator> animators = CollectionsKt.mutableListOf(animatorArray);
			// Elevation is animated only on API 21 and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ObjectAnimator anim3 = ObjectAnimator.ofFloat(this, "cardElevation", new float[]{focused ? this.focusedElevation : 0.0f});
				Intrinsics.checkNotNullExpressionValue(anim3, "anim3");
				animators.add(anim3);
			}
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(animators);
			animatorSet.setDuration(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
			animatorSet.start();
		}
		// The colour swap applies to compact and normal cards alike, and it is immediate.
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
	 * Thumbnail width under the focus scale, truncated. A 300px thumbnail gives 354, from 354.9.
	 */
	public final int getImageWidth() {
		return (int) (((ImageView) findCachedViewById(ViewIds.thumbnail)).getWidth() * 1.183f);
	}

	/**
	 * Subtracts half of the 0.183 growth. For example, x 10 and width 300 give 10 - 27.45 =
	 * -17.45.
	 */
	public final float getImageXStart() {
		return ((ImageView) findCachedViewById(ViewIds.thumbnail)).getX() - ((((ImageView) findCachedViewById(ViewIds.thumbnail)).getWidth() * 0.18299997f) / 2.0f);
	}

	/**
	 * Applies the same half-growth to the height, then moves a further 6dp up.
	 */
	public final float getImageYStart() {
		float imageTop = ((ImageView) findCachedViewById(ViewIds.thumbnail)).getY() - ((((ImageView) findCachedViewById(ViewIds.thumbnail)).getHeight() * 0.18299997f) / 2.0f);
		Context context = getContext();
		Intrinsics.checkNotNullExpressionValue(context, "context");
		return imageTop - ContextExtensionsKt.dpToPx(context, 6);
	}

	/**
	 * locked controls both the overlay and the lock icon. The icon's image is set again each time
	 * it is shown.
	 */
	public final void bind(Video video, boolean locked) {
		Intrinsics.checkNotNullParameter(video, "video");
		((ImageView) findCachedViewById(ViewIds.lockOverlay)).setVisibility(locked ? View.VISIBLE : View.GONE);
		// Cancels any pending load into this thumbnail, so an image requested for an earlier
		// binding does not land on a reused card.
		Picasso.get().cancelRequest((ImageView) findCachedViewById(ViewIds.thumbnail));
		Picasso.get().load(video.getThumbnailUrl()).placeholder(R.drawable.ic_thumbnail_placeholder).into((ImageView) findCachedViewById(ViewIds.thumbnail));
		((AppCompatTextView) findCachedViewById(ViewIds.title)).setText(video.getTitle());
		if (locked) {
			((ImageView) findCachedViewById(ViewIds.lockIcon)).setImageResource(R.drawable.ic_video_locked);
			((ImageView) findCachedViewById(ViewIds.lockIcon)).setVisibility(View.VISIBLE);
			return;
		}
		((ImageView) findCachedViewById(ViewIds.lockIcon)).setVisibility(View.GONE);
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}
}
