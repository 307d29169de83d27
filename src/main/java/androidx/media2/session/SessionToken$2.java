package androidx.media2.session;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Reports the session token to the listener once the session is ready.
 */
class SessionToken$2 extends MediaControllerCompat.Callback {
    SessionToken.OnSessionTokenCreatedListener a;
    Handler b;
    MediaControllerCompat c;
    MediaSessionCompat.Token d;
    String e;
    int f;
    HandlerThread g;

    @Override
    public void onSessionReady() {
        synchronized (a) {
            // Drop the pending message 1000.
            b.removeMessages(1000);
            c.unregisterCallback(this);
            SessionToken token;
            if (d.getSession2Token() instanceof SessionToken) {
                token = (SessionToken) d.getSession2Token();
            } else {
                token = new SessionToken(new SessionTokenImplLegacy(
                        d, e, f, c.getSessionInfo()));
                d.setSession2Token(token);
            }
            a.a(d, token);

            // Quit the worker thread.
            SessionToken.e(g);
        }
    }
}
