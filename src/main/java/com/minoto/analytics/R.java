package com.minoto.analytics;

public final class R {
	public static final class string {
		public static final int address_filed_cert_id = 0x7f10003d;
		public static final int fail_to_modify_address = 0x7f10013a;
		public static final int message_password_empty = 0x7f1001c2;
		public static final int message_password_error = 0x7f1001c3;
		public static final int message_password_format_error = 0x7f1001c4;
		public static final int message_phone_empty = 0x7f1001c5;
		public static final int message_phone_format_error = 0x7f1001c6;
		public static final int message_phone_not_register = 0x7f1001c7;
		public static final int message_phone_registered = 0x7f1001c8;
		public static final int message_verification_code_empty = 0x7f1001c9;
		public static final int message_verification_code_error = 0x7f1001ca;
		public static final int message_verification_code_expiration = 0x7f1001cb;
		public static final int network_email = 0x7f100215;
		public static final int network_phone = 0x7f100218;
		public static final int offline_error_message = 0x7f10022f;

		private string() {}
	}
}
