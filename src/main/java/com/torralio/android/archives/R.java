package com.torralio.android.archives;

/** Auto-generated resource identifiers. */
public final class R {


public static final class styleable {
    /** Attributes that can be used with a FloatLabelEditText.
       @see #FloatLabelEditText_fitScreenWidth
       @see #FloatLabelEditText_gravity
       @see #FloatLabelEditText_hint
       @see #FloatLabelEditText_inputType
       @see #FloatLabelEditText_text
       @see #FloatLabelEditText_textColorHintFocused
       @see #FloatLabelEditText_textColorHintUnFocused
       @see #FloatLabelEditText_textSize
     */
public static final int[] FloatLabelEditText= {
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
        0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        /**
          <p>This symbol is the offset where the {@link com.torralio.android.archives.R.attr#fitScreenWidth}
          attribute's value can be found in the {@link #FloatLabelEditText} array.
        */
        public static final int FloatLabelEditText_fitScreenWidth = 0;
        /**
          <p>This symbol is the offset where the {@link com.torralio.android.archives.R.attr#gravity}
          attribute's value can be found in the {@link #FloatLabelEditText} array.
        */
        public static final int FloatLabelEditText_gravity = 1;
        /**
          <p>This symbol is the offset where the {@link com.torralio.android.archives.R.attr#hint}
          attribute's value can be found in the {@link #FloatLabelEditText} array.
        */
        public static final int FloatLabelEditText_hint = 2;
        /**
          <p>This symbol is the offset where the {@link com.torralio.android.archives.R.attr#inputType}
          attribute's value can be found in the {@link #FloatLabelEditText} array.
        */
        public static final int FloatLabelEditText_inputType = 3;
        /**
          <p>This symbol is the offset where the {@link com.torralio.android.archives.R.attr#text}
          attribute's value can be found in the {@link #FloatLabelEditText} array.
        */
        public static final int FloatLabelEditText_text = 4;
        /**
          <p>This symbol is the offset where the {@link com.torralio.android.archives.R.attr#textSize}
          attribute's value can be found in the {@link #FloatLabelEditText} array.
        */
        public static final int FloatLabelEditText_textSize = 5;
        /**
          <p>This symbol is the offset where the {@link com.torralio.android.archives.R.attr#textColorHintFocused}
          attribute's value can be found in the {@link #FloatLabelEditText} array.
        */
        public static final int FloatLabelEditText_textColorHintFocused = 6;
        /**
          <p>This symbol is the offset where the {@link com.torralio.android.archives.R.attr#textColorHintUnFocused}
          attribute's value can be found in the {@link #FloatLabelEditText} array.
        */
        public static final int FloatLabelEditText_textColorHintUnFocused = 7;
        /** Attributes that can be used with a FragmentArguments.
       @see #FragmentArguments_scrollbarPosition
     */
public static final int[] FragmentArguments= {
        0x7f010008
        };
        /**
          <p>This symbol is the offset where the {@link com.torralio.android.archives.R.attr#scrollbarPosition}
          attribute's value can be found in the {@link #FragmentArguments} array.
        */
        public static final int FragmentArguments_scrollbarPosition = 0;
    };
    public static final class xml {

        public static final int authenticator=0x7f050000;

        public static final int syncadapter=0x7f050001;

    };
    public static final class style {

        public static final int ActionBarStyle=0x7f0b0001;

        public static final int ActionBar_TitleTextStyle=0x7f0b0000;

        public static final int AppTheme=0x7f0b0002;

        public static final int BaseLoginTheme=0x7f0b0003;

        public static final int LoginActivityTheme=0x7f0b0004;

    };
    public static final class string {

        public static final int access_to_archives_refused=0x7f0a0000;

        public static final int accountmanager_name=0x7f0a0001;

        public static final int action_login=0x7f0a0002;

        public static final int action_logoff=0x7f0a0003;

        public static final int already_abo=0x7f0a0004;

        public static final int and=0x7f0a0005;

        public static final int app_name=0x7f0a0006;

