package pl.draletec.SkyForceReloaded2016.resources;

public final class R {
	private R() {}

	public static final class drawable {
		private drawable() {}

		public static final int large_icon=0x7f06008b;

		public static final int small_icon=0x7f060098;
	}

	public static final class xml {
		private xml() {}

		public static final int my_backup_rules=0x7f0f0000;

		public static final int provider_paths=0x7f0f0001;
	}
}
