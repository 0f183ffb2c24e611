/*
 * Static settings shared by renderer classes; groundHeight sets the ground plane's height.
 */
package app.render;

import android.os.Environment;

public class Config{

	public static String userId = "000";

	static {
		Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean debugEnabled = false;
	public static float groundHeight = -1;
}
