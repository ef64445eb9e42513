package com.sohu.newsclient.lite.newslite_depends;

public final class R {
	public static final class mipmap {
		public static final int ic_launcher = 0x7f030000;
	}

	public static final class layout {
		public static final int sohu_notification_layout = 0x7f040040;
	}

	public static final class id {
		public static final int imgTitle = 0x7f0c00d7;
		public static final int txtContent = 0x7f0c00d9;
		public static final int txtTitle = 0x7f0c00d8;
	}

	public static final class dimen {
		public static final int sohu_push_app_icon_width = 0x7f080063;
		public static final int sohu_push_icon_heigh = 0x7f080064;
		public static final int sohu_push_icon_width = 0x7f080065;
	}

	public static final class color {
		public static final int sohu_white2 = 0x7f0b0051;
	}
}
