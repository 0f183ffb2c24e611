// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.e.a;

import android.content.Context;

import b.b.b.a.a.x.c;

import java.util.ArrayList;

/**
 * The SDK's settings manager, one for the app.
 */
public class bo2 {
	public static final bo2 instance = new bo2();

	public final Object b_4 = new Object();
	public boolean d;
	public boolean e;
	public final ArrayList<c> a_5 = new ArrayList<c>();
	public rm2 c;
	public final b.b.b.a.a.p g = new b.b.b.a.a.p();
	public co2 h;

	public static bo2 e() {
		return instance;
	}

	public void a() {
	}

	public String b() {
		return "";
	}

	public void d(Context context) {
		if (c == null) {
			c = new rm2();
		}
	}

	public class a_2 {
		public a_2(Object listener) {
		}
	}
}
