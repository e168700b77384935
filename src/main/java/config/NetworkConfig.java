package config;

/**
 * Returned by app.info.AppInfo; no member of it is called.
 */
public interface NetworkConfig {
}
