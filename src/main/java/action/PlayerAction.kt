package action

/**
 * Commands the player screen sends to PlayerService through PlayerService.createIntent.
 */
enum class PlayerAction {
    PlayPauseClicked, RepeatClicked, LockClicked, UnlockClicked, CastConnected, CastDisconnected, OnResume,
    OnPause, StopService
}
