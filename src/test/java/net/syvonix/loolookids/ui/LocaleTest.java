/*
 * Checks that a language set on one screen carries over to the next. A second activity built
 * afterwards must report that language as current and use it both in its own resources and in the
 * application's resources.
 */
package net.syvonix.loolookids.ui;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleTest {

    /**
     * An empty subclass lets Robolectric build an activity that has only the shared base class's
     * behaviour.
     */
    public static class Screen extends LooLooActivity {
    }

    @Test
    public void chosenLanguageReachesTheAppAndTheNextScreens() {
        Screen language = Robolectric.buildActivity(Screen.class).setup().get();
        language.setLanguageWithoutNotification(new Locale("es"));

        // This is a separate build, not a recreation of the first activity, so the language has to
        // reach it through state kept outside that activity.
        Screen next = Robolectric.buildActivity(Screen.class).setup().get();
        assertEquals(new Locale("es"), next.getCurrentLanguage());
        assertEquals("es", next.getResources().getConfiguration().locale.getLanguage());
        assertEquals("es", next.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
    }
}
