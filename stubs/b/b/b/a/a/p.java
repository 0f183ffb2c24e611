// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.a;

/**
 * The request configuration; -1 leaves a setting unset.
 */
public class p {
	public int a = -1;
	public int b = -1;
}
