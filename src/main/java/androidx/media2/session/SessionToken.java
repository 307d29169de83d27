package androidx.media2.session;

import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.versionedparcelable.VersionedParcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class SessionToken implements VersionedParcelable {
    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public @interface TokenType {}

    SessionTokenImpl a;

    SessionToken() {
    }

    SessionToken(SessionTokenImpl a) {
        this.a = a;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public ComponentName c() {
        return a.c();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SessionToken)) {
            return false;
        }

        SessionToken token = (SessionToken) obj;
        return a.equals(token.a);
    }

    /**
     * Returns a copy of the extras of this token, or an empty bundle if there are none.
     */
    @NonNull
    public Bundle getExtras() {
        Bundle extras = a.getExtras();
        if (extras == null || MediaUtils.x(extras)) {
            return Bundle.EMPTY;
        }
        return new Bundle(extras);
    }

    @NonNull
    public String getPackageName() {
        return a.getPackageName();
    }

    public int getUid() {
        return a.getUid();
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }

    @Override
    public String toString() {
        return a.toString();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public interface OnSessionTokenCreatedListener {
        void a(MediaSessionCompat.Token compatToken, SessionToken sessionToken);
    }

    interface SessionTokenImpl extends VersionedParcelable {
        int getUid();
        @NonNull
        String getPackageName();
        @Nullable
        ComponentName c();
        @Nullable
        Bundle getExtras();
    }

    // Stops the given thread, letting pending messages finish where the platform allows it.
    static void e(HandlerThread thread) {
        if (Build.VERSION.SDK_INT >= 18) {
            thread.quitSafely();
        } else {
            thread.quit();
        }
    }
}
