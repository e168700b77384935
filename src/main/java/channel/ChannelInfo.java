package channel;

/**
 * Holds the Channel type that app.info.MediaInfo2 returns; no member of it is called.
 */
public interface ChannelInfo {

    interface Channel {
    }
}
