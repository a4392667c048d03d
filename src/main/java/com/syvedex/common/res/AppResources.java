/*
 * Declares integer string-resource ids as compile-time constants inside the nested StringIds
 * class, so code such as LunarCalendar can pass them to Resources.getString. Each value has to
 * match a string resource of the app's package, or that lookup throws Resources.NotFoundException.
 * Because the values are literal numbers, changing the resources means changing these numbers to
 * match.
 */
package com.syvedex.common.res;

public final class AppResources {
	/**
	 * Static final ints with literal values are inlined into the classes that read them, so a
	 * changed value takes effect there only after those classes are compiled again.
	 */
	public static final class StringIds {
		/**
		 * The abc_ ids from here through abc_toolbar_collapse_description have consecutive values,
		 * but the ids further down are not in numeric order. Code should look them up by name and
		 * not rely on ordering or ranges of values.
		 */
		public static final int abc_action_bar_home_description = 0x7f070000;
		public static final int abc_action_bar_home_description_format = 0x7f070001;
		public static final int abc_action_bar_home_subtitle_description_format = 0x7f070002;
		public static final int abc_action_bar_up_description = 0x7f070003;
		public static final int abc_action_menu_overflow_description = 0x7f070004;
		public static final int abc_action_mode_done = 0x7f070005;
		public static final int abc_activity_chooser_view_see_all = 0x7f070006;
		public static final int abc_activitychooserview_choose_application = 0x7f070007;
		public static final int abc_capital_off = 0x7f070008;
		public static final int abc_capital_on = 0x7f070009;
		public static final int abc_search_hint = 0x7f07000a;
		public static final int abc_searchview_description_clear = 0x7f07000b;
		public static final int abc_searchview_description_query = 0x7f07000c;
		public static final int abc_searchview_description_search = 0x7f07000d;
		public static final int abc_searchview_description_submit = 0x7f07000e;
		public static final int abc_searchview_description_voice = 0x7f07000f;
		public static final int abc_shareactionprovider_share_with = 0x7f070010;
		public static final int abc_shareactionprovider_share_with_application = 0x7f070011;
		public static final int abc_toolbar_collapse_description = 0x7f070012;
		public static final int msg_delete = 0x7f07013d;
		public static final int msg_network_needed = 0x7f07013e;
		public static final int search_menu_title = 0x7f07002c;
		public static final int status_bar_notification_info_overflow = 0x7f07002d;
		public static final int title_confirm = 0x7f07012b;
		public static final int warning = 0x7f07013f;
		public static final int abc_font_family_body_1_material = 0x7f070140;
		public static final int abc_font_family_body_2_material = 0x7f070141;
		public static final int abc_font_family_button_material = 0x7f070142;
		public static final int abc_font_family_caption_material = 0x7f070143;
		public static final int abc_font_family_display_1_material = 0x7f070144;
		public static final int abc_font_family_display_2_material = 0x7f070145;
		public static final int abc_font_family_display_3_material = 0x7f070146;
		public static final int abc_font_family_display_4_material = 0x7f070147;
		public static final int abc_font_family_headline_material = 0x7f070148;
		public static final int abc_font_family_menu_material = 0x7f070149;
		public static final int abc_font_family_subhead_material = 0x7f07014a;
		public static final int abc_font_family_title_material = 0x7f07014b;

		/**
		 * The twenty-four calendar_data_m24 ids are used by LunarCalendar.MONTH_NAME_RES_IDS,
		 * starting with suffixes 23 and 24 and then 1 to 22. Their numeric values do not follow
		 * the suffix, so each slot's resource is fixed only by the order of that array.
		 */
		public static final int calendar_data_m24_23 = 0x7f07009e;
		public static final int calendar_data_m24_24 = 0x7f07009f;
		public static final int calendar_data_m24_1 = 0x7f07008f;
		public static final int calendar_data_m24_2 = 0x7f07009a;
		public static final int calendar_data_m24_3 = 0x7f0700a0;
		public static final int calendar_data_m24_4 = 0x7f0700a1;
		public static final int calendar_data_m24_5 = 0x7f0700a2;
		public static final int calendar_data_m24_6 = 0x7f0700a3;
		public static final int calendar_data_m24_7 = 0x7f0700a4;
		public static final int calendar_data_m24_8 = 0x7f0700a5;
		public static final int calendar_data_m24_9 = 0x7f0700a6;
		public static final int calendar_data_m24_10 = 0x7f070090;
		public static final int calendar_data_m24_11 = 0x7f070091;
		public static final int calendar_data_m24_12 = 0x7f070092;
		public static final int calendar_data_m24_13 = 0x7f070093;
		public static final int calendar_data_m24_14 = 0x7f070094;
		public static final int calendar_data_m24_15 = 0x7f070095;
		public static final int calendar_data_m24_16 = 0x7f070096;
		public static final int calendar_data_m24_17 = 0x7f070097;
		public static final int calendar_data_m24_18 = 0x7f070098;
		public static final int calendar_data_m24_19 = 0x7f070099;
		public static final int calendar_data_m24_20 = 0x7f07009b;
		public static final int calendar_data_m24_21 = 0x7f07009c;
		public static final int calendar_data_m24_22 = 0x7f07009d;
		/**
		 * Six ids with consecutive values for suffixes 1 to 6.
		 */
		public static final int sixday_1 = 0x7f070123;
		public static final int sixday_2 = 0x7f070124;
		public static final int sixday_3 = 0x7f070125;
		public static final int sixday_4 = 0x7f070126;
		public static final int sixday_5 = 0x7f070127;
		public static final int sixday_6 = 0x7f070128;
		
	}

}