        public static final int authentication_credentials_error=0x7f0a0007;

        public static final int authentication_dialog_title=0x7f0a0008;

        public static final int authentication_error=0x7f0a0009;

        public static final int authentication_generic_error=0x7f0a000a;

        public static final int authentication_network_error=0x7f0a000b;

        public static final int authentication_provider=0x7f0a000c;

        public static final int authentication_success=0x7f0a000d;

        public static final int authentification_dialog_title=0x7f0a000e;

        public static final int by=0x7f0a000f;

        public static final int cancel=0x7f0a0010;

        public static final int cgu_link=0x7f0a0011;

        public static final int confirm_delete=0x7f0a0012;

        public static final int confirm_disconnect=0x7f0a0013;

        public static final int delete_external_storage=0x7f0a0014;

        public static final int delete_msg=0x7f0a0015;

        public static final int disconnection=0x7f0a0016;

        public static final int disconnection_error_msg=0x7f0a0017;

        public static final int disconnection_msg=0x7f0a0018;

        public static final int downloading=0x7f0a0019;

        public static final int downloads_stack_error_msg=0x7f0a001a;

        public static final int email_hint=0x7f0a001b;

        public static final int empty_string=0x7f0a001c;

        public static final int error_opening_link=0x7f0a001d;

        public static final int free_download=0x7f0a001e;

        public static final int highlight=0x7f0a001f;

        public static final int hint_field_email=0x7f0a0020;

        public static final int hint_field_password=0x7f0a0021;

        public static final int label_field_email=0x7f0a0022;

        public static final int label_field_password=0x7f0a0023;

        public static final int list_view=0x7f0a0024;

        public static final int login=0x7f0a0025;

        public static final int login_no_connection=0x7f0a0026;

        public static final int logoff_error=0x7f0a0027;

        public static final int logoff_success=0x7f0a0028;

        public static final int mail_address=0x7f0a0029;

        public static final int memory_used=0x7f0a002a;

        public static final int menu_about_us=0x7f0a002b;

        public static final int menu_settings=0x7f0a002c;

        public static final int new_content=0x7f0a002d;

        public static final int only_premium=0x7f0a002e;

        public static final int open=0x7f0a002f;

        public static final int password=0x7f0a0030;

        public static final int required=0x7f0a0031;

        public static final int reset_password=0x7f0a0032;

        public static final int resource_not_available=0x7f0a0033;

        public static final int share=0x7f0a0034;

        public static final int share_with=0x7f0a0035;

        public static final int source_prefix=0x7f0a0036;

        public static final int text_view_resources_content=0x7f0a0037;

        public static final int text_view_resources_title=0x7f0a0038;

        public static final int timeline_view=0x7f0a0039;

        public static final int title_activity_authentification=0x7f0a003a;

        public static final int to_nowadays=0x7f0a003b;

        public static final int topic=0x7f0a003c;

        public static final int update=0x7f0a003d;

        public static final int user_login=0x7f0a003e;

        public static final int user_subscribe=0x7f0a003f;

        public static final int video_legende_images=0x7f0a0040;

        public static final int video_legende_length=0x7f0a0041;

        public static final int wait=0x7f0a0042;

        public static final int default_scale_type=0x7f0a0043;

    };
    public static final class menu {

        public static final int activity_main=0x7f0c0000;

        public static final int activity_share=0x7f0c0001;

        public static final int fragment_list_decades=0x7f0c0002;

        public static final int fragment_timeline=0x7f0c0003;

    };
    public static final class layout {

        public static final int activity_highlight=0x7f030000;

        public static final int activity_image_fullscreen=0x7f030001;

        public static final int activity_login=0x7f030002;

        public static final int activity_portfolio_fullscreen=0x7f030003;

        public static final int activity_sample_spice=0x7f030004;

        public static final int activity_topic=0x7f030005;

        public static final int activity_webview_fullscreen=0x7f030006;

        public static final int fragment_article=0x7f030007;

        public static final int fragment_highlight=0x7f030008;

        public static final int fragment_infographic=0x7f030009;

