package channel;

/**
 * Holds the Channel type that app.info.AppInfo returns; no member of it is called.
 */
public interface ChannelInfo {

    interface Channel {
    }
}
