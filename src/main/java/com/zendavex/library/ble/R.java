package com.zendavex.library.ble;

public final class R {
    public static final class layout {
        public static final int crash = 2130903048;
    }

    public static final class string {

        public static final int libble_popup_title = 2131361956;
        public static final int libble_popup_know = 2131361954;
        public static final int exit_app = 2131361894;
        public static final int no_need = 2131362003;
        public static final int others_permission_rationale = 2131362015;
        public static final int scanner_permission_rationale = 2131362073;
        public static final int libble_bluetooth4_need = 2131361950;
        public static final int libble_bt_not_available = 2131361951;
        public static final int libble_not_support = 2131361952;
        public static final int libble_popup_connect_unstable = 2131361953;
        public static final int libble_popup_ok = 2131361955;
        public static final int libutils_email_chooser = 2131361963;
        public static final int libutils_email_title = 2131361964;
        public static final int libutils_message_crash = 2131361965;
        public static final int libutils_no = 2131361966;
        public static final int libutils_title_crash = 2131361967;
        public static final int libutils_yes = 2131361968;
    }
}
