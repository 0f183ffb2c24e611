// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.a.x;

/**
 * Told when the SDK's initialization ends.
 */
public interface c {
	void a(b_2 initialization);
}
