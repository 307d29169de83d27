package androidx.lifecycle.runtime;

public final class R {

    private R() {}

    public static final class id {
        private id() {}

        public static final int a = 2131362877;
    }
}