        public static final int fragment_list_decades=0x7f03000a;

        public static final int fragment_login=0x7f03000b;

        public static final int fragment_portfolio=0x7f03000c;

        public static final int fragment_settings=0x7f03000d;

        public static final int fragment_timeline=0x7f03000e;

        public static final int fragment_topic_content=0x7f03000f;

        public static final int fragment_video=0x7f030010;

        public static final int header_decade=0x7f030011;

        public static final int splash=0x7f030012;

        public static final int title_in_linear_layout=0x7f030013;

        public static final int title_in_relative_layout=0x7f030014;

        public static final int topic=0x7f030015;

        public static final int weddingparty_floatlabel_edittext=0x7f030016;

    };
    public static final class integer {

        public static final int decades_bar_text_size_ratio=0x7f090000;

        public static final int list_decades_adapter_max_number_of_topics_by_line=0x7f090001;

        public static final int timeline_content_max_lines_number=0x7f090002;

    };
    public static final class id {

        public static final int action_about_us=0x7f080055;

        public static final int action_list_decades=0x7f080052;

        public static final int action_settings=0x7f080054;

        public static final int action_share=0x7f080056;

        public static final int action_timeline=0x7f080053;

        public static final int button=0x7f08001f;

        public static final int button_clear=0x7f080039;

        public static final int button_disconnect=0x7f080030;

        public static final int button_login=0x7f08001b;

        public static final int button_open=0x7f080043;

        public static final int button_password_reset=0x7f08001a;

        public static final int button_subscribe=0x7f080019;

        public static final int buttons=0x7f080018;

        public static final int center=0x7f080004;

        public static final int center_horizontal_anchor=0x7f080040;

        public static final int decades_bar=0x7f080028;

        public static final int edit_text_email=0x7f08002c;

        public static final int edit_text_password=0x7f08002e;

        public static final int float_label_text_login_email=0x7f080015;

        public static final int float_label_text_login_password=0x7f080016;

        public static final int full=0x7f080002;

        public static final int half=0x7f080003;

        public static final int horizontal_scroll_view=0x7f080046;

        public static final int image_view=0x7f08000b;

        public static final int image_view_bkg=0x7f08004d;

        public static final int image_view_content=0x7f08004e;

        public static final int image_view_highlight=0x7f08003f;

        public static final int image_view_topic=0x7f08003d;

        public static final int initial_x=0x7f080000;

        public static final int layout_caption=0x7f08000f;

        public static final int layout_container=0x7f080026;

        public static final int layout_content=0x7f080041;

        public static final int layout_fragment_hightlight_content=0x7f08000d;

        public static final int layout_login=0x7f08002f;

        public static final int layout_text=0x7f080051;

        public static final int layout_time_line=0x7f080049;

        public static final int layout_title=0x7f080029;

        public static final int left=0x7f080005;

        public static final int list_view=0x7f080027;

        public static final int middle=0x7f080023;

        public static final int msg_error=0x7f080014;

        public static final int msg_success=0x7f08001d;

        public static final int normal=0x7f080007;

        public static final int partener=0x7f08000c;

        public static final int progressBar=0x7f08001c;

        public static final int realtabcontent=0x7f080025;

        public static final int right=0x7f080006;

        public static final int root=0x7f080020;

        public static final int scroll_view=0x7f08004a;

        public static final int seek_bar=0x7f080035;

        public static final int sepline=0x7f080009;

        public static final int sepline_bottom=0x7f080048;

        public static final int sepline_cgu=0x7f08003a;

        public static final int sepline_seek_bar=0x7f080036;

        public static final int sepline_top=0x7f08003c;

        public static final int sepline_with_vertical_dashes=0x7f080047;

        public static final int textPassword=0x7f080008;

        public static final int text_view=0x7f08000a;

        public static final int text_view_alert=0x7f08002a;

        public static final int text_view_autors=0x7f08004c;

        public static final int text_view_caption=0x7f080012;

        public static final int text_view_cgu=0x7f08003b;

