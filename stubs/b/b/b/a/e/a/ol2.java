// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.e.a;

/**
 * Holds the flag reader as j.f.
 */
public class ol2 {
	public static final ol2 j = new ol2();

	public final Flags f = new Flags();

	public static class Flags {
		public <T> T a(p<T> flag) {
			return flag.value;
		}
	}
}
