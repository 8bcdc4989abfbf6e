// Stand-in for the Kakao SDK's template content model: holds a title, an image URL, a link and a
// description.
package com.kakao.sdk.template.model;

public class Content {
    private final String title;
    private final String imageUrl;
    private final Link link;
    private final String description;

    public Content(String title, String imageUrl, Link link, String description) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }
}
