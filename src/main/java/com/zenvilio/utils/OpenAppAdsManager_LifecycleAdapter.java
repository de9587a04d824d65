/*
 * Forwards lifecycle events to OpenAppAdsManager: only ON_START is acted on, and it calls the
 * manager's onStart.
 */
package com.zenvilio.utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class OpenAppAdsManager_LifecycleAdapter implements GeneratedAdapter {
    final OpenAppAdsManager mReceiver;

    OpenAppAdsManager_LifecycleAdapter(OpenAppAdsManager receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Catch-all event dispatches are ignored, and events other than ON_START fall through
        // without any call.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger present, onStart runs only if the logger approves the call, which
            // keeps it from running twice for one event.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                this.mReceiver.onStart();
            }
            return;
        }
    }
}
