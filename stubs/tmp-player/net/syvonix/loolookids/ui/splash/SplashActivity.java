// TEMPORARY (player branch): lets the player compile before issue 7's SplashActivity does; delete then.
package net.syvonix.loolookids.ui.splash;

public final class SplashActivity extends android.app.Activity {
}
