// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.e.a;

/**
 * The request configuration as the service takes it.
 */
public class f {
	public f(b.b.b.a.a.p configuration) {
	}
}
