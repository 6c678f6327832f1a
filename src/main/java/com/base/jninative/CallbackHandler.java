/*
 * Keeps a process-wide list of weakly held receivers and passes each CallbackMessage given to the
 * static receive method to every receiver that is still reachable. Entries whose referent has been
 * garbage collected are removed lazily, during receive and unregisterReceiver. The copy-on-write
 * list lets entries be removed while the list is being iterated, without
 * ConcurrentModificationException. start hands off to native code, and finalize runs native
 * cleanup before the superclass finalizer.
 */
package com.base.jninative;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackHandler {
    /**
     * Static, so every handler instance shares this one receiver list.
     */
    private static List<WeakReference<Receiver>> m_receivers = new CopyOnWriteArrayList<>();

    public void start() {
        native_start();
    }

    public void registerReceiver(Receiver receiver) {
        if (receiver != null) {
            m_receivers.add(new WeakReference<>(receiver));
        }
    }

    public boolean unregisterReceiver(Receiver receiver) {
        if (receiver != null) {
            for (WeakReference<Receiver> r : m_receivers) {
                if (r != null && r.get() != null && r.get() == receiver) {
                    // Returns at the first match, so if a receiver was registered twice, its other
                    // entry stays in the list.
                    return m_receivers.remove(r);
                } else if (r == null || r.get() == null) {
                    m_receivers.remove(r);
                }
            }
        }

        return false;
    }

    public static void receive(CallbackMessage msg) {
        for (WeakReference<Receiver> r : m_receivers) {
            Receiver receiver = r != null ? r.get() : null;
            if (receiver != null) {
                receiver.handleMessage(msg);
            } else {
                m_receivers.remove(r);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        native_finalize();
        super.finalize();
    }

    public static interface Receiver {
        void handleMessage(Object message);
    }

    public final native void triggerCallback();

    private final native void native_release();

    private final native void native_finalize();

    private final native void native_start();
}
