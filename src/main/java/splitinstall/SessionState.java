/*
 * Value object with final fields describing one split-install session: id, status, error code,
 * download progress, modules, languages and intents. equals accepts any SplitInstallSessionState
 * whose getters return matching values. hashCode mixes all nine fields in the same order equals
 * checks them, so equal states hash alike. SessionStateReporter builds one of these from an
 * earlier state, replacing only its status and error code.
 */
package splitinstall;

import android.app.PendingIntent;

import java.util.List;

final class SessionState extends SplitInstallSessionState {
    private final int sessionId;
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;
    /**
     * The three lists and the PendingIntent may be null; equals, hashCode and toString each handle
     * null explicitly.
     */
    private final List moduleNames;
    private final List languages;
    private final PendingIntent resolutionIntent;
    private final List splitFileIntents;

    SessionState(int sessionId, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, List moduleNames, List languages, PendingIntent resolutionIntent, List splitFileIntents) {
        this.sessionId = sessionId;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.moduleNames = moduleNames;
        this.languages = languages;
        this.resolutionIntent = resolutionIntent;
        this.splitFileIntents = splitFileIntents;
    }

    @Override
    public final long getBytesDownloaded() {
        return this.bytesDownloaded;
    }

    @Override
    public final int getErrorCode() {
        return this.errorCode;
    }

    @Override
    @Deprecated
    public final PendingIntent getResolutionIntent() {
        return this.resolutionIntent;
    }

    @Override
    public final int getSessionId() {
        return this.sessionId;
    }

    @Override
    public final int getStatus() {
        return this.status;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference falls through to true. Otherwise all five numeric fields are compared
        // first, then each nullable field, where null matches only null.
        if (obj != this) {
            if (obj instanceof SplitInstallSessionState) {
                SplitInstallSessionState splitInstallSessionState = (SplitInstallSessionState) obj;
                // Values are read through the abstract type's getters, so a different
                // implementation holding equal values also counts as equal.
                if (this.sessionId == splitInstallSessionState.getSessionId() && this.status == splitInstallSessionState.getStatus() && this.errorCode == splitInstallSessionState.getErrorCode() && this.bytesDownloaded == splitInstallSessionState.getBytesDownloaded() && this.totalBytesToDownload == splitInstallSessionState.getTotalBytesToDownload()) {
                    List list = this.moduleNames;
                    if (list != null ? list.equals(splitInstallSessionState.getModuleNames()) : splitInstallSessionState.getModuleNames() == null) {
                        List list2 = this.languages;
                        if (list2 != null ? list2.equals(splitInstallSessionState.getLanguages()) : splitInstallSessionState.getLanguages() == null) {
                            PendingIntent pendingIntent = this.resolutionIntent;
                            if (pendingIntent != null ? pendingIntent.equals(splitInstallSessionState.getResolutionIntent()) : splitInstallSessionState.getResolutionIntent() == null) {
                                List list3 = this.splitFileIntents;
                                List splitFileIntents = splitInstallSessionState.getSplitFileIntents();
                                if (list3 != null ? list3.equals(splitFileIntents) : splitFileIntents == null) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final long getTotalBytesToDownload() {
        return this.totalBytesToDownload;
    }

    /**
     * Package-private accessors that equals and SessionStateReporter use to read the lists from
     * any state.
     */
    @Override
    final List getLanguages() {
        return this.languages;
    }

    @Override
    final List getModuleNames() {
        return this.moduleNames;
    }

    @Override
    public final int hashCode() {
        int i = this.sessionId;
        int i2 = this.status;
        int i3 = this.errorCode;
        long j = this.bytesDownloaded;
        // Folds the 64-bit count into 32 bits as Long.hashCode does, XORing the high and low
        // halves; for example 0x100000002 gives 1 ^ 2 = 3.
        int i4 = (int) (j ^ (j >>> 32));
        long j2 = this.totalBytesToDownload;
        int i5 = (int) (j2 ^ (j2 >>> 32));
        List list = this.moduleNames;
        int hashCode = list == null ? 0 : list.hashCode();
        List list2 = this.languages;
        int hashCode2 = list2 == null ? 0 : list2.hashCode();
        // Each further field is mixed in as h = (h * 1000003) ^ field, starting from sessionId ^
        // 1000003; multiplication wraps on overflow, which does not affect correctness. Null
        // fields contribute 0, and for example sessionId 0 starts the hash at 1000003.
        int i6 = i ^ 1000003;
        int i7 = ((((((i6 * 1000003) ^ i2) * 1000003) ^ i3) * 1000003) ^ i4) * 1000003;
        int i8 = i7 ^ i5;
        int i9 = ((i8 * 1000003) ^ hashCode) * 1000003;
        int i10 = (i9 ^ hashCode2) * 1000003;
        PendingIntent pendingIntent = this.resolutionIntent;
        int hashCode3 = pendingIntent == null ? 0 : pendingIntent.hashCode();
        int i11 = (i10 ^ hashCode3) * 1000003;
        List list3 = this.splitFileIntents;
        return i11 ^ (list3 == null ? 0 : list3.hashCode());
    }

    @Override
    final List getSplitFileIntents() {
        return this.splitFileIntents;
    }

    @Override
    public final String toString() {
        int i = this.sessionId;
        int i2 = this.status;
        int i3 = this.errorCode;
        long j = this.bytesDownloaded;
        long j2 = this.totalBytesToDownload;
        // String.valueOf turns a null list or intent into the text null instead of throwing.
        String valueOf = String.valueOf(this.moduleNames);
        String valueOf2 = String.valueOf(this.languages);
        String valueOf3 = String.valueOf(this.resolutionIntent);
        String valueOf4 = String.valueOf(this.splitFileIntents);
        // The initial capacity only presizes the builder; StringBuilder grows if it is too small,
        // so the output does not depend on it.
        StringBuilder sb = new StringBuilder(valueOf.length() + 251 + valueOf2.length() + valueOf3.length() + valueOf4.length());
        sb.append("SplitInstallSessionState{sessionId=");
        sb.append(i);
        sb.append(", status=");
        sb.append(i2);
        sb.append(", errorCode=");
        sb.append(i3);
        sb.append(", bytesDownloaded=");
        sb.append(j);
        sb.append(", totalBytesToDownload=");
        sb.append(j2);
        sb.append(", moduleNamesNullable=");
        sb.append(valueOf);
        sb.append(", languagesNullable=");
        sb.append(valueOf2);
        sb.append(", resolutionIntent=");
        sb.append(valueOf3);
        sb.append(", splitFileIntents=");
        sb.append(valueOf4);
        sb.append("}");
        return sb.toString();
    }
}
