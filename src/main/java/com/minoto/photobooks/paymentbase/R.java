package com.minoto.photobooks.paymentbase;

public final class R {
    public static final class string {
        public static final int address_filed_cert_id = 2131755069;
        public static final int fail_to_modify_address = 2131755322;
        public static final int message_password_empty = 2131755458;
        public static final int message_password_error = 2131755459;
        public static final int message_password_format_error = 2131755460;
        public static final int message_phone_empty = 2131755461;
        public static final int message_phone_format_error = 2131755462;
        public static final int message_phone_not_register = 2131755463;
        public static final int message_phone_registered = 2131755464;
        public static final int message_verification_code_empty = 2131755465;
        public static final int message_verification_code_error = 2131755466;
        public static final int message_verification_code_expiration = 2131755467;
        public static final int network_email = 2131755541;
        public static final int network_phone = 2131755544;
        public static final int offline_error_message = 2131755567;

        private string() {
        }
    }
}
