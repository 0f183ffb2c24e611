package app.common.text.builder;

public final class PathResolver {

	/**
	 * A builder that starts with prefix, for the HUD texts to append to.
	 */
	public static StringBuilder prefix(String prefix) {
		return new StringBuilder(prefix);
	}
}
