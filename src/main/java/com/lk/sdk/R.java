package com.lk.sdk;

/**
 * Helper class used to fetch the Android SDK resource IDs.
 */
public final class R {
	public static final class string {
		public static final int app_name = 0x7f050000;
		public static final int ok_game_name = 0x7f0501c0;
	}
	public static final class style {

		public static final int AppBaseTheme = 0x7f060000;
		public static final int AppTheme = 0x7f060001;
		
	}
}
