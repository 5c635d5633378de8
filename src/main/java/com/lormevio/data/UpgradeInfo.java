/*
 * Holds an upgrade offer parsed from the settings answer; NetConfig copies each field into
 * preferences as text, type included.
 */
package com.lormevio.data;

/**
 * A newer version the server offers: type 0 may be put off, type 1 may not.
 */
public class UpgradeInfo {
    private String version;
    private String url;
    private String content;
    /**
     * Stays 0 when the answer gives no type, which counts as the kind that may be put off.
     */
    private int type;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
