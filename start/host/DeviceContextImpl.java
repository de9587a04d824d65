/*
 * Part of the device under Robolectric: a device connects a ServiceConnection that is already bound
 * only once, where Robolectric calls onServiceConnected on every bindService. Registered in
 * robolectric.properties.
 */
package host;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class DeviceContextImpl extends ShadowContextImpl {

    /**
     * Weak keys let a connection the app has let go be collected without an unbind.
     */
    private final Set<ServiceConnection> bound = Collections.newSetFromMap(new WeakHashMap<>());

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // add returns false for a connection that is already bound, so a repeated bind returns
        // true without calling onServiceConnected again. Only the first bind reaches Robolectric.
        return !bound.add(connection) || super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        // Removing the connection first lets a later bindService with the same connection connect
        // again.
        bound.remove(connection);
        super.unbindService(connection);
    }
}
