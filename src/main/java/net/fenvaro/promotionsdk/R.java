package net.fenvaro.promotionsdk;

public final class R {
    public static final class anim {
        public static final int flashanimation = 2130968594 /*0x7f040012*/;
        public static final int load_animation = 2130968595 /*0x7f040013*/;
        public static final int loading = 2130968596 /*0x7f040014*/;
        public static final int newcount_in = 2130968599 /*0x7f040017*/;
    }

    public static final class color {
        public static final int exit_text_defaust = 2131492924 /*0x7f0c003c*/;
        public static final int exit_text_select = 2131492925 /*0x7f0c003d*/;
        public static final int loading_bg = 2131492933 /*0x7f0c0045*/;
        public static final int rate_bg = 2131492956 /*0x7f0c005c*/;
        public static final int rate_text_color = 2131492957 /*0x7f0c005d*/;
        public static final int yellow = 2131492971 /*0x7f0c006b*/;
    }

    public static final class drawable {
        public static final int ad_close = 2130837573 /*0x7f020045*/;
        public static final int ad_close_on = 2130837574 /*0x7f020046*/;
        public static final int back_button_selector = 2130837591 /*0x7f020057*/;
        public static final int button_check = 2130837617 /*0x7f020071*/;
        public static final int button_check_on = 2130837618 /*0x7f020072*/;
        public static final int button_close_ad = 2130837619 /*0x7f020073*/;
        public static final int button_close_intersitialad = 2130837620 /*0x7f020074*/;
        public static final int button_no = 2130837624 /*0x7f020078*/;
        public static final int button_no_on = 2130837625 /*0x7f020079*/;
        public static final int button_off = 2130837626 /*0x7f02007a*/;
        public static final int button_off_on = 2130837627 /*0x7f02007b*/;
        public static final int button_ok_intersitialad = 2130837628 /*0x7f02007c*/;
        public static final int button_return = 2130837629 /*0x7f02007d*/;
        public static final int button_return_on = 2130837630 /*0x7f02007e*/;
        public static final int button_yes = 2130837635 /*0x7f020083*/;
        public static final int button_yes_on = 2130837636 /*0x7f020084*/;
        public static final int download_button = 2130837642 /*0x7f02008a*/;
        public static final int exit_text_selecter = 2130837693 /*0x7f0200bd*/;
        public static final int exitdlg_button_close = 2130837694 /*0x7f0200be*/;
        public static final int exitdlg_button_no = 2130837695 /*0x7f0200bf*/;
        public static final int exitdlg_button_yes = 2130837696 /*0x7f0200c0*/;
        public static final int gift_default_icon = 2130837698 /*0x7f0200c2*/;
        public static final int go = 2130837700 /*0x7f0200c4*/;
        public static final int icon_gift = 2130837798 /*0x7f020126*/;
        public static final int icon_gift_1 = 2130837799 /*0x7f020127*/;
        public static final int icon_gift_2 = 2130837800 /*0x7f020128*/;
        public static final int icon_gift_3 = 2130837801 /*0x7f020129*/;
        public static final int icon_gift_4 = 2130837802 /*0x7f02012a*/;
        public static final int icon_gift_5 = 2130837803 /*0x7f02012b*/;
        public static final int icon_gift_6 = 2130837804 /*0x7f02012c*/;
        public static final int icon_gift_7 = 2130837805 /*0x7f02012d*/;
        public static final int icon_gift_8 = 2130837806 /*0x7f02012e*/;
        public static final int icon_gift_9 = 2130837807 /*0x7f02012f*/;
        public static final int icon_people = 2130837809 /*0x7f020131*/;
        public static final int icon_star03 = 2130837810 /*0x7f020132*/;
        public static final int list02_bg = 2130837814 /*0x7f020136*/;
        public static final int list03_bg = 2130837815 /*0x7f020137*/;
        public static final int listview_arrow = 2130837834 /*0x7f02014a*/;
        public static final int loading = 2130837835 /*0x7f02014b*/;
        public static final int loading_bg = 2130837836 /*0x7f02014c*/;
        public static final int new_icon = 2130837841 /*0x7f020151*/;
        public static final int newcount_bg = 2130837842 /*0x7f020152*/;
        public static final int pop_up_button01 = 2130837868 /*0x7f02016c*/;
        public static final int pop_up_button01_on = 2130837869 /*0x7f02016d*/;
        public static final int pop_up_button02 = 2130837870 /*0x7f02016e*/;
        public static final int pop_up_button02_on = 2130837871 /*0x7f02016f*/;
        public static final int press_bg = 2130837874 /*0x7f020172*/;
        public static final int promotion_button01 = 2130837875 /*0x7f020173*/;
        public static final int promotion_button01_bg = 2130837876 /*0x7f020174*/;
        public static final int promotion_button01_bg_on = 2130837877 /*0x7f020175*/;
        public static final int promotion_button01_on = 2130837878 /*0x7f020176*/;
        public static final int promotion_button02 = 2130837879 /*0x7f020177*/;
        public static final int promotion_button02_on = 2130837880 /*0x7f020178*/;
        public static final int promotion_slide_menu_ad_img = 2130837881 /*0x7f020179*/;
        public static final int rate_bg = 2130837882 /*0x7f02017a*/;
        public static final int recommend_ad_icon = 2130837883 /*0x7f02017b*/;
        public static final int score_button_radio = 2130837884 /*0x7f02017c*/;
        public static final int score_button_radio_on = 2130837885 /*0x7f02017d*/;
        public static final int score_button_star = 2130837886 /*0x7f02017e*/;
        public static final int score_button_star_on = 2130837887 /*0x7f02017f*/;
        public static final int text_selecter = 2130837958 /*0x7f0201c6*/;
        public static final int tips_bg = 2130837960 /*0x7f0201c8*/;
        public static final int top_recomand_bg = 2130837961 /*0x7f0201c9*/;
        public static final int update_background = 2130837962 /*0x7f0201ca*/;
        public static final int update_button01 = 2130837963 /*0x7f0201cb*/;
        public static final int update_button01_on = 2130837964 /*0x7f0201cc*/;
        public static final int update_button02 = 2130837965 /*0x7f0201cd*/;
        public static final int update_button02_on = 2130837966 /*0x7f0201ce*/;
        public static final int update_button_cacel = 2130837967 /*0x7f0201cf*/;
        public static final int update_button_ok = 2130837968 /*0x7f0201d0*/;
    }

