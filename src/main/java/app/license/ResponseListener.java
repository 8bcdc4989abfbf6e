/*
 * Callback pair through which PostRequestTask returns parsed rows or an error message, each tagged
 * with the caller's id.
 */
package app.license;

import java.util.Vector;

public interface ResponseListener {
    void onSuccess(int callback_id, Vector<String[]> result);
    void onError(int callback_id, String msg);
}
