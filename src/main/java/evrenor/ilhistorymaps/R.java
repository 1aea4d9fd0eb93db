package evrenor.ilhistorymaps;

public final class R {
    public static final class attr {
    }

    public static final class color {
        public static final int black=0x7f050001;
        public static final int white=0x7f050000;
    }

    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int icon_rounded=0x7f020001;
        public static final int shadow=0x7f020002;
        public static final int shadow_background=0x7f020003;
        public static final int splash=0x7f020004;
        public static final int timeline150_cropped=0x7f020005;
    }

    public static final class id {
        public static final int MainLayout=0x7f060000;
        public static final int smallTimeLineView=0x7f060002;
        public static final int splashView=0x7f060004;
        public static final int timeline_view=0x7f060003;
        public static final int zoomView1=0x7f060001;
    }

    public static final class layout {
        public static final int main=0x7f030000;
    }

    public static final class string {
        public static final int aboutText=0x7f040001;
        public static final int app_name=0x7f040000;
    }
}
