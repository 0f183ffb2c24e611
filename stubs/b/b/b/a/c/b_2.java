// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.c;

/**
 * Wraps an object handed to the ads service.
 */
public class b_2<T> {
	public final T value;

	public b_2(T value) {
		this.value = value;
	}
}
