package androidx.coordinatorlayout;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {}

        public static final int a = 2130968848;
    }

    public static final class color {
        private color() {}
    }

    public static final class dimen {
        private dimen() {}
    }

    public static final class drawable {
        private drawable() {}
    }

    public static final class id {
        private id() {}
    }

    public static final class integer {
        private integer() {}
    }

    public static final class layout {
        private layout() {}
    }

    public static final class string {
        private string() {}
    }

    public static final class style {
        private style() {}

        public static final int a = 2131952451;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] a = {2130969132, 2130969482};
        public static final int b = 0;
        public static final int c = 1;
        public static final int[] d = {16842931, 2130969141, 2130969142, 2130969143, 2130969188, 2130969197, 2130969198};
        public static final int e = 0;
        public static final int f = 1;
        public static final int g = 2;
        public static final int h = 3;
        public static final int i = 4;
        public static final int j = 5;
        public static final int k = 6;
    }
}
