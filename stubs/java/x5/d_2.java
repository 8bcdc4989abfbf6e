// Stand-in for the Kakao SDK's web sharer client (shrunk name x5.d_2): c() is the shared
// instance; d(template) builds a deterministic web-share Uri on the placeholder host
// share.example that carries the template's title.
package x5;

import android.net.Uri;

import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;

public final class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private d_2() {
    }

    public static d_2 c() {
        return INSTANCE;
    }

    /** The web-share Uri for the template: https://share.example/feed?title=<title>. */
    public Uri d(FeedTemplate template) {
        if (template == null) {
            throw new IllegalArgumentException("template is null");
        }
        Content content = template.getContent();
        String title = content == null || content.getTitle() == null ? "" : content.getTitle();
        return new Uri.Builder()
                .scheme("https")
                .authority("share.example")
                .appendPath("feed")
                .appendQueryParameter("title", title)
                .build();
    }
}