        public static final int text_view_content=0x7f080022;

        public static final int text_view_copyright=0x7f08004b;

        public static final int text_view_email=0x7f08002b;

        public static final int text_view_first_year=0x7f080044;

        public static final int text_view_is_free=0x7f080050;

        public static final int text_view_is_new=0x7f08004f;

        public static final int text_view_last_year=0x7f080045;

        public static final int text_view_max_resources=0x7f080034;

        public static final int text_view_memory_used_content=0x7f080038;

        public static final int text_view_memory_used_title=0x7f080037;

        public static final int text_view_min_resources=0x7f080033;

        public static final int text_view_page_number=0x7f080011;

        public static final int text_view_password=0x7f08002d;

        public static final int text_view_pitch=0x7f080024;

        public static final int text_view_resources_content=0x7f080032;

        public static final int text_view_resources_title=0x7f080031;

        public static final int text_view_source=0x7f080010;

        public static final int text_view_title=0x7f080021;

        public static final int text_view_type=0x7f080042;

        public static final int textview_login_abo_only=0x7f080017;

        public static final int time_line_event=0x7f080001;

        public static final int viewFlipper=0x7f080013;

        public static final int view_filter=0x7f08003e;

        public static final int view_pager=0x7f08001e;

        public static final int web_view=0x7f08000e;

    };
    public static final class drawable {

        public static final int ab_central_logo=0x7f020000;

        public static final int ab_left_logo=0x7f020001;

        public static final int arrow_download=0x7f020002;

        public static final int arrow_list=0x7f020003;

        public static final int bg_login=0x7f020004;

        public static final int bkg_timeline_event=0x7f020005;

        public static final int bkg_timeline_event_default=0x7f020006;

        public static final int bkg_timeline_event_free=0x7f020007;

        public static final int bkg_timeline_event_free_default=0x7f020008;

        public static final int bkg_timeline_event_free_pressed=0x7f020009;

        public static final int bkg_timeline_event_new=0x7f02000a;

        public static final int bkg_timeline_event_new_default=0x7f02000b;

        public static final int bkg_timeline_event_new_pressed=0x7f02000c;

        public static final int bkg_timeline_event_pressed=0x7f02000d;

        public static final int btn_login_bkg=0x7f02000e;

        public static final int btn_seekbar=0x7f02000f;

        public static final int btn_timeline_scroll=0x7f020010;

        public static final int btn_white=0x7f020011;

        public static final int btn_yellow=0x7f020012;

        public static final int cell_decades_title_bkg=0x7f020013;

        public static final int cell_topic_content=0x7f020014;

        public static final int cell_topic_content_default=0x7f020015;

        public static final int cell_topic_content_pressed=0x7f020016;

        public static final int decades_bar_bkg=0x7f020017;

        public static final int default_highlight=0x7f020018;

        public static final int default_home_topic=0x7f020019;

        public static final int default_list=0x7f02001a;

        public static final int dialog_bkg=0x7f02001b;

        public static final int dialog_dark_grey_rounded_bkg=0x7f02001c;

        public static final int dialog_light_grey_all_rounded_bkg=0x7f02001d;

        public static final int dialog_light_grey_top_rounded_bkg=0x7f02001e;

        public static final int edit_text=0x7f02001f;

        public static final int filter_gradient_topic=0x7f020020;

        public static final int ic_ab_home=0x7f020021;

        public static final int ic_ab_list=0x7f020022;

        public static final int ic_ab_share=0x7f020023;

        public static final int ic_ab_timeline=0x7f020024;

        public static final int ic_auth=0x7f020025;

        public static final int ic_launcher=0x7f020026;

        public static final int ic_portfolio=0x7f020027;

        public static final int lbl_auth_lemonde_abo=0x7f020028;

        public static final int lbl_auth_valid=0x7f020029;

        public static final int loading_bkg=0x7f02002a;

        public static final int partenariat_magnum=0x7f02002b;

        public static final int progress_white=0x7f02002c;

        public static final int progress_yellow=0x7f02002d;

