package splitinstall;

import android.app.PendingIntent;

import java.util.List;

/**
 * Immutable snapshot of one install session. equals and hashCode cover every field, including the
 * lists and the resolution intent, so two snapshots match only if all of them match.
 */
final class SessionState extends SplitInstallSessionState {
    private final int sessionId;
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;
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
        if (obj != this) {
            // Accepts any SplitInstallSessionState, not just this class, and compares through the
            // getters. So a different implementation with the same values is equal.
            if (obj instanceof SplitInstallSessionState) {
                SplitInstallSessionState other = (SplitInstallSessionState) obj;
                if (this.sessionId == other.getSessionId() && this.status == other.getStatus() && this.errorCode == other.getErrorCode() && this.bytesDownloaded == other.getBytesDownloaded() && this.totalBytesToDownload == other.getTotalBytesToDownload()) {
                    List moduleNames = this.moduleNames;
                    // A null list equals only null. An empty list and null are different.
                    if (moduleNames != null ? moduleNames.equals(other.getModuleNames()) : other.getModuleNames() == null) {
                        List languages = this.languages;
                        if (languages != null ? languages.equals(other.getLanguages()) : other.getLanguages() == null) {
                            PendingIntent resolutionIntent = this.resolutionIntent;
                            if (resolutionIntent != null ? resolutionIntent.equals(other.getResolutionIntent()) : other.getResolutionIntent() == null) {
                                List splitFileIntents = this.splitFileIntents;
                                List otherSplitFileIntents = other.getSplitFileIntents();
                                if (splitFileIntents != null ? splitFileIntents.equals(otherSplitFileIntents) : otherSplitFileIntents == null) {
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
        int sessionId = this.sessionId;
        int status = this.status;
        int errorCode = this.errorCode;
        long bytesDownloaded = this.bytesDownloaded;
        // Folds the long into an int by XORing its high and low halves. For example, 0x1_00000002
        // gives 1 ^ 2 = 3.
        int bytesDownloadedHash = (int) (bytesDownloaded ^ (bytesDownloaded >>> 32));
        long totalBytesToDownload = this.totalBytesToDownload;
        int totalBytesToDownloadHash = (int) (totalBytesToDownload ^ (totalBytesToDownload >>> 32));
        List moduleNames = this.moduleNames;
        int moduleNamesHash = moduleNames == null ? 0 : moduleNames.hashCode();
        List languages = this.languages;
        int languagesHash = languages == null ? 0 : languages.hashCode();
        // Each field is XORed in and then multiplied by 1000003, in declaration order. Null fields
        // add 0. Any field added to equals must also be added here, or equal objects could hash
        // differently.
        int h = sessionId ^ 1000003;
        h = ((((((h * 1000003) ^ status) * 1000003) ^ errorCode) * 1000003) ^ bytesDownloadedHash) * 1000003;
        h = h ^ totalBytesToDownloadHash;
        h = ((h * 1000003) ^ moduleNamesHash) * 1000003;
        h = (h ^ languagesHash) * 1000003;
        PendingIntent resolutionIntent = this.resolutionIntent;
        int resolutionIntentHash = resolutionIntent == null ? 0 : resolutionIntent.hashCode();
        h = (h ^ resolutionIntentHash) * 1000003;
        List splitFileIntents = this.splitFileIntents;
        return h ^ (splitFileIntents == null ? 0 : splitFileIntents.hashCode());
    }

    @Override
    final List getSplitFileIntents() {
        return this.splitFileIntents;
    }

    @Override
    public final String toString() {
        int sessionId = this.sessionId;
        int status = this.status;
        int errorCode = this.errorCode;
        long bytesDownloaded = this.bytesDownloaded;
        long totalBytesToDownload = this.totalBytesToDownload;
        String moduleNamesText = String.valueOf(this.moduleNames);
        String languagesText = String.valueOf(this.languages);
        String resolutionIntentText = String.valueOf(this.resolutionIntent);
        String splitFileIntentsText = String.valueOf(this.splitFileIntents);
        // The 251 presizes the builder for the fixed labels plus the numeric fields. It affects
        // only allocation, never the text produced.
        StringBuilder sb = new StringBuilder(moduleNamesText.length() + 251 + languagesText.length() + resolutionIntentText.length() + splitFileIntentsText.length());
        sb.append("SplitInstallSessionState{sessionId=");
        sb.append(sessionId);
        sb.append(", status=");
        sb.append(status);
        sb.append(", errorCode=");
        sb.append(errorCode);
        sb.append(", bytesDownloaded=");
        sb.append(bytesDownloaded);
        sb.append(", totalBytesToDownload=");
        sb.append(totalBytesToDownload);
        // String.valueOf prints "null" for absent lists and intents, so null fields never throw
        // here.
        sb.append(", moduleNamesNullable=");
        sb.append(moduleNamesText);
        sb.append(", languagesNullable=");
        sb.append(languagesText);
        sb.append(", resolutionIntent=");
        sb.append(resolutionIntentText);
        sb.append(", splitFileIntents=");
        sb.append(splitFileIntentsText);
        sb.append("}");
        return sb.toString();
    }
}
