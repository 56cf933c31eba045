package com.belrerio.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131099681;
        public static int ic_launcher_background = 2131099752;
        public static int purple_200 = 2131100415;
        public static int purple_500 = 2131100416;
        public static int purple_700 = 2131100417;
        public static int teal_200 = 2131100430;
        public static int teal_700 = 2131100431;
        public static int white = 2131100459;

        private color() {
        }
    }

    public static final class dimen {
        public static int grid_spacing = 2131165366;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131230943;

        private drawable() {
        }
    }

    public static final class id {
        public static int audioTitle = 2131361876;
        public static int cardView = 2131361897;
        public static int closeButton = 2131361915;
        public static int copyFileButton = 2131361929;
        public static int copyPathButton = 2131361930;
        public static int deleteButton = 2131361943;
        public static int fileName = 2131362035;
        public static int filePath = 2131362036;
        public static int fileSize = 2131362037;
        public static int fileType = 2131362038;
        public static int imageView = 2131362080;
        public static int menuButton = 2131362138;
        public static int openWithButton = 2131362197;
        public static int playPauseButton = 2131362227;
        public static int playerView = 2131362228;
        public static int plusIcon = 2131362229;
        public static int progressBar = 2131362234;
        public static int recyclerView = 2131362240;
        public static int tabCard = 2131362318;
        public static int tabContainer = 2131362319;
        public static int tabRecyclerView = 2131362321;
        public static int tabScrollView = 2131362322;
        public static int tabText = 2131362323;
        public static int titleText = 2131362360;
        public static int viewPager = 2131362386;
        public static int webView = 2131362396;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_audio_player = 2131558428;
        public static int activity_file_info = 2131558429;
        public static int activity_image_view = 2131558430;
        public static int activity_main = 2131558431;
        public static int activity_message = 2131558432;
        public static int activity_video_player = 2131558433;
        public static int fragment_page = 2131558460;
        public static int item_resource = 2131558463;
        public static int item_tab = 2131558464;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886108;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_MyResources = 2131952278;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int file_paths = 2132082690;

        private xml() {
        }
    }
}
