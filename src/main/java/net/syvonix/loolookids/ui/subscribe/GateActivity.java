package net.syvonix.loolookids.ui.subscribe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ui.LooLooActivity;

/**
 * Grown-ups' gate that the navigator's track(requestCode) opens for result before a purchase, a
 * link or the ads choice: the number shown in words must be typed on the keypad. RESULT_OK when it
 * is; back cancels.
 */
public final class GateActivity extends LooLooActivity {
    private final Random random = new Random();
    private String answer;
    private String typed = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate);
        newQuestion();
    }

    private void newQuestion() {
        String[] words = getResources().getStringArray(R.array.gate_digits);
        StringBuilder digits = new StringBuilder();
        StringBuilder spoken = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            int digit = random.nextInt(10);
            digits.append(digit);
            spoken.append(i > 0 ? ", " : "").append(words[digit]);
        }
        answer = digits.toString();
        typed = "";
        ((TextView) findViewById(R.id.gateQuestion)).setText(getString(R.string.gate_question, spoken));
    }

    /** android:onClick of the keypad's buttons, whose text is their digit. */
    public void onDigitClicked(View view) {
        typed += ((Button) view).getText();
        if (typed.length() < answer.length()) {
            return;
        }
        if (typed.equals(answer)) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            newQuestion();
        }
    }
}
