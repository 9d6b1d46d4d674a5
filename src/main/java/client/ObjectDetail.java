package client;

/** A plain stand-in for the renderer's object detail switch. */
final class ObjectDetail {
	static boolean lowDetail;
}