        public static final int seekbar_settings=0x7f02002e;

        public static final int seekbar_timeline=0x7f02002f;

        public static final int splash_logo=0x7f020030;

        public static final int tab_focused=0x7f020031;

        public static final int tab_indicator=0x7f020032;

        public static final int tab_selected=0x7f020033;

        public static final int tab_unselected=0x7f020034;

        public static final int textfield_activated_holo_dark=0x7f020035;

        public static final int textfield_focused_holo_dark=0x7f020036;

        public static final int topic_item=0x7f020037;

        public static final int topic_item_selected=0x7f020038;

        public static final int topic_item_unselected=0x7f020039;

    };
    public static final class dimen {

        public static final int action_bar_text_size=0x7f070000;

        public static final int article_title_size=0x7f070001;

        public static final int btn_border_radius=0x7f070002;

        public static final int cell_decades_title_height=0x7f070003;

        public static final int cell_decades_undeline_height=0x7f070004;

        public static final int cell_topic_img_view_height=0x7f070005;

        public static final int cell_topic_layout_height=0x7f070006;

        public static final int cell_topic_layout_width=0x7f070007;

        public static final int cell_topic_text_view_band_height=0x7f070008;

        public static final int cell_topic_title_text_size=0x7f070009;

        public static final int corner_radius=0x7f07000a;

        public static final int decades_bar_text_width=0x7f07000b;

        public static final int default_btn_height=0x7f07000c;

        public static final int extra_large_padding=0x7f07000d;

        public static final int extra_large_text_size=0x7f07000e;

        public static final int highlight_activity_top_padding=0x7f07000f;

        public static final int highlight_cover_height=0x7f070010;

        public static final int highlight_cover_text_size=0x7f070011;

        public static final int highlight_fragment_side_padding=0x7f07004b;

        public static final int highlight_fragment_top_padding=0x7f070012;

        public static final int highlight_tab_edge=0x7f070013;

        public static final int highlight_tab_height=0x7f070014;

        public static final int highlight_tab_sepline_height=0x7f070015;

        public static final int highlight_tab_side_padding=0x7f070016;

        public static final int highlight_tab_text_size=0x7f070017;

        public static final int highlight_title_size=0x7f070018;

        public static final int large_padding=0x7f070019;

        public static final int large_text_size=0x7f07001a;

        public static final int layout_illustration_detail_height=0x7f07001b;

        public static final int login_button_heigth=0x7f07001c;

        public static final int login_button_margin_top=0x7f07001d;

        public static final int login_button_width=0x7f07001e;

        public static final int login_inner_layout_height=0x7f07001f;

        public static final int login_inner_layout_side_padding=0x7f070020;

        public static final int login_inner_layout_width=0x7f070021;

        public static final int login_padding=0x7f070022;

        public static final int login_title_margin_bottom=0x7f070023;

        public static final int login_title_margin_top=0x7f070024;

        public static final int login_title_text_size=0x7f070025;

        public static final int medium_text_size=0x7f070026;

        public static final int normal_padding=0x7f070027;

        public static final int normal_text_size=0x7f070028;

        public static final int number_text_size=0x7f070029;

        public static final int partner_padding=0x7f07002a;

        public static final int settings_cgu_text_view_padding_top=0x7f07002b;

        public static final int settings_memory_text_view_padding_bottom=0x7f07002c;

        public static final int settings_memory_text_view_padding_top=0x7f07002d;

        public static final int settings_resources_text_view_padding_top=0x7f07002e;

        public static final int small_padding=0x7f07002f;

        public static final int source_text_size=0x7f070030;

        public static final int timeline_btn_login_padding=0x7f070031;

        public static final int timeline_event_highlight_cover_width=0x7f07004c;

        public static final int timeline_event_highlight_margin_right=0x7f07004d;

        public static final int timeline_event_margin_top=0x7f070032;

        public static final int timeline_height=0x7f070033;

        public static final int timeline_max_width=0x7f070034;

        public static final int timeline_month_vertical_dash_width=0x7f070035;

