/*
 * Immutable value pairing a piece of emoji text with an integer scale, compared by both fields.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;

public final class EmojiData {
    public final CharSequence getEmoji() {
        return this.emoji;
    }

    public final int getScale() {
        return this.scale;
    }

    private final CharSequence emoji;
    private final int scale;

    public EmojiData(final CharSequence emoji, final int scale) {
        this.emoji = emoji;
        this.scale = scale;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EmojiData)) return false;
        EmojiData item = (EmojiData) other;
        // areEqual treats two null emoji as equal. Matching text held in two different
        // CharSequence types counts as equal only if their own equals says so.
        if (!Intrinsics.areEqual(this.emoji, item.emoji)) return false;
        if (this.scale != item.scale) return false;
        return true;
    }

    @Override
    public int hashCode() {
        CharSequence emoji = this.emoji;
        int hash = ((emoji != null) ? emoji.hashCode() : 0);
        // A null emoji hashes as 0, so the result is then just the scale.
        return hash * 31 + this.scale;
    }

    @Override
    public String toString() {
        return "EmojiData(emoji=" + this.emoji + ", scale=" + this.scale + ")";
    }
}
