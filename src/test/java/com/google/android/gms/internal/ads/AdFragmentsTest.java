/*
 * Drives ll with nl owners and checks ll1. The first test parks a thread in wait on the object
 * nl.e(owner) returns. It then expects onConnected to wake that thread with getService already
 * returning the service, and onConnectionSuspended to clear it. The second test covers an owner
 * built without a supplier and one whose supplier throws. The third checks ll1's values.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.*;

import android.os.DeadObjectException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 18: the ad SDK fragments ll (cache connection callbacks) and ll1 (a provider). */
@RunWith(RobolectricTestRunner.class)
public class AdFragmentsTest {
    @Test
    public void connectedKeepsTheServiceAndWakesWaitersSuspendedDropsIt() throws Exception {
        Object service = new Object();
        nl owner = new nl(() -> service);
        ll callbacks = new ll(owner);
        Object[] seen = new Object[1];
        // The waiter reads getService while still holding the monitor, right after wait returns.
        // The 10 s timeout keeps a missed wake-up from hanging the test.
        Thread waiter = new Thread(() -> {
            synchronized (nl.e(owner)) {
                try {
                    nl.e(owner).wait(10000);
                } catch (InterruptedException e) {
                    return;
                }
                seen[0] = owner.getService();
            }
        });
        waiter.start();
        while (waiter.getState() != Thread.State.TIMED_WAITING) Thread.sleep(5);
        // This runs only once the waiter is in TIMED_WAITING, so the wake-up cannot arrive before
        // wait begins.
        callbacks.onConnected(null);
        waiter.join(3000);
        assertFalse(waiter.isAlive());
        assertSame(service, seen[0]);
        // After the suspension, getService must be null again.
        callbacks.onConnectionSuspended(1);
        assertNull(owner.getService());
    }

    @Test
    public void connectedWithoutClientOrWithADeadOneKeepsNothing() {
        nl none = new nl();
        new ll(none).onConnected(null);
        assertNull(none.getService());

        // The supplier throws DeadObjectException. The test expects a null service, nl.c returning
        // null, and one message logged under the tag Ads.
        nl dead = new nl(() -> {
            throw new DeadObjectException();
        });
        new ll(dead).onConnected(null);
        assertNull(dead.getService());
        assertNull(nl.c(dead));
        assertEquals("Unable to obtain a cache service instance.", ShadowLog.getLogsForTag("Ads").get(0).msg);
    }

    @Test
    public void providerGivesANewValueEachCall() {
        ll1 provider = ll1.a();
        gm1 value = (gm1) provider.b();
        assertEquals(11, value.a);
        assertEquals(12, value.b);
        assertEquals(1007, value.c);
        // b returns a distinct object on each call.
        assertNotSame(value, provider.b());
    }
}
