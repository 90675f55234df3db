package ru.valrilix.cashier.android.networking;

public final class R {

	private R() {}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0d0009;
		public static final int AppTheme = 0x7f0d000a;

		private style() {}
	}

	public static final class string {

		public static final int app_name = 0x7f0c0031;
		
		private string() {}
	}

	public static final class drawable {

		public static final int ic_launcher = 0x7f0600de;

		private drawable() {}

	}

}
