/*
 * Mutable holder for one browser settings record: an id, a homepage type and a homepage URL, each
 * a plain string with a getter and setter and no checks on any value.
 */
package com.dordenia.app.webbrowser.data;

public class WebBrowserSetting {
    
    private String id;
    private String homepageType;
    private String homepageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHomepageType() {
        return homepageType;
    }

    public void setHomepageType(String homepageType) {
        this.homepageType = homepageType;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public void setHomepageUrl(String homepageUrl) {
        this.homepageUrl = homepageUrl;
    }
    
}
