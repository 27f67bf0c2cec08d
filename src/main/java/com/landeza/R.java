package com.landeza;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = 2130837505;
	}
	
	public static final class string {
		
		public static final int app_name = 2130968576;
		public static final int lbl_progress = 2130968577;
	}
}
