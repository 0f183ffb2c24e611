package app.common.io.path;

public final class PathResolver {

	/**
	 * Gives the path of file with the extension, so ("models/man", ".png") is "models/man.png".
	 */
	public static String resolve(String file, String extension) {
		return file + extension;
	}
}
