package ru.noties.markwon.il;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int[] GifTextureView = new int[]{R.attr.gifSource, R.attr.isOpaque};

        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_loopCount = 1;
        public static final int[] GifView = new int[]{R.attr.freezesAnimation, R.attr.loopCount};

        private styleable() {
        }
    }

    public static final class id {
        public static final int markwon_drawables_scheduler = 2131362105;
        public static final int markwon_tables_scheduler = 2131362106;

        private id() {
        }
    }

    public static final class attr {
        public static final int freezesAnimation = 2130968822;
        public static final int gifSource = 2130968824;
        public static final int isOpaque = 2130968856;
        public static final int loopCount = 2130968955;

        private attr() {
        }
    }
}
