// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.e.a;

import android.content.Context;

/**
 * The SDK's flags.
 */
public class a0 {
	public static final p<Boolean> y2 = new p<Boolean>(false);

	public static void a(Context context) {
	}
}
