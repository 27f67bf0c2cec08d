package com.cyvavo.vibia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int buttonBarButtonStyle=0x7f010001;
        public static final int buttonBarStyle=0x7f010000;
    }
    public static final class color {
        public static final int black_overlay=0x7f050000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_action_refresh=0x7f020000;
        public static final int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static final int action_settings=0x7f090004;
        public static final int ic_action_refresh=0x7f090002;
        public static final int othersContainer=0x7f090001;
        public static final int videoView1=0x7f090003;
        public static final int webViewCustom=0x7f090000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_open_frame=0x7f030001;
        public static final int menu=0x7f030002;
        public static final int open_video=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f080000;
        public static final int open_frame=0x7f080001;
    }
    public static final class string {
        public static final int action_settings=0x7f040002;
        public static final int app_name=0x7f040000;
        public static final int dialog_notifications_message=0x7f040009;
        public static final int dialog_notifications_title=0x7f040008;
        public static final int dummy_button=0x7f040005;
        public static final int dummy_content=0x7f040006;
        public static final int lbl_progress=0x7f040001;
        public static final int no=0x7f04000b;
        public static final int reload=0x7f040007;
        public static final int title_activity_open_frame=0x7f040003;
        public static final int title_activity_open_video=0x7f040004;
        public static final int yes=0x7f04000a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int ButtonBar=0x7f070003;
        public static final int ButtonBarButton=0x7f070004;
        public static final int FullscreenActionBarStyle=0x7f070005;
        public static final int FullscreenTheme=0x7f070002;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme={
            0x7f010000, 0x7f010001
        };
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle=1;
        public static final int ButtonBarContainerTheme_buttonBarStyle=0;
    }
}
