// TEMPORARY (player branch): lets the player compile before issue 7's VideoCard does; delete then.
package app.home;

public final class VideoCard extends android.widget.FrameLayout {
    public static final Object Companion = null;

    public VideoCard(android.content.Context context, android.util.AttributeSet attributeSet, int i, boolean compact, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        super(context);
    }

    public final void bind(net.syvonix.loolookids.model.Video video, boolean locked) {
    }
}
