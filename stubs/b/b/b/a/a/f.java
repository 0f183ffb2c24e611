// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.a;

/**
 * A banner's size.
 */
public class f {
	public static final f f = new f(320, 50);

	public final int width;
	public final int height;

	public f(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
