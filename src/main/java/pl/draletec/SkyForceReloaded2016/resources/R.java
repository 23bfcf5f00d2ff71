package pl.draletec.SkyForceReloaded2016.resources;

public final class R {
	private R() {}

	public static final class drawable {
		private drawable() {}

		public static final int ic_background=0x7f060081;

		public static final int ic_foreground=0x7f060082;

		public static final int large_icon=0x7f06008b;

		public static final int small_icon=0x7f060098;
	}

	public static final class mipmap {
		private mipmap() {}

		public static final int ic_launcher=0x7f0a0002;

		public static final int ic_launcher_round=0x7f0a0003;
	}

	public static final class xml {
		private xml() {}

		public static final int my_backup_rules=0x7f0f0000;

		public static final int provider_paths=0x7f0f0001;
	}
}
