package com.kb;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0019;
        public static final int activity_vertical_margin = 0x7f0a004c;
    }

    public static final class menu {
        public static final int main = 0x7f0f0000;
    }

    public static final class string {
        public static final int action_settings = 0x7f0800bd;
        public static final int app_name = 0x7f080031;
        public static final int hello_world = 0x7f0800c1;
    }
}
