package app.player;

/**
 * The presenter that shows the start thumbnail before the player service connects.
 */
public interface ThumbnailController {
}
