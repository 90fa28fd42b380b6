package com.garrobex.aolon.sdk;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010036;
        /** <p>May be a reference to another resource, in the form
         "<code>@[+][package:]type:name</code>" or to a theme attribute in the
         form "<code>?[package:][type:]name</code>".
         */
        public static final int adSizes = 0x7f010037;
        /** <p>May be a string value, using '\\;' to escape characters such as
         '\\n' or '\\uxxxx' for a unicode character;.

         <p>This may also be a reference to a resource (in the form
         "<code>@[package:]type:name</code>") or theme attribute (in the form
         "<code>?[package:][type:]name</code>") containing a value of this type.
         */
        public static final int adUnitId = 0x7f010038;
        /** <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int circleCrop = 0x7f0100f1;
        /** <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int imageAspectRatio = 0x7f0100f0;
        public static final int imageAspectRatioAdjust = 0x7f0100ef;
        /** <p>May be a boolean value, such as "<code>true</code>" or
         "<code>false</code>".

         <p>This may also be a reference to a resource (in the form
         "<code>@[package:]type:name</code>") or theme attribute (in the form
         "<code>?[package:][type:]name</code>") containing a value of this type.
         */
        public static final int retain_instance = 0x7f0100ff;
    }
    public static final class color {
        public static final int ad_count_down_background = 0x7f100006;
        public static final int ad_count_down_text_color = 0x7f100007;
        /** Colors used for common elements, such as dividers.
         *  This color is also used as the status bar color on pre-Lollipop
         *  devices.
         */
        public static final int common_action_bar_splitter = 0x7f100032;
        public static final int ripple_color = 0x7f10007c;
    }
    public static final class dimen {
        public static final int ad_count_down_text_margin = 0x7f0c006e;
    }
    public static final class drawable {
        public static final int back10s_button = 0x7f020054;
        public static final int back_10 = 0x7f020055;
        public static final int back_10_pressed = 0x7f020056;
        public static final int cc = 0x7f020068;
        public static final int cc_button = 0x7f020069;
        public static final int cc_on = 0x7f02006a;
        public static final int collapse = 0x7f020074;
        public static final int collapse_button = 0x7f020075;
        public static final int collapse_pressed = 0x7f020076;
        public static final int common_full_open_on_phone = 0x7f020089;
        public static final int common_ic_googleplayservices = 0x7f02009e;
        public static final int expand = 0x7f0200c2;
        public static final int expand_button = 0x7f0200c3;
        public static final int expand_pressed = 0x7f0200c4;
        public static final int forward10s_button = 0x7f0200c7;
        public static final int forward_10 = 0x7f0200c8;
        public static final int forward_10_pressed = 0x7f0200c9;
        public static final int next = 0x7f0201ca;
        public static final int next_button = 0x7f0201cb;
        public static final int next_pressed = 0x7f0201cc;
        public static final int pause = 0x7f0201cd;
        public static final int pause_button = 0x7f0201ce;
        public static final int pause_pressed = 0x7f0201cf;
        public static final int play = 0x7f0201d0;
        public static final int play_button = 0x7f0201d1;
        public static final int play_pressed = 0x7f0201d2;
        public static final int prev_button = 0x7f0201d6;
        public static final int previous = 0x7f0201d7;
        public static final int previous_pressed = 0x7f0201d8;
    }
    public static final class id {
        public static final int adjust_height = 0x7f110038;
        public static final int adjust_width = 0x7f110039;
        public static final int back_10_button = 0x7f1100e4;
        public static final int cc_button = 0x7f1100e3;
        public static final int customized_button = 0x7f1100e9;
        public static final int expand_button = 0x7f1100e8;
        public static final int forward_10_button = 0x7f1100e7;
        public static final int next_button = 0x7f1100e2;
        public static final int none = 0x7f110015;
        public static final int play_pause_button = 0x7f1100e1;
        public static final int prev_button = 0x7f1100e0;
        public static final int seekbar = 0x7f1100ad;
        public static final int shutter = 0x7f11011e;
        public static final int subtitle_text = 0x7f11011f;
        public static final int time = 0x7f1100e6;
        public static final int time_current = 0x7f1100e5;
        public static final int video_screen_shot = 0x7f11011c;
        public static final int video_surface_view_container = 0x7f11011b;
        public static final int video_texture_view = 0x7f11011d;
    }
    public static final class integer {
        public static final int freewheel_network_id = 0x7f0e0007;
        public static final int freewheel_site_section_network_id = 0x7f0e0008;
        public static final int freewheel_video_asset_network_id = 0x7f0e0009;
        public static final int google_play_services_version = 0x7f0e000a;
    }
    public static final class layout {
        public static final int default_media_controller = 0x7f04002d;
        public static final int fragment_video = 0x7f040044;
    }
    public static final class raw {
    }
    public static final class string {
        public static final int accept = 0x7f09008a;
        public static final int ad_count_down_prefix = 0x7f09008c;
        public static final int aolon_api_app_id = 0x7f090090;
        public static final int app_name = 0x7f090091;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f090093;
        public static final int auth_google_play_services_client_google_display_name = 0x7f090094;
        /** Text to display when Google Play services is not available do to unrevocered failure.
         */
        public static final int common_google_play_services_api_unavailable_text = 0x7f090023;
        /** Button to enable Google Play services when it is disabled on the device.
         */
        public static final int common_google_play_services_enable_button = 0x7f090024;
        /** Text to ask a user to enable Google Play services which is disabled on the device.
         */
        public static final int common_google_play_services_enable_text = 0x7f090025;
        /** Title of the notification when it is required to enable Google Play services which is disabled on the device.
         */
        public static final int common_google_play_services_enable_title = 0x7f090026;
        /** Button to install the missing Google Play services.
         */
        public static final int common_google_play_services_install_button = 0x7f090027;
        /** Text to ask a user to install the missing Google Play services.
         */
        public static final int common_google_play_services_install_text_phone = 0x7f090028;
        /** Text to ask a user to install the missing Google Play services.
         */
        public static final int common_google_play_services_install_text_tablet = 0x7f090029;
        /** Title of the notification when it is required to install Google Play services.
         */
        public static final int common_google_play_services_install_title = 0x7f09002a;
        /** Text to display when Google Play services requires an app with invalid account info on the device.
         */
        public static final int common_google_play_services_invalid_account_text = 0x7f09002b;
        /** Title of the notification when an app requires an invalid account.
         */
        public static final int common_google_play_services_invalid_account_title = 0x7f09002c;
        /** Text to display when Google Play services requires an app with network connection.
         */
        public static final int common_google_play_services_network_error_text = 0x7f09002d;
        /** Title of the notification when an app requires network connection.
         */
        public static final int common_google_play_services_network_error_title = 0x7f09002e;
        /** Title of the notification when it is required to enable/install/update Google Play services.
         */
        public static final int common_google_play_services_notification_ticker = 0x7f09002f;
        /** Text to display when Google Play services encounters a sign-in failure.
         */
        public static final int common_google_play_services_sign_in_failed_text = 0x7f090032;
        /** Title of the notification when Google Play services encounters a sign-in failure.
         */
        public static final int common_google_play_services_sign_in_failed_title = 0x7f090033;
        /** Text to display when Google Play services encounters issues on the device.
         */
        public static final int common_google_play_services_unknown_issue = 0x7f090034;
        /** Text to display when Google Play serices is not supported on the device.
         */
        public static final int common_google_play_services_unsupported_text = 0x7f090035;
        /** Title of the notification when Google Play services is not supported on the device.
         */
        public static final int common_google_play_services_unsupported_title = 0x7f090036;
        /** Button to update Google Play services to enable it on the device.
         */
        public static final int common_google_play_services_update_button = 0x7f090037;
        /** Text to ask a user to update Google Play services.
         *  The label "Google Play services" may be translated as a brand name.
         *  Do not translate it.
         */
        public static final int common_google_play_services_update_text = 0x7f090038;
        /** Title of the notification when it is required to update Google Play services to enable it on the device.
         */
        public static final int common_google_play_services_update_title = 0x7f090039;
        /** Text to display as progress while Google Play services is being updated.
         */
        public static final int common_google_play_services_updating_text = 0x7f09003a;
        /** Title of the notification as progress while Google Play services is being updated.
         */
        public static final int common_google_play_services_updating_title = 0x7f09003b;
        /** Button label that user clicks to open an app on the browser. The app has more advanced functions which are not available on the URL.
         */
        public static final int common_open_on_phone = 0x7f09003d;
        /** Sign in button text. Translations for this string exist in GMS core so it is recommended to reuse those translations for maximum consistency.
         */
        public static final int common_signin_button_text = 0x7f09003e;
        /** Signin button text. Translations for this string exist in GMS core so it is recommended to reuse those translations for maximum consistency.
         */
        public static final int common_signin_button_text_long = 0x7f09003f;
        public static final int create_calendar_message = 0x7f0900e9;
        public static final int create_calendar_title = 0x7f0900ea;
        public static final int decline = 0x7f0900eb;
        public static final int freewheel_ad_manager_url = 0x7f0900f0;
        public static final int freewheel_ad_server_url = 0x7f0900f1;
        public static final int freewheel_profile = 0x7f0900f2;
        public static final int freewheel_site_section_id = 0x7f0900f3;
        public static final int no_connection = 0x7f090100;
        public static final int store_picture_message = 0x7f090118;
        public static final int store_picture_title = 0x7f090119;
    }
    public static final class style {
        public static final int MediaControlButton = 0x7f0d00c1;
        public static final int Theme_IAPTheme = 0x7f0d0134;
    }

    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #AdsAttrs_adSize com.garrobex.aolon.sdk:adSize}</code></td><td></td></tr>
         <tr><td><code>{@link #AdsAttrs_adSizes com.garrobex.aolon.sdk:adSizes}</code></td><td></td></tr>
         <tr><td><code>{@link #AdsAttrs_adUnitId com.garrobex.aolon.sdk:adUnitId}</code></td><td></td></tr>
         </table>
         @see #AdsAttrs_adSize
         @see #AdsAttrs_adSizes
         @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
                0x7f010036, 0x7f010037, 0x7f010038
        };
        /**
         <p>This symbol is the offset where the {@link com.garrobex.aolon.sdk.R.attr#adSize}
         attribute's value can be found in the {@link #AdsAttrs} array.


         <p>Must be one of the following constant values.</p>

         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         <tr><td><code>{@link #AdsAttrs_adSize BANNER}</code></td><td>0</td><td></td></tr>
         <tr><td><code>{@link #AdsAttrs_adSize FULL_BANNER}</code></td><td>1</td><td></td></tr>
         <tr><td><code>{@link #AdsAttrs_adSize LARGE_BANNER}</code></td><td>2</td><td></td></tr>
         <tr><td><code>{@link #AdsAttrs_adSize LEADERBOARD}</code></td><td>3</td><td></td></tr>
         <tr><td><code>{@link #AdsAttrs_adSize MEDIUM_RECTANGLE}</code></td><td>4</td><td></td></tr>
         <tr><td><code>{@link #AdsAttrs_adSize SMART_BANNER}</code></td><td>5</td><td></td></tr>
         <tr><td><code>{@link #AdsAttrs_adSize WIDE_SKYSCRAPER}</code></td><td>6</td><td></td></tr>
         </table>

         @attr name com.garrobex.aolon.sdk:adSize
         */
        public static final int AdsAttrs_adSize = 0;
        /**
         <p>This symbol is the offset where the {@link com.garrobex.aolon.sdk.R.attr#adSizes}
         attribute's value can be found in the {@link #AdsAttrs} array.


         */
        public static final int AdsAttrs_adSizes = 1;
        /**
         <p>This symbol is the offset where the {@link com.garrobex.aolon.sdk.R.attr#adUnitId}
         attribute's value can be found in the {@link #AdsAttrs} array.


         @attr name com.garrobex.aolon.sdk:adUnitId
         */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a LoadingImageView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #LoadingImageView_circleCrop com.garrobex.aolon.sdk:circleCrop}</code></td><td>Whether to render the image in a circle where the image is inscribed into the circle.</td></tr>
         <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.garrobex.aolon.sdk:imageAspectRatio}</code></td><td>A floating point value that is used to calculate the rendered image's height given the total measured with of the view, i.e.</td></tr>
         <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.garrobex.aolon.sdk:imageAspectRatioAdjust}</code></td><td>The imageAspectRatio adjustment mode to use.</td></tr>
         </table>
         @see #LoadingImageView_circleCrop
         @see #LoadingImageView_imageAspectRatio
         @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
                0x7f0100ef, 0x7f0100f0, 0x7f0100f1
        };
        /**
         <p>This symbol is the offset where the {@link com.garrobex.aolon.sdk.R.attr#circleCrop}
         attribute's value can be found in the {@link #LoadingImageView} array.

         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         <p>This may also be a reference to a resource (in the form
         "<code>@[package:]type:name</code>") or theme attribute (in the form
         "<code>?[package:][type:]name</code>") containing a value of this type.

         @attr name com.garrobex.aolon.sdk:circleCrop
         */
        public static final int LoadingImageView_circleCrop = 2;
        /**
         <p>This symbol is the offset where the {@link com.garrobex.aolon.sdk.R.attr#imageAspectRatio}
         attribute's value can be found in the {@link #LoadingImageView} array.

         <p>Must be a floating point value, such as "<code>1.2</code>".
         <p>This may also be a reference to a resource (in the form
         "<code>@[package:]type:name</code>") or theme attribute (in the form
         "<code>?[package:][type:]name</code>") containing a value of this type.

         @attr name com.garrobex.aolon.sdk:imageAspectRatio
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
         <p>This symbol is the offset where the {@link com.garrobex.aolon.sdk.R.attr#imageAspectRatioAdjust}
         attribute's value can be found in the {@link #LoadingImageView} array.

         @attr name com.garrobex.aolon.sdk:imageAspectRatioAdjust
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /** Attributes that can be used with a PlayerFragment.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #PlayerFragment_retain_instance com.garrobex.aolon.sdk:retain_instance}</code></td><td>When set to true, this flag allows the fragment to be retained across player activity recreation (due to configuration changes for example).</td></tr>
         </table>
         @see #PlayerFragment_retain_instance
         */
        public static final int[] PlayerFragment = {
                0x7f0100ff
        };
        /**
         <p>This symbol is the offset where the {@link com.garrobex.aolon.sdk.R.attr#retain_instance}
         attribute's value can be found in the {@link #PlayerFragment} array.

         @attr name com.garrobex.aolon.sdk:retain_instance
         */
        public static final int PlayerFragment_retain_instance = 0;
    };
}
