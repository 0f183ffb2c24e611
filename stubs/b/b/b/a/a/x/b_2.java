// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.a.x;

/**
 * The initialization's status.
 */
public class b_2 {
}
