package androidx.media2.session;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * On message 1000, creates a legacy-backed SessionToken and reports it to the listener.
 */
class SessionToken$1 extends Handler {
    SessionToken.OnSessionTokenCreatedListener a;
    MediaControllerCompat b;
    MediaSessionCompat.Token c;
    String d;
    int e;
    HandlerThread f;

    @Override
    public void handleMessage(Message msg) {
        synchronized (a) {
            switch (msg.what) {
                case 1000:
                    b.unregisterCallback((MediaControllerCompat.Callback) msg.obj);
                    SessionToken sessionToken = new SessionToken(
                            new SessionTokenImplLegacy(c, d, e,
                                    b.getSessionInfo()));
                    c.setSession2Token(sessionToken);
                    a.a(c, sessionToken);

                    SessionToken.e(f);
                    break;
            }
        }
    }
}
