// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.e.a;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler.
 */
public class pn {
	public static final Handler b_4 = new Handler(Looper.getMainLooper());
}
