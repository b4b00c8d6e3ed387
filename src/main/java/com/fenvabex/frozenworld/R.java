package com.fenvabex.frozenworld;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int app_icon = 2131492864;
        public static int app_icon_round = 2131492865;
        public static int ic_launcher_background = 2131492866;
        public static int ic_launcher_foreground = 2131492867;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131623985;
        public static int game_view_content_description = 2131624073;

        private string() {
        }
    }

    public static final class style {
        public static int BaseUnityTheme = 2131689634;

        private style() {
        }
    }
}
