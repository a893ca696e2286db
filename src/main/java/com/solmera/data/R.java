package com.solmera.data;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int staticSplashScreenBackgroundColor = 2130903068;

        private color() {
        }
    }

    public static final class id {
        public static final int unitySurfaceView = 2131099831;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131296289;
        public static final int game_view_content_description = 2131296309;

        private string() {
        }
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131361792;
        public static final int UnityThemeSelector = 2131361805;
        public static final int UnityThemeSelector_Translucent = 2131361806;

        private style() {
        }
    }
}
