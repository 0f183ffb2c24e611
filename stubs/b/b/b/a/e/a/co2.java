// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.e.a;

/**
 * The initialization status the manager keeps when the SDK is unavailable.
 */
public class co2 {
	public co2(bo2 manager) {
	}
}
