/*
 * Provides the Cast framework configuration. It targets the default media receiver and routes both
 * the media notification and the expanded controller to ExpandedControlsActivity. Notification
 * options feed the media options, which feed the cast options, so the three builders have to run
 * in this order. A null result from any builder throws rather than handing a missing object to the
 * Cast framework.
 */
package net.syvonix.loolookids.cast;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CastOptionsProvider implements OptionsProvider {
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Returning null adds no session providers beyond the Cast one.
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context context) {


        Intrinsics.checkNotNullParameter(context, "context");
        // Tapping the media notification opens ExpandedControlsActivity.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        // The string is only the message of the exception thrown when build() returns null.
        Intrinsics.checkNotNullExpressionValue(notificationOptions, "Builder()\n            .s…ame)\n            .build()");
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        Intrinsics.checkNotNullExpressionValue(mediaOptions, "Builder()\n            .s…ame)\n            .build()");

        CastOptions castOptions = new CastOptions.Builder()
                .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .setCastMediaOptions(mediaOptions)
                .build();

        Intrinsics.checkNotNullExpressionValue(castOptions, "Builder()\n            .s…ons)\n            .build()");

        return castOptions;
    }
}
