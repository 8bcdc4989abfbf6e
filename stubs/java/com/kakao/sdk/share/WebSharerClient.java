// Stand-in for the Kakao SDK's web sharer client: getInstance() is the shared instance;
// makeDefaultUrl(template) builds a deterministic web-share Uri on the placeholder host
// share.example that carries the template's title.
package com.kakao.sdk.share;

import android.net.Uri;

import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;

public final class WebSharerClient {
    private static final WebSharerClient INSTANCE = new WebSharerClient();

    private WebSharerClient() {
    }

    public static WebSharerClient getInstance() {
        return INSTANCE;
    }

    /** The web-share Uri for the template: https://share.example/feed?title=<title>. */
    public Uri makeDefaultUrl(FeedTemplate template) {
        if (template == null) {
            throw new IllegalArgumentException("template is null");
        }
        Content content = template.getContent();
        String title = content == null || content.getTitle() == null ? "" : content.getTitle();
        // Carries only the title, unlike the Kakao SDK's web-sharer URL, which encodes the whole
        // template and the app key.
        return new Uri.Builder()
                .scheme("https")
                .authority("share.example")
                .appendPath("feed")
                .appendQueryParameter("title", title)
                .build();
    }
}
