/*
 * Holds the outcomes the language presenter posts to the view, from no change through a pending
 * confirmation to success or refusal of a switch. The private constructor keeps every subclass
 * nested here. Idle and Rejected are shared single instances, so they carry no data and can be
 * compared by identity.
 */
package language;

import net.syvonix.loolookids.model.LanguageModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class LanguageState {
    private LanguageState() {
    }

    public LanguageState(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    /**
     * from is the presenter's current language and to is the pending pick.
     */
    public static final class ConfirmationRequired extends LanguageState {
        private final LanguageModel from;
        private final LanguageModel to;

        public ConfirmationRequired(LanguageModel from, LanguageModel to) {
            super(null);
            this.from = from;
            this.to = to;
        }

        public final LanguageModel getFrom() {
            return this.from;
        }

        public final LanguageModel getTo() {
            return this.to;
        }
    }

    public static final class Idle extends LanguageState {
        public static final Idle instance = new Idle();

        private Idle() {
            super(null);
        }
    }

    public static final class Rejected extends LanguageState {
        public static final Rejected instance = new Rejected();

        private Rejected() {
            super(null);
        }
    }

    /**
     * Carries only the code of the saved language, not the whole model; the code must be non-null.
     */
    public static final class Switched extends LanguageState {
        private final String languageCode;

        public Switched(String languageCode) {
            super(null);
            Intrinsics.checkNotNullParameter(languageCode, "languageCode");
            this.languageCode = languageCode;
        }

        public final String getLanguageCode() {
            return this.languageCode;
        }
    }
}
