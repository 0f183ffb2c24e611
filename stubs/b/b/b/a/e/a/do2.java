// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.e.a;

import b.b.b.a.a.x.b_2;
import b.b.b.a.a.x.c;

/**
 * Tells the listener that initialization has ended.
 */
public class do2 implements Runnable {
	public final c listener;

	public do2(bo2 manager, c listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.a(new b_2());
	}
}