    public static final class id {
        public static final int adview_img = 2131558597 /*0x7f0d00c5*/;
        public static final int app_info = 2131558611 /*0x7f0d00d3*/;
        public static final int app_name = 2131558610 /*0x7f0d00d2*/;
        public static final int back = 2131558516 /*0x7f0d0074*/;
        public static final int cancel = 2131558574 /*0x7f0d00ae*/;
        public static final int cancel_rate = 2131558596 /*0x7f0d00c4*/;
        public static final int close = 2131558609 /*0x7f0d00d1*/;
        public static final int dialog_view = 2131558623 /*0x7f0d00df*/;
        public static final int dialogmessage = 2131558713 /*0x7f0d0139*/;
        public static final int gift = 2131558705 /*0x7f0d0131*/;
        public static final int giftTitle = 2131558517 /*0x7f0d0075*/;
        public static final int go = 2131558612 /*0x7f0d00d4*/;
        public static final int icon = 2131558476 /*0x7f0d004c*/;
        public static final int img = 2131558624 /*0x7f0d00e0*/;
        public static final int iv_gift_icon = 2131558602 /*0x7f0d00ca*/;
        public static final int iv_gift_loading = 2131558520 /*0x7f0d0078*/;
        public static final int lvGift = 2131558519 /*0x7f0d0077*/;
        public static final int negativeButton = 2131558714 /*0x7f0d013a*/;
        public static final int new_icon = 2131558603 /*0x7f0d00cb*/;
        public static final int newcount_tv = 2131558706 /*0x7f0d0132*/;
        public static final int noshowagain = 2131558594 /*0x7f0d00c2*/;
        public static final int noshowagain_layout = 2131558593 /*0x7f0d00c1*/;
        public static final int noshowagain_tv = 2131558595 /*0x7f0d00c3*/;
        public static final int positiveButton = 2131558715 /*0x7f0d013b*/;
        public static final int promotion_icon = 2131558522 /*0x7f0d007a*/;
        public static final int promotion_play_icon_layout = 2131558563 /*0x7f0d00a3*/;
        public static final int promotion_play_icon_layout_app_info = 2131558565 /*0x7f0d00a5*/;
        public static final int promotion_play_icon_layout_icon = 2131558564 /*0x7f0d00a4*/;
        public static final int rate_star_img1 = 2131558588 /*0x7f0d00bc*/;
        public static final int rate_star_img2 = 2131558589 /*0x7f0d00bd*/;
        public static final int rate_star_img3 = 2131558590 /*0x7f0d00be*/;
        public static final int rate_star_img4 = 2131558591 /*0x7f0d00bf*/;
        public static final int rate_star_img5 = 2131558592 /*0x7f0d00c0*/;
        public static final int skip = 2131558598 /*0x7f0d00c6*/;
        public static final int tipTextView = 2131558625 /*0x7f0d00e1*/;
        public static final int tips = 2131558518 /*0x7f0d0076*/;
        public static final int title = 2131558477 /*0x7f0d004d*/;
        public static final int title_layout = 2131558515 /*0x7f0d0073*/;
        public static final int tv_gift_title = 2131558604 /*0x7f0d00cc*/;
    }

