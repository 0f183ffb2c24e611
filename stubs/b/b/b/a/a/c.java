// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.a;

/**
 * An ad's listener.
 */
public abstract class c {
	public void c(m error) {
	}

	public void e() {
	}

	public void f() {
	}

	public void g() {
	}

	public void m() {
	}
}
