/*
 * Checks that PostRequestTask reports a reply that is not JSON only through its listener's error
 * callback, tagged with the id given to the constructor.
 */
package app.license;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** The requests every job sends: a reply that is not a JSON array of ret objects is an error alone. */
@RunWith(RobolectricTestRunner.class)
public class PostRequestTaskTest {
    @Test
    public void aReplyThatIsNotJsonReachesOnlyOnError() {
        List<String> calls = new ArrayList<>();
        PostRequestTask task = new PostRequestTask(3, new ResponseListener() {
            public void onSuccess(int id, Vector<String[]> rows) {
                calls.add("success " + id);
            }

            public void onError(int id, String msg) {
                calls.add(msg + " " + id);
            }
        }, "get_pgminfo.php", new String[0], new String[0]);
        // onPostExecute is called directly with an HTML body and the task is never executed, so no
        // request is sent. The listener records each callback in order.
        task.onPostExecute("<html>busy</html>");
        // Exactly one entry, "json error 3", proves that onSuccess never ran and that the id 3
        // reached onError.
        assertEquals(List.of("json error 3"), calls);
    }
}
