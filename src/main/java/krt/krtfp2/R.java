package krt.krtfp2;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int background_gray=0x7f04001d;
        public static final int black=0x7f04001c;
        public static final int black_overlay=0x7f040000;
        public static final int bule_overlay=0x7f040002;
        public static final int contents_text=0x7f040003;
        public static final int encode_view=0x7f040004;
        public static final int help_button_view=0x7f040005;
        public static final int help_view=0x7f040006;
        public static final int none_color=0x7f040001;
        public static final int possible_result_points=0x7f040007;
        public static final int result_image_border=0x7f040008;
        public static final int result_minor_text=0x7f040009;
        public static final int result_points=0x7f04000a;
        public static final int result_text=0x7f04000b;
        public static final int result_view=0x7f04000c;
        public static final int sbc_header_text=0x7f04000d;
        public static final int sbc_header_view=0x7f04000e;
        public static final int sbc_list_item=0x7f04000f;
        public static final int sbc_layout_view=0x7f040010;
        public static final int sbc_page_number_text=0x7f040011;
        public static final int sbc_snippet_text=0x7f040012;
        public static final int share_text=0x7f040013;
        public static final int share_view=0x7f040014;
        public static final int status_view=0x7f040015;
        public static final int status_text=0x7f040016;
        public static final int transparent=0x7f040017;
        public static final int viewfinder_frame=0x7f040018;
        public static final int viewfinder_laser=0x7f040019;
        public static final int viewfinder_laser_trs=0x7f04001a;
        public static final int viewfinder_mask=0x7f04001b;
        public static final int white=0x7f04001e;
        public static final int voice_hint_bk=0x7f04001f;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int camera_default=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int pic_choose_selector=0x7f020002;
        public static final int startpage1=0x7f020003;
    }
    public static final class id {
        public static final int FrameLayout1=0x7f090006;
        public static final int action_settings=0x7f09001e;
        public static final int back_bt=0x7f090009;
        public static final int pic_ll=0x7f09000a;
        public static final int pic_ima=0x7f09000b;
        public static final int takepic_bt=0x7f090008;
        public static final int cannel_bt=0x7f09000e;
        public static final int ok_bt=0x7f09000f;
        public static final int left_bt=0x7f09000c;
        public static final int right_bt=0x7f09000d;
        public static final int button1=0x7f090011;
        public static final int LinearLayout1=0x7f090012;
        public static final int myWeb1=0x7f090010;
        public static final int ok_button=0x7f090001;
        public static final int update_button=0x7f090013;
        public static final int scrollview=0x7f090002;
        public static final int mback_bt=0x7f090014;
        public static final int selected_image_layout=0x7f090003;
        public static final int imageView1=0x7f090016;
        public static final int myGrid=0x7f090004;
        public static final int textView1=0x7f090017;
        public static final int textView2=0x7f090018;
        public static final int progressbar=0x7f090005;
        public static final int img_item_piclist=0x7f090019;
        public static final int surfaceView1=0x7f090007;
        public static final int piccounts_item_piclist=0x7f09001a;
        public static final int foldername_item_piclist=0x7f09001b;
        public static final int image_view=0x7f09001c;
        public static final int toggle_button=0x7f09001d;
        public static final int bottom_layout=0x7f090000;
        public static final int gridView_piclist=0x7f090015;
    }
    public static final class layout {
        public static final int activity_album=0x7f030000;
        public static final int activity_camera=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_pic=0x7f030003;
        public static final int activity_piclist=0x7f030004;
        public static final int activity_start=0x7f030005;
        public static final int choose_imageview=0x7f030006;
        public static final int item_piclist=0x7f030007;
        public static final int select_imageview=0x7f030008;
    }
    public static final class menu {
        public static final int main=0x7f080000;
        public static final int start=0x7f080001;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
        public static final int title_activity_start=0x7f060003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
