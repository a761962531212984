package cz.nordevio.adamviewer;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.backend.Backend;

/**
 * The app as the host starts its process (robolectric.properties names it): fresh static state, and the backend
 * already up with the http proxy pointed at it, before App.onCreate registers for push messages.
 */
public class HostApp extends App {

    /**
     * Handed to the first Host.start in this process, which takes it and sets the field back to
     * null.
     */
    static Backend sBackend;

    @Override
    public void onCreate() {
        // Statics are reset and the proxy is set before super.onCreate, so the push registration
        // App.onCreate starts already reaches this backend.
        try {
            Host.freshProcess();
            sBackend = Host.backendUp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
