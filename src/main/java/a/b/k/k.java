/*
 * Keeps the player's coin count in private shared preferences under one key, reading 0 when
 * nothing has been stored yet, and writes log lines under one tag at error, warning and info
 * levels.
 */
package a.b.k;

import android.content.Context;
import android.util.Log;

public class k {

	/**
	 * The player's coins, kept in the app's preferences across launches, and the log.
	 */
	public static class i {

		public static final String PREFERENCES = "MyPgf";
		public static final String COINS = "coins";
		public static final String TAG = "runbwoy";

		public static int getCoins(Context context) {
			return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(COINS, 0);
		}

		public static void setCoins(Context context, long coins) {
			// The long is narrowed to an int because putInt stores ints; apply writes the change
			// in the background.
			context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(COINS, (int) coins).apply();
		}

		public static void logError(String message, Throwable error) {
			Log.e(TAG, message, error);
		}

		public static void logWarning(String message, Throwable error) {
			Log.w(TAG, message, error);
		}

		public static void logInfo(String message) {
			Log.i(TAG, message);
		}
	}
}
