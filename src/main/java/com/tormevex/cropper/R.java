package com.tormevex.cropper;

public final class R {
    public static final class color {
        public static final int bg_banner=0x7f090034;
        public static final int bg_image=0x7f090035;
        public static final int black_translucent=0x7f090033;
        public static final int footer_text=0x7f090037;
        public static final int footer_text_disable=0x7f090038;
        public static final int title_text=0x7f090036;
    }
    public static final class drawable {
        public static final int ic_cropper_autocrop=0x7f020131;
        public static final int ic_cropper_back=0x7f020132;
        public static final int ic_cropper_crop_bottom=0x7f020133;
        public static final int ic_cropper_crop_left=0x7f020134;
        public static final int ic_cropper_crop_right=0x7f020135;
        public static final int ic_cropper_crop_top=0x7f020136;
        public static final int ic_cropper_rotate_right=0x7f020137;
    }
    public static final class id {
        public static final int back=0x7f0c014a;
        public static final int crop_confirm=0x7f0c0149;
        public static final int crop_image_view=0x7f0c0079;
        public static final int crop_revise=0x7f0c0148;
        public static final int footer=0x7f0c0078;
        public static final int header=0x7f0c0077;
        public static final int image=0x7f0c0048;
        public static final int rotate_right=0x7f0c014b;
    }
    public static final class layout {
        public static final int activity_crop_image=0x7f03001a;
        public static final int crop_image_footer=0x7f03005c;
        public static final int crop_image_header=0x7f03005d;
        public static final int crop_result_view=0x7f03005e;
    }
    public static final class string {
        public static final int cancel=0x7f060021;
        public static final int choice=0x7f06001d;
        public static final int confirm=0x7f060020;
        public static final int crop_confirm=0x7f06001a;
        public static final int crop_confirm_title=0x7f06001b;
        public static final int cropper_activity_title=0x7f060019;
        public static final int loading=0x7f06001e;
        public static final int no_storage_card=0x7f060017;
        public static final int not_enough_space=0x7f060018;
        public static final int preparing_card=0x7f060016;
        public static final int rechoice=0x7f06001c;
        public static final int save_err=0x7f06001f;
        public static final int saving_image=0x7f060015;
    }
}
