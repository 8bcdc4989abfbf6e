// Stand-in for the Kakao SDK's template button model: holds a title and a link.
package com.kakao.sdk.template.model;

public class Button {
    private final String title;
    private final Link link;

    public Button(String title, Link link) {
        this.title = title;
        this.link = link;
    }
}
