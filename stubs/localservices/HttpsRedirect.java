/*
 * Part of the web-service stand-in: sends each https://host/path request of the app to the local
 * server as http://ADDRESS/host/path, reading the server's address from the system property
 * interpreter.services on every call. A URL stream handler factory can be set once per JVM.
 */
package localservices;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class HttpsRedirect extends URLStreamHandler {

    private static boolean installed;

    static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "https".equals(protocol) ? new HttpsRedirect() : null;
                }
            });
        } catch (Error alreadySet) {
            // Set by an earlier class loader of this JVM; that handler reads the same property.
        }
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String address = System.getProperty(LocalWebServices.ADDRESS_PROPERTY);
        if (address == null) {
            throw new IOException(LocalWebServices.ADDRESS_PROPERTY + " is not set");
        }
        // A real server takes the characters a URI forbids, such as "|"; the local one needs them escaped.
        return new URL("http://" + address + "/" + url.getHost() + url.getFile().replace("|", "%7C")).openConnection();
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }
}
