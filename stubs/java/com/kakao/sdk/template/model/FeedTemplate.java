// Stand-in for the Kakao SDK's feed template model: holds the content, two optional parts the
// callers always leave null, and the buttons.
package com.kakao.sdk.template.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedTemplate {
    private final Content content;
    private final Object itemContent;
    private final Object social;
    private final List<Button> buttons;

    public FeedTemplate(Content content, Object itemContent, Object social, List<Button> buttons) {
        this.content = content;
        this.itemContent = itemContent;
        this.social = social;
        this.buttons = buttons == null
                ? Collections.<Button>emptyList()
                : Collections.unmodifiableList(new ArrayList<Button>(buttons));
    }

    public Content getContent() {
        return content;
    }
}
