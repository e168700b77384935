/*
 * Robolectric tests of the phone subscribe screen, its grown-ups' gate and the premium dialog,
 * with no billing store returning products or purchases. setUp starts the screen through
 * MobileEventTracker.navigateToSubscribe from a bare host activity and runs the looper, so the
 * screen's start-up work has been handled before a test begins. pressAndPassTheGate clicks a
 * button, checks that GateActivity was started for a result with the expected request code,
 * answers RESULT_OK and runs the looper. asked and press drive a real GateActivity by reading its
 * question and clicking its keypad.
 */
package net.syvonix.loolookids.ui.subscribe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.premium.PremiumDialogFragment;
import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ServiceFactory;
import net.syvonix.loolookids.model.MonetizationType;
import tracking.MobileEventTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
    private FragmentActivity home;
    private SubscribeActivity activity;

    @Before
    public void setUp() {
        home = Robolectric.setupActivity(FragmentActivity.class);
        new MobileEventTracker(home).navigateToSubscribe();
        activity = Robolectric.buildActivity(SubscribeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idleMainLooper();
    }

    private String dialogMessage() {
        List<androidx.fragment.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Takes the newest fragment as a DialogFragment holding an AlertDialog; any other kind of
        // fragment in last place fails the cast.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A button's action runs once the grown-ups' gate that track(code) opened answers OK. */
    private void pressAndPassTheGate(int viewId, int requestCode) {
        activity.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult gate = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GateActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals(requestCode, gate.requestCode);
        // Feeds the result back to the screen's onActivityResult as if the gate had finished with
        // OK.
        shadowOf(activity).receiveResult(gate.intent, Activity.RESULT_OK, null);
        // The button's action runs on the result, and the looper must run for any dialog it posts
        // to appear.
        idleMainLooper();
    }

    @Test
    public void withNoProductsTheScreenShowsItsErrorAndNoPlans() {
        // With no products the screen shows the common error, removes its loading overlay and
        // hides both plan details.
        assertEquals(activity.getString(R.string.common_error), dialogMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.progressOverlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.annualDetails).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.monthDetails).getVisibility());
        // Buying a plan that billing never returned posts the error again.
        pressAndPassTheGate(R.id.yearlyButton, 61);
        assertEquals(activity.getString(R.string.common_error), dialogMessage());
    }

    @Test
    public void restoreWithoutTheStoreShowsTheErrorAndStays() {
        // 64 is the restore button's request code.
        pressAndPassTheGate(R.id.tvRestore, 64);
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(activity.getString(R.string.common_error), dialogMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.progressOverlay).getVisibility());
        // After the failed restore the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void freeWithAdsTurnsTheAdsTierOn() {
        assertEquals(MonetizationType.none, ServiceFactory.instance.createRepository(activity).getMonetizationType());
        // 65 is the ads button's request code. Passing the gate switches monetization from none to
        // ads.
        pressAndPassTheGate(R.id.adsButton, 65);
        assertEquals(MonetizationType.ads, ServiceFactory.instance.createRepository(activity).getMonetizationType());
    }

    @Test
    public void aCancelledGateDoesNothing() {
        activity.findViewById(R.id.adsButton).performClick();
        ShadowActivity.IntentForResult gate = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result arrives without any looper run, and monetization stays none.
        shadowOf(activity).receiveResult(gate.intent, Activity.RESULT_CANCELED, null);
        assertEquals(MonetizationType.none, ServiceFactory.instance.createRepository(activity).getMonetizationType());
    }

    @Test
    public void theGateAnswersOkOnlyForTheNumberItSpells() {
        ActivityController<GateActivity> controller = Robolectric.buildActivity(GateActivity.class).setup();
        GateActivity gate = controller.get();
        List<Integer> asked = asked(gate);
        // Presses one wrong first digit, the asked digit plus one modulo 10 (7 becomes 8, 9
        // becomes 0), then the other two asked digits. Three presses with one wrong must not
        // finish the gate.
        press(gate, (asked.get(0) + 1) % 10);
        press(gate, asked.get(1));
        press(gate, asked.get(2));
        assertFalse(gate.isFinishing());
        // The question is read again, so the loop still answers correctly if a wrong answer
        // replaced the question.
        for (int digit : asked(gate)) {
            press(gate, digit);
        }
        assertTrue(gate.isFinishing());
        // Only the full correct answer finishes the gate, with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
    }

    /** The digits that the question spells. */
    private static List<Integer> asked(GateActivity gate) {
        // A word's index in this array is taken as its digit, so the array is read as the words
        // for zero to nine in order.
        List<String> words = Arrays.asList(gate.getResources().getStringArray(R.array.gate_digits));
        List<Integer> digits = new ArrayList<>();
        // Splits on anything but lowercase letters, so only lowercase words can match a digit
        // word, and punctuation or spaces never join two words.
        for (String word : ((TextView) gate.findViewById(R.id.gateQuestion)).getText().toString().split("[^a-z]+")) {
            if (words.contains(word)) {
                digits.add(words.indexOf(word));
            }
        }
        return digits;
    }

    private static void press(GateActivity gate, int digit) {
        ViewGroup keypad = gate.findViewById(R.id.gateKeypad);
        // Clicks every keypad key whose text equals the digit, not just the first one found.
        for (int i = 0; i < keypad.getChildCount(); i++) {
            TextView key = (TextView) keypad.getChildAt(i);
            if (key.getText().toString().equals(String.valueOf(digit))) {
                key.performClick();
            }
        }
    }

    @Test
    public void thePremiumDialogOpensTheSubscribeScreen() {
        new MobileEventTracker(home).navigateToPremiumDialog();
        idleMainLooper();
        // The premium dialog is taken to be the host's only, first fragment.
        PremiumDialogFragment dialog = (PremiumDialogFragment) home.getSupportFragmentManager().getFragments().get(0);
        View root = dialog.getView();
        // The title is premium_title formatted with the app name.
        assertEquals(home.getString(R.string.premium_title, home.getString(R.string.app_name)),
                ((TextView) root.findViewById(R.id.titleText)).getText().toString());
        root.findViewById(R.id.subscribeButton).performClick();
        idleMainLooper();
        Intent subscribe = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        // After subscribe is pressed, the dialog is no longer in the host's fragment manager.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(dialog.getTag()));
    }
}
