// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.a;

import android.content.Context;
import android.view.View;

/**
 * The banner view; it stays empty.
 */
public class h extends View {

	public h(Context context) {
		super(context);
	}

	public void setAdSize(f size) {
	}

	public void setAdUnitId(String unitId) {
	}

	public void a(e request) {
	}
}
