// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.e.a;

/**
 * A flag with its value.
 */
public class p<T> {
	public final T value;

	public p(T value) {
		this.value = value;
	}
}
