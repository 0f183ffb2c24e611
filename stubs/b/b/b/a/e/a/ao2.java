// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.e.a;

import android.content.Context;

/**
 * The service's start-up callback.
 */
public class ao2 {
	public ao2(bo2 manager, Context context) {
	}
}
