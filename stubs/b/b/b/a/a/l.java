// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.a;

import android.content.Context;

/**
 * An interstitial ad; it never loads, so b() answers false.
 */
public class l {

	public l(Context context) {
	}

	public void c(String unitId) {
	}

	public void a(e request) {
	}

	public void b(c listener) {
	}

	public boolean b() {
		return false;
	}

	public void c() {
	}
}