        public static final int timeline_seekbar_height=0x7f070036;

        public static final int timeline_seekbar_text_size=0x7f070037;

        public static final int timeline_seekbar_years_side_padding=0x7f070038;

        public static final int timeline_sepline_height=0x7f070039;

        public static final int timeline_sepline_margin_bottom=0x7f07003a;

        public static final int timeline_text_view_year_margin_bottom=0x7f07003b;

        public static final int timeline_title_text_view_size=0x7f07003c;

        public static final int timeline_vertical_distance_between_timeline_event=0x7f07003d;

        public static final int timeline_vertical_long_dash_height=0x7f07003e;

        public static final int timeline_vertical_small_dash_height=0x7f07003f;

        public static final int timeline_year_vertical_dash_width=0x7f070040;

        public static final int topic_content_item_height=0x7f070041;

        public static final int topic_content_item_left_edge_width=0x7f070042;

        public static final int topic_content_item_sepline_height=0x7f070043;

        public static final int topic_content_item_side_margin=0x7f070044;

        public static final int topic_content_item_side_padding=0x7f070045;

        public static final int topic_content_item_text_size=0x7f070046;

        public static final int topic_content_section_height=0x7f070047;

        public static final int topic_content_section_side_padding=0x7f070048;

        public static final int topic_content_section_text_size=0x7f070049;

        public static final int topic_cover_height=0x7f07004a;

    };
    public static final class color {

        public static final int abo_yellow=0x7f060000;

        public static final int abo_yellow_active=0x7f060001;

        public static final int abo_yellow_text=0x7f060002;

        public static final int alert=0x7f060003;

        public static final int article_caption=0x7f060004;

        public static final int article_pitch=0x7f060005;

        public static final int cell_topic_bkg=0x7f060006;

        public static final int cell_topic_filter=0x7f060007;

        public static final int dark_blue=0x7f060008;

        public static final int dark_blue_alpha=0x7f060009;

        public static final int dark_grey=0x7f06000a;

        public static final int decades_bar_bkg=0x7f06000b;

        public static final int dialog_light_grey_bkg=0x7f06000c;

        public static final int font_yellow=0x7f06001e;

        public static final int grey_1=0x7f06000d;

        public static final int grey_16=0x7f06000e;

        public static final int grey_8=0x7f06000f;

        public static final int highlight_title_text=0x7f060010;

        public static final int light_blue=0x7f060011;

        public static final int light_grey=0x7f060012;

        public static final int list_decades_yellow=0x7f060013;

        public static final int source=0x7f060014;

        public static final int tab_grey=0x7f060015;

        public static final int tab_light_grey=0x7f060016;

        public static final int text_dark_grey=0x7f060017;

        public static final int text_light_grey=0x7f060018;

        public static final int time_line_bkg=0x7f060019;

        public static final int time_line_month_vertical_dash=0x7f06001a;

        public static final int time_line_sepline=0x7f06001b;

        public static final int time_line_text=0x7f06001c;

        public static final int yellow=0x7f06001d;

    };
    public static final class attr {
        /**  FloatLabelEditText
      */
        public static final int fitScreenWidth=0x7f010000;

        public static final int gravity=0x7f010001;

        public static final int hint=0x7f010002;

        public static final int inputType=0x7f010003;

        public static final int text=0x7f010004;

        public static final int textSize=0x7f010005;

        public static final int textColorHintFocused=0x7f010006;

        public static final int textColorHintUnFocused=0x7f010007;

        /**  FragmentArguments
      */
        public static final int scrollbarPosition=0x7f010008;

    };
    public static final class anim {

        public static final int bottom_to_up_enter=0x7f040000;

        public static final int bottom_to_up_exit=0x7f040001;

        public static final int up_to_bottom_enter=0x7f040002;

        public static final int up_to_bottom_exit=0x7f040003;

        public static final int weddingparty_floatlabel_slide_from_bottom=0x7f040004;

        public static final int weddingparty_floatlabel_slide_to_bottom=0x7f040005;

    };
}
