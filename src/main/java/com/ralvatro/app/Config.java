/*
 * Plain holder of public fields for app settings: on and maintenance switches, version thresholds,
 * page URLs, announcement text and a loading timeout, with no logic.
 */
package com.ralvatro.app;

/**
 * Configuration model for the app
 */
public class Config {
    public boolean appEnabled;
    public String appName;
    public boolean maintenance;
    public int latestVersionCode;
    public int minVersionCode;
    public boolean forceUpdate;
    public String homeUrl;
    public String contactUrl;
    public String privacyUrl;
    public String termsUrl;
    public boolean announcementEnabled;
    public String announcementTitle;
    public String announcementMessage;
    public int loadingTimeout;
}
