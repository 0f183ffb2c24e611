// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.a;

/**
 * An ad request, built by a_2.
 */
public class e {
	public static class a_2 {
		public e a() {
			return new e();
		}
	}
}
