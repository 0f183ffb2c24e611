// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.e.a;

/**
 * The mediation adapter creator.
 */
public class fb {
}
