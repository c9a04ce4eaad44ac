package com.torralio.androidapp.account;

public final class R {
	public static final class anim {
		public static final int weddingparty_floatlabel_slide_from_bottom = 0x7f040004;
		public static final int weddingparty_floatlabel_slide_to_bottom = 0x7f040005;
	}
	public static final class attr {
		public static final int fitScreenWidth = 0x7f010000;
		public static final int gravity = 0x7f010001;
		public static final int hint = 0x7f010002;
		public static final int inputType = 0x7f010003;
		public static final int text = 0x7f010004;
		public static final int textColorHintFocused = 0x7f010006;
		public static final int textColorHintUnFocused = 0x7f010007;
		public static final int textSize = 0x7f010005;
	}
	public static final class color {
		public static final int abo_yellow = 0x7f060000;
		public static final int abo_yellow_active = 0x7f060001;
		public static final int abo_yellow_text = 0x7f060002;
		public static final int alert = 0x7f060003;
		public static final int grey_1 = 0x7f06000d;
		public static final int grey_16 = 0x7f06000e;
		public static final int grey_8 = 0x7f06000f;
		public static final int font_yellow = 0x7f06001e;
	}
	public static final class dimen {
		public static final int btn_border_radius = 0x7f070002;
	}
	public static final class drawable {
		public static final int bg_login = 0x7f020004;
		public static final int btn_white = 0x7f020011;
		public static final int btn_yellow = 0x7f020012;
		public static final int edit_text = 0x7f02001f;
		public static final int ic_auth = 0x7f020025;
		public static final int lbl_auth_lemonde_abo = 0x7f020028;
		public static final int lbl_auth_valid = 0x7f020029;
		public static final int textfield_activated_holo_dark = 0x7f020035;
		public static final int textfield_focused_holo_dark = 0x7f020036;
	}
	public static final class id {
		public static final int buttons = 0x7f080018;
		public static final int center = 0x7f080004;
		public static final int full = 0x7f080002;
		public static final int half = 0x7f080003;
		public static final int left = 0x7f080005;
		public static final int msg_success = 0x7f08001d;
		public static final int normal = 0x7f080007;
		public static final int progressBar = 0x7f08001c;
		public static final int right = 0x7f080006;
		public static final int textPassword = 0x7f080008;
		public static final int textview_login_abo_only = 0x7f080017;

		public static final int button_login = 0x7f08001b;
		public static final int button_password_reset = 0x7f08001a;
		public static final int button_subscribe = 0x7f080019;
		public static final int float_label_text_login_email = 0x7f080015;
		public static final int float_label_text_login_password = 0x7f080016;
		public static final int msg_error = 0x7f080014;
		public static final int viewFlipper = 0x7f080013;
	}
	public static final class layout {
		public static final int weddingparty_floatlabel_edittext = 0x7f030016;

		public static final int activity_login = 0x7f030002;
	}
	public static final class string {
		public static final int app_name = 0x7f0a0006;
		public static final int title_activity_authentification = 0x7f0a003a;
		public static final int label_field_email = 0x7f0a0022;
		public static final int label_field_password = 0x7f0a0023;
		public static final int hint_field_email = 0x7f0a0020;
		public static final int hint_field_password = 0x7f0a0021;
		public static final int action_logoff = 0x7f0a0003;
		public static final int action_login = 0x7f0a0002;
		public static final int user_subscribe = 0x7f0a003f;
		public static final int only_premium = 0x7f0a002e;
		public static final int wait = 0x7f0a0042;
		public static final int accountmanager_name = 0x7f0a0001;
		public static final int authentication_provider = 0x7f0a000c;
		public static final int authentication_network_error = 0x7f0a000b;
		public static final int authentication_credentials_error = 0x7f0a0007;
		public static final int authentication_dialog_title = 0x7f0a0008;
		public static final int authentication_generic_error = 0x7f0a000a;
		public static final int authentication_success = 0x7f0a000d;
		public static final int reset_password = 0x7f0a0032;
		public static final int logoff_success = 0x7f0a0028;
		public static final int logoff_error = 0x7f0a0027;
		public static final int already_abo = 0x7f0a0004;
		public static final int error_opening_link = 0x7f0a001d;
		public static final int login_no_connection = 0x7f0a0026;
	}
	public static final class style {
		public static final int BaseLoginTheme = 0x7f0b0003;
		public static final int LoginActivityTheme = 0x7f0b0004;
	}
	public static final class styleable {
		public static final int[] FloatLabelEditText = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
				0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007 };
		public static final int FloatLabelEditText_fitScreenWidth = 0;
		public static final int FloatLabelEditText_gravity = 1;
		public static final int FloatLabelEditText_hint = 2;
		public static final int FloatLabelEditText_inputType = 3;
		public static final int FloatLabelEditText_text = 4;
		public static final int FloatLabelEditText_textColorHintFocused = 6;
		public static final int FloatLabelEditText_textColorHintUnFocused = 7;
		public static final int FloatLabelEditText_textSize = 5;
	}
	public static final class xml {
		public static final int authenticator = 0x7f050000;
		public static final int syncadapter = 0x7f050001;
	}
}
