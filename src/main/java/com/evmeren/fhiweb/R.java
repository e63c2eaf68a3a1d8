package com.evmeren.fhiweb;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int info=0x7f020002;
        public static final int keyboard_icon_disabled=0x7f020003;
        public static final int keyboard_icon_enabled=0x7f020004;
        public static final int landscape=0x7f020005;
        public static final int portrait=0x7f020006;
        public static final int push_pin_icon_disabled=0x7f020007;
        public static final int push_pin_icon_enabled=0x7f020008;
        public static final int refresh=0x7f020009;
        public static final int v=0x7f02000a;
        public static final int watermark=0x7f02000b;
        public static final int x=0x7f02000c;
        public static final int zoom=0x7f02000d;
    }
    public static final class layout {
        public static final int ggcheckbox=0x7f030000;
        public static final int ggedittext=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class raw {
        public static final int android_client_user_guide=0x7f040000;
        public static final int initial_hosts=0x7f040001;
    }
    public static final class string {
		public static final int company_name=0x7f050000;
        public static final int app_name=0x7f050001;
        public static final int app_version=0x7f050002;
		public static final int ec_session_shadow_version_not_compatible=0x7f050003;
		public static final int ec_session_shadow_rqst_rsp_no_tmout=0x7f050004;
		public static final int ec_session_shadow_rqst_rsp_no_sdown_soon=0x7f050005;
		public static final int ec_session_shadow_rqst_rps_no_sdown_now=0x7f050006;
		public static final int ec_session_shadow_rqst_rsp_no_pgm=0x7f050007;
		public static final int ec_session_shadow_rqst_rsp_no_dcon = 0x7f050008;
		public static final int ec_session_shadow_rqst_rsp_no=0x7f050009;
		public static final int ec_session_owner_disconnect_terminate=0x7f05000a;
		public static final int ec_session_owner_disconnect_suspend=0x7f05000b;
		public static final int ec_pta_failed=0x7f05000c;
		public static final int ec_local_pta_not_supported=0x7f05000d;
		public static final int ec_no_dependent_servers=0x7f05000e;
		public static final int ec_pta_not_supported=0x7f05000f;
		public static final int ec_connection_not_allowed=0x7f050010;
		public static final int ec_disconnected=0x7f050011;
		public static final int ec_authentication_failed=0x7f050012;
		public static final int ec_session_creation_failure=0x7f050013;
		public static final int ec_admin_shutdown=0x7f050014;
		public static final int ec_max_users_exceeded=0x7f050015;
    }
    public static final class style {
        public static final int GG_Light = 0x7f060000;
        public static final int GG_Dark = 0x7f060001;
    }
}
