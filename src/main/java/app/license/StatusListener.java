package app.license;

/**
 * Listener with a status callback and a detail callback, both tagged by a type code.
 */
public interface StatusListener {
    void onStatus(int type, boolean completed, boolean correct, int answeredCount);
    void onDetail(int type, int index, int detailNo, String detailComment);
}
