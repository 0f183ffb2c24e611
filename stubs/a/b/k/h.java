// Stand-in for the app-compat activity base class, which no registry serves under this name.
package a.b.k;

import android.app.Activity;

public class h extends Activity {
}
