package app.license;

/**
 * Listener with a status callback and a detail callback, both tagged by callback_id.
 */
public interface StatusListener {
    void onStatus(int callback_id, boolean sync_status, boolean intro_status, int progress_status);
    void onDetail(int callback_id, int max_v, int current_v, String desc);
}
