// Stand-in for the Kakao SDK's template link model: holds a web URL and a mobile web URL.
package com.kakao.sdk.template.model;

public class Link {
    private final String webUrl;
    private final String mobileWebUrl;

    public Link(String webUrl, String mobileWebUrl) {
        this.webUrl = webUrl;
        this.mobileWebUrl = mobileWebUrl;
    }
}
