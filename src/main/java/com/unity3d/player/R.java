package com.unity3d.player;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int CRC_key = 2131951616;
        public static final int admob_app_id = 2131951650;
        public static final int advertisementType = 2131951651;
        public static final int aihelp_app_domain = 2131951655;
        public static final int aihelp_app_id = 2131951656;
        public static final int aihelp_app_key = 2131951657;
        public static final int app_name = 2131951774;
        public static final int applovin_sdk_key = 2131951785;
        public static final int appsflyerDevKey = 2131951788;
        public static final int appsflyerSDK_adRevenue_Trigger = 2131951789;
        public static final int appsflyerTrigger = 2131951790;
        public static final int billingIsUseProductDetail = 2131951791;
        public static final int customerServiceEngine = 2131951860;
        public static final int deeplinkHost = 2131951861;
        public static final int deeplinkHost2 = 2131951862;
        public static final int deeplinkPathpre = 2131951863;
        public static final int deeplinkPathpre2 = 2131951864;
        public static final int facebookContentProvider = 2131951946;
        public static final int facebook_app_id = 2131951947;
        public static final int facebook_client_token = 2131951948;
        public static final int fb_login_protocol_scheme = 2131951952;
        public static final int firebaseTrigger = 2131951961;
        public static final int interstitalAdID = 2131951976;
        public static final int noPrivacyTest = 2131952134;
        public static final int projectSafeCode = 2131952154;
        public static final int remote_notification_channel_id = 2131952156;
        public static final int remote_notification_channel_name = 2131952157;
        public static final int rewardedAdID = 2131952160;
        public static final int server_client_id = 2131952175;
        public static final int server_client_id_Credential = 2131952176;
        public static final int slotRateTrigger = 2131952180;

        private string() {
        }
    }
}
