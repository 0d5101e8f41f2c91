package com.melberio.estimationpro;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int listCountryArray = 2130903040;
        public static final int listDiscountTypeArray = 2130903041;
        public static final int listPaymentOptionsValues = 2130903042;
        public static final int listTaxOptionsArray = 2130903043;
        public static final int listTaxOptionsValues = 2130903044;

        private array() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131099693;
        public static final int colorPrimary = 2131099694;
        public static final int colorPrimaryDark = 2131099695;
        public static final int colorWhite = 2131099696;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165262;
        public static final int activity_vertical_margin = 2131165263;
        public static final int fab_margin = 2131165320;
        public static final int nav_header_height = 2131165382;
        public static final int nav_header_vertical_spacing = 2131165383;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int custom_border = 2131230822;
        public static final int ic_document2 = 2131230829;
        public static final int ic_menu_camera = 2131230830;
        public static final int ic_menu_gallery = 2131230831;
        public static final int ic_menu_manage = 2131230832;
        public static final int ic_menu_send = 2131230833;
        public static final int ic_menu_share = 2131230834;
        public static final int ic_menu_slideshow = 2131230835;
        public static final int list_selector = 2131230839;
        public static final int listview_border = 2131230840;
        public static final int saral_invoice_logo_background = 2131230856;
        public static final int side_nav_bar = 2131230857;
        public static final int single_line_border = 2131230858;
        public static final int textbox_border = 2131230859;
        public static final int wait = 2131230862;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_change_currency = 2131296308;
        public static final int action_delete = 2131296311;
        public static final int action_edit = 2131296313;
        public static final int action_email = 2131296314;
        public static final int action_make_invoice = 2131296316;
        public static final int action_preview_invoice = 2131296322;
        public static final int action_print = 2131296323;
        public static final int action_reminder = 2131296324;
        public static final int action_search = 2131296325;
        public static final int action_settings = 2131296326;
        public static final int action_share = 2131296327;
        public static final int action_skip = 2131296328;
        public static final int activity_customer_master = 2131296332;
        public static final int activity_product_master = 2131296333;
        public static final int add_customer_fab = 2131296335;
        public static final int add_estimation_fab = 2131296336;
        public static final int add_estimation_item_fab = 2131296337;
        public static final int add_payment_fab = 2131296338;
        public static final int add_product_fab = 2131296339;
        public static final int app_name_text = 2131296346;
        public static final int apply_promotion = 2131296347;
        public static final int balance_due = 2131296354;
        public static final int balance_due_link = 2131296355;
        public static final int balance_due_value = 2131296356;
        public static final int bank_detail = 2131296357;
        public static final int business_address_line1 = 2131296365;
        public static final int business_address_line2 = 2131296366;
        public static final int business_email = 2131296367;
        public static final int business_name = 2131296368;
        public static final int business_phone = 2131296369;
        public static final int business_registration_no = 2131296370;
        public static final int business_website = 2131296371;
        public static final int cancel_btn = 2131296375;
        public static final int cgst_container = 2131296379;
        public static final int cgst_link = 2131296380;
        public static final int cgst_value = 2131296381;
        public static final int cheque_payable_to = 2131296386;
        public static final int content_frame = 2131296394;
        public static final int creation_date = 2131296397;
        public static final int currency_code = 2131296398;
        public static final int currency_list_view = 2131296399;
        public static final int currency_search_view = 2131296400;
        public static final int currency_symbol = 2131296401;
        public static final int currency_value = 2131296402;
        public static final int customer_address = 2131296405;
        public static final int customer_address1 = 2131296406;
        public static final int customer_company = 2131296407;
        public static final int customer_company_label = 2131296408;
        public static final int customer_email = 2131296409;
        public static final int customer_email1 = 2131296410;
        public static final int customer_gst_no_label = 2131296411;
        public static final int customer_list = 2131296412;
        public static final int customer_mobile = 2131296413;
        public static final int customer_mobile1 = 2131296414;
        public static final int customer_name = 2131296415;
        public static final int customer_name1 = 2131296416;
        public static final int customer_tax_no = 2131296417;
        public static final int dialog_title = 2131296430;
        public static final int discount_link = 2131296436;
        public static final int discount_rate = 2131296437;
        public static final int discount_type = 2131296438;
        public static final int discount_value = 2131296439;
        public static final int discount_value_label = 2131296440;
        public static final int drawer_layout = 2131296447;
        public static final int estimationTitle = 2131296456;
        public static final int estimation_action = 2131296457;
        public static final int estimation_date = 2131296458;
        public static final int estimation_detail = 2131296459;
        public static final int estimation_final_total = 2131296460;
        public static final int estimation_item_name = 2131296461;
        public static final int estimation_list = 2131296462;
        public static final int estimation_price = 2131296463;
        public static final int estimation_report = 2131296464;
        public static final int estimation_total_qty_items = 2131296465;
        public static final int estimation_type = 2131296466;
        public static final int export_radio_group = 2131296470;
        public static final int export_via_email_radio = 2131296471;
        public static final int export_via_sdcard_radio = 2131296472;
        public static final int finish_btn = 2131296477;
        public static final int fob = 2131296480;
        public static final int from_date = 2131296482;
        public static final int general_container = 2131296483;
        public static final int get_promo_code = 2131296484;
        public static final int hsn_code_lable = 2131296495;
        public static final int igst_container = 2131296501;
        public static final int igst_link = 2131296502;
        public static final int igst_value = 2131296503;
        public static final int imageView = 2131296505;
        public static final int import_radio_group = 2131296506;
        public static final int import_via_sdcard_radio = 2131296507;
        public static final int invoice_detail = 2131296510;
        public static final int invoice_final_total = 2131296511;
        public static final int invoice_report = 2131296512;
        public static final int invoice_total = 2131296513;
        public static final int invoice_total_label = 2131296514;
        public static final int invoice_total_qty_items = 2131296515;
        public static final int item_brand = 2131296517;
        public static final int item_code = 2131296518;
        public static final int item_description = 2131296519;
        public static final int item_list = 2131296520;
        public static final int item_name = 2131296521;
        public static final int item_taxable = 2131296522;
        public static final int main_content = 2131296535;
        public static final int max_discount_allowed = 2131296537;
        public static final int monthly_sibscription_btn = 2131296542;
        public static final int more_invoice_field = 2131296543;
        public static final int nav_customers = 2131296548;
        public static final int nav_estimations = 2131296549;
        public static final int nav_export_report = 2131296550;
        public static final int nav_invoice = 2131296551;
        public static final int nav_products = 2131296552;
        public static final int nav_send = 2131296553;
        public static final int nav_settings = 2131296554;
        public static final int nav_share = 2131296555;
        public static final int nav_view = 2131296556;
        public static final int other_payment_notes = 2131296566;
        public static final int paid_link = 2131296569;
        public static final int paid_value = 2131296570;
        public static final int payment_amount = 2131296578;
        public static final int payment_balancedue_link = 2131296579;
        public static final int payment_balancedue_value = 2131296580;
        public static final int payment_date = 2131296581;
        public static final int payment_due_report = 2131296582;
        public static final int payment_list = 2131296583;
        public static final int payment_method_options = 2131296584;
        public static final int payment_mode = 2131296585;
        public static final int payment_note = 2131296586;
        public static final int payment_paid_link = 2131296587;
        public static final int payment_paid_value = 2131296588;
        public static final int paypal_email_address = 2131296589;
        public static final int price = 2131296594;
        public static final int prod_quantity_unit = 2131296595;
        public static final int product_brand = 2131296596;
        public static final int product_code = 2131296597;
        public static final int product_description = 2131296598;
        public static final int product_list = 2131296599;
        public static final int product_name = 2131296600;
        public static final int product_price = 2131296601;
        public static final int product_quantity = 2131296602;
        public static final int product_taxable = 2131296603;
        public static final int product_wise_tax_rate = 2131296604;
        public static final int promo_code = 2131296607;
        public static final int quantity = 2131296608;
        public static final int quantity_unit = 2131296609;
        public static final int save_item_in_products_chk = 2131296618;
        public static final int screen_main = 2131296623;
        public static final int screen_wait = 2131296624;
        public static final int sgst_container = 2131296642;
        public static final int sgst_link = 2131296643;
        public static final int sgst_value = 2131296644;
        public static final int ship_via = 2131296645;
        public static final int shipping_amount = 2131296646;
        public static final int shipping_date = 2131296647;
        public static final int shipping_link = 2131296648;
        public static final int shipping_value = 2131296649;
        public static final int show_less_btn = 2131296654;
        public static final int show_more_btn = 2131296655;
        public static final int sub_total_link = 2131296680;
        public static final int sub_total_value = 2131296681;
        public static final int tabs = 2131296685;
        public static final int tabs_view_pager = 2131296686;
        public static final int tax_label = 2131296695;
        public static final int tax_label_caption = 2131296696;
        public static final int tax_link = 2131296697;
        public static final int tax_rate = 2131296698;
        public static final int tax_rate_label = 2131296699;
        public static final int tax_type = 2131296700;
        public static final int tax_type_link = 2131296701;
        public static final int tax_type_value = 2131296702;
        public static final int tax_value = 2131296703;
        public static final int textView = 2131296709;
        public static final int textView10 = 2131296710;
        public static final int textView11 = 2131296711;
        public static final int textView12 = 2131296712;
        public static final int textView13 = 2131296713;
        public static final int textView14 = 2131296714;
        public static final int textView15 = 2131296715;
        public static final int textView16 = 2131296716;
        public static final int textView17 = 2131296717;
        public static final int textView18 = 2131296718;
        public static final int textView19 = 2131296719;
        public static final int textView2 = 2131296720;
        public static final int textView3 = 2131296721;
        public static final int textView4 = 2131296722;
        public static final int textView5 = 2131296723;
        public static final int textView6 = 2131296724;
        public static final int textView7 = 2131296725;
        public static final int textView8 = 2131296726;
        public static final int textView9 = 2131296727;
        public static final int textViewCurr = 2131296728;
        public static final int textView_date = 2131296729;
        public static final int textView_discount_allowed = 2131296730;
        public static final int textView_product_barnd = 2131296731;
        public static final int textView_product_description = 2131296732;
        public static final int text_taxable_label = 2131296734;
        public static final int to_date = 2131296742;
        public static final int toolbar = 2131296744;
        public static final int total_invoices = 2131296747;
        public static final int total_link = 2131296748;
        public static final int total_value = 2131296749;
        public static final int tracking_no = 2131296751;
        public static final int tutorial_webview = 2131296760;
        public static final int txt_add_customer_from_contacts = 2131296761;
        public static final int txt_create_new = 2131296762;
        public static final int txt_discount_rate = 2131296763;
        public static final int txt_payment_difficulty = 2131296764;
        public static final int txt_rate = 2131296765;
        public static final int txt_tax_rate = 2131296766;
        public static final int web_view = 2131296774;
        public static final int yearly_subscription_btn = 2131296778;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_customer_master = 2131492892;
        public static final int activity_export_report = 2131492893;
        public static final int activity_invoice = 2131492894;
        public static final int activity_invoice_items = 2131492895;
        public static final int activity_main = 2131492896;
        public static final int activity_payment = 2131492897;
        public static final int activity_product_master = 2131492898;
        public static final int activity_setup = 2131492899;
        public static final int activity_splash = 2131492900;
        public static final int activity_tutorial = 2131492901;
        public static final int add_customer_dialog = 2131492902;
        public static final int add_estimation_dialog = 2131492903;
        public static final int add_estimation_item_dialog = 2131492904;
        public static final int add_invoice_dialog = 2131492905;
        public static final int add_payment_dialog = 2131492906;
        public static final int add_product_dialog = 2131492907;
        public static final int all_invoice_tab = 2131492908;
        public static final int app_bar_main = 2131492909;
        public static final int change_currency_dialog = 2131492910;
        public static final int content_main = 2131492911;
        public static final int currency_list_item = 2131492912;
        public static final int customer_auto_complete = 2131492914;
        public static final int customer_master_list_item = 2131492915;
        public static final int discount_dialog = 2131492930;
        public static final int estimation_detail_listview_footer = 2131492931;
        public static final int estimation_item = 2131492932;
        public static final int estimation_items_activity = 2131492933;
        public static final int estimation_list_item = 2131492934;
        public static final int estimation_preview_dialog = 2131492935;
        public static final int export_database_options_dialog = 2131492936;
        public static final int fragment_business_detail_setup = 2131492937;
        public static final int fragment_contact_detail_setup = 2131492938;
        public static final int fragment_payment_detail_setup = 2131492939;
        public static final int import_database_options_dialog = 2131492940;
        public static final int invoice_detail_listview_footer = 2131492941;
        public static final int invoice_item = 2131492942;
        public static final int invoice_list_item = 2131492943;
        public static final int myestimation_activity = 2131492946;
        public static final int nav_header_main = 2131492947;
        public static final int payment_list_item = 2131492963;
        public static final int payment_listview_footer = 2131492964;
        public static final int product_auto_complete = 2131492965;
        public static final int product_master_list_item = 2131492966;
        public static final int shipping_dialog = 2131492970;
        public static final int subscription_dialog = 2131492971;
        public static final int tax_dialog = 2131492973;

        private layout() {
        }
    }

    public static final class menu {
        public static final int activity_main_drawer = 2131558400;
        public static final int activity_setup_menu = 2131558401;
        public static final int estimation_actionbar_menu = 2131558402;
        public static final int estimation_cab_menu = 2131558403;
        public static final int estimation_items_action_bar = 2131558404;
        public static final int estimation_list_popup_menu = 2131558405;
        public static final int invoice_items_action_bar = 2131558406;
        public static final int main = 2131558407;
        public static final int preview_dialog_menu = 2131558408;
        public static final int report_preview_menu = 2131558409;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int baseline_contact_mail_black = 2131623936;
        public static final int baseline_monetization_on_black = 2131623937;
        public static final int ic_action_discard = 2131623938;
        public static final int ic_action_new = 2131623939;
        public static final int ic_action_overflow = 2131623940;
        public static final int ic_action_save = 2131623941;
        public static final int ic_action_search = 2131623942;
        public static final int ic_action_share = 2131623943;
        public static final int ic_add_shopping_cart_black_24dp = 2131623944;
        public static final int ic_clear_white_24dp = 2131623945;
        public static final int ic_description_black_24dp = 2131623946;
        public static final int ic_launcher = 2131623947;
        public static final int ic_perm_identity_black_24dp = 2131623948;
        public static final int ic_print_white_24dp = 2131623949;
        public static final int ic_remove_red_eye_white_18dp = 2131623950;
        public static final int ic_remove_red_eye_white_24dp = 2131623951;
        public static final int ic_settings_black_24dp = 2131623952;
        public static final int saral_invoice_logo = 2131623953;
        public static final int saral_invoice_logo_foreground = 2131623954;
        public static final int saral_invoice_logo_round = 2131623955;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int Discount_rate = 2131689472;
        public static final int action_settings = 2131689500;
        public static final int add_estimation_item = 2131689501;
        public static final int add_invoice_item = 2131689502;
        public static final int add_new_customer = 2131689503;
        public static final int add_new_estimation = 2131689504;
        public static final int add_new_invoice = 2131689505;
        public static final int add_new_product = 2131689506;
        public static final int add_payment_item = 2131689507;
        public static final int amount = 2131689508;
        public static final int app_name = 2131689509;
        public static final int app_tagline = 2131689510;
        public static final int business_address = 2131689513;
        public static final int business_name = 2131689514;
        public static final int cance_subscription_at_any_time = 2131689515;
        public static final int cancel = 2131689516;
        public static final int close = 2131689519;
        public static final int continueaction = 2131689520;
        public static final int currency = 2131689521;
        public static final int customer_address = 2131689522;
        public static final int customer_email = 2131689523;
        public static final int customer_mobile = 2131689524;
        public static final int customer_name = 2131689525;
        public static final int delightful_message = 2131689526;
        public static final int description = 2131689527;
        public static final int discount = 2131689528;
        public static final int discount_amount = 2131689529;
        public static final int discount_percentage = 2131689530;
        public static final int dropbox = 2131689531;
        public static final int email = 2131689532;
        public static final int estimated_items = 2131689533;
        public static final int estimatee = 2131689534;
        public static final int estimation_date = 2131689535;
        public static final int estimation_name = 2131689536;
        public static final int estimation_no = 2131689537;
        public static final int google_drive = 2131689540;
        public static final int item_name = 2131689542;
        public static final int item_price = 2131689543;
        public static final int monthly_rs_50_00 = 2131689544;
        public static final int navigation_drawer_close = 2131689546;
        public static final int navigation_drawer_open = 2131689547;
        public static final int paid = 2131689548;
        public static final int product_name = 2131689554;
        public static final int product_price = 2131689555;
        public static final int product_taxable = 2131689556;
        public static final int quantity = 2131689557;
        public static final int quantity_unit = 2131689558;
        public static final int save = 2131689559;
        public static final int save_item_in_products = 2131689560;
        public static final int save_item_in_products_hint = 2131689561;
        public static final int sdcard = 2131689562;
        public static final int search_hint = 2131689563;
        public static final int secure_payment = 2131689565;
        public static final int shipping = 2131689566;
        public static final int skip = 2131689567;
        public static final int sub_total = 2131689569;
        public static final int subscription_period_prompt = 2131689570;
        public static final int subscription_required_message = 2131689571;
        public static final int subscription_resignup_prompt = 2131689572;
        public static final int subscription_update_prompt = 2131689573;
        public static final int tax = 2131689574;
        public static final int tax_rate = 2131689575;
        public static final int title_activity_estimation_settings = 2131689576;
        public static final int title_activity_settings = 2131689577;
        public static final int to_hurry_message = 2131689578;
        public static final int total = 2131689579;
        public static final int try_free_trial_first_for_7_days = 2131689580;
        public static final int txt_add_customer_from_contacts = 2131689581;
        public static final int update_customer = 2131689582;
        public static final int update_estimation = 2131689583;
        public static final int update_estimation_item = 2131689584;
        public static final int update_invoice = 2131689585;
        public static final int update_invoice_item = 2131689586;
        public static final int update_payment_item = 2131689587;
        public static final int update_product = 2131689588;
        public static final int welcome_message = 2131689589;
        public static final int yearly_rs_500_00 = 2131689590;
        public static final int yearly_subscription_offer = 2131689591;
        public static final int your_business_address = 2131689592;
        public static final int your_business_name = 2131689593;

        private string() {
        }
    }

    public static final class style {
        public static final int AppCompactTheme = 2131755014;
        public static final int AppTheme = 2131755015;
        public static final int AppTheme_AppBarOverlay = 2131755016;
        public static final int AppTheme_NoActionBar = 2131755017;
        public static final int AppTheme_PopupOverlay = 2131755018;
        public static final int FullScreenDialogStyle = 2131755211;

        private style() {
        }
    }

    public static final class xml {
        public static final int provider_paths = 2131886080;
        public static final int searchable = 2131886081;
        public static final int settings_activity_preferences = 2131886082;

        private xml() {
        }
    }
}
