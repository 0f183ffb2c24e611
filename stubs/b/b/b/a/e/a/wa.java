// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.e.a;

import android.content.Context;

/**
 * The SDK's loader, made once.
 */
public class wa {
	public static wa b;

	public void b(Context context, String key) {
	}
}
