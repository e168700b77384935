/*
 * Declares read-only accessors that an implementation supplies: app identity, channel, debug flag,
 * token, display size, locale, media type, network, ads, session, storage and file-system
 * settings, a retry limit and a user agent.
 */
package app.info;

import config.FileSystem;
import config.MediaType;
import config.Session;

public interface AppInfo {
    String getPackageName();

    String getAppId();

    int getVersionCode();

    channel.ChannelInfo.Channel getChannel();

    String getDeviceModel();

    boolean isDebuggable();

    String getToken();

    config.NetworkConfig getNetworkConfig();

    int getHeight();

    String getVersion();

    int getWidth();

    String getLocale();

    MediaType getMediaType();

    config.AdsConfig getAdsConfig();

    Session getSession();

    config.Storage getStorage();

    FileSystem getFileSystem();

    int getMaxRetries();

    String getUserAgent();
}
