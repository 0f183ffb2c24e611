// Stand-in for the mobile ads SDK, which no registry serves: no ad server exists here, so nothing loads.
package b.b.b.a.e.a;

import android.os.RemoteException;

/**
 * The ads service; it takes every call and does nothing.
 */
public class rm2 {
	public void O3(bo2.a_2 listener) throws RemoteException {
	}

	public void V0(fb adapter) throws RemoteException {
	}

	public void M0() throws RemoteException {
	}

	public void B7(String unitId, b.b.b.a.c.b_2<?> callback) throws RemoteException {
	}

	public void B1(f configuration) throws RemoteException {
	}
}
