// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.a;

/**
 * A banner's size.
 */
public class f {
	public static final f f = new f();
}