    public static final class layout {
        public static final int activity_gift = 2130903065 /*0x7f030019*/;
        public static final int custom_promotion_icon_layout = 2130903075 /*0x7f030023*/;
        public static final int exit_rate_layout = 2130903091 /*0x7f030033*/;
        public static final int flash_layout = 2130903092 /*0x7f030034*/;
        public static final int grid_view_gift_item = 2130903097 /*0x7f030039*/;
        public static final int interstitialad_layout = 2130903100 /*0x7f03003c*/;
        public static final int loading_dialog = 2130903108 /*0x7f030044*/;
        public static final int play_icon_layout = 2130903132 /*0x7f03005c*/;
        public static final int promotion_icon_layout = 2130903140 /*0x7f030064*/;
        public static final int rate_layout = 2130903141 /*0x7f030065*/;
        public static final int show_exit = 2130903152 /*0x7f030070*/;
    }

    public static final class string {
        public static final int appturbo_promotion = 2131165205 /*0x7f070015*/;
        public static final int cancel = 2131165206 /*0x7f070016*/;
        public static final int classics_theme = 2131165207 /*0x7f070017*/;
        public static final int content_tips = 2131165208 /*0x7f070018*/;
        public static final int dlg_cancel = 2131165209 /*0x7f070019*/;
        public static final int dlg_noshowagian = 2131165210 /*0x7f07001a*/;
        public static final int dlg_ok = 2131165211 /*0x7f07001b*/;
        public static final int gift_name = 2131165212 /*0x7f07001c*/;
        public static final int gift_title = 2131165213 /*0x7f07001d*/;
        public static final int maylike = 2131165214 /*0x7f07001e*/;
        public static final int quit = 2131165215 /*0x7f07001f*/;
        public static final int rate_for_us = 2131165218 /*0x7f070022*/;
        public static final int rate_tips = 2131165216 /*0x7f070020*/;
        public static final int view_detail = 2131165410 /*0x7f0700e2*/;
        public static final int yes = 2131165217 /*0x7f070021*/;
    }

    public static final class style {
        public static final int Gift_Theme = 2131296375 /*0x7f090077*/;
        public static final int loading_dialog = 2131296600 /*0x7f090158*/;
        public static final int sdw_79351b = 2131296606 /*0x7f09015e*/;
        public static final int sdw_white = 2131296607 /*0x7f09015f*/;
        public static final int system_dialog = 2131296609 /*0x7f090161*/;
        public static final int text_15_666666_sdw = 2131296610 /*0x7f090162*/;
        public static final int text_15_ffffff_sdw = 2131296611 /*0x7f090163*/;
        public static final int text_18_ffffff = 2131296612 /*0x7f090164*/;
    }
}
