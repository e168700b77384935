package config;

/**
 * Returned by app.info.MediaInfo2; no member of it is called.
 */
public interface AdsConfig {
}
