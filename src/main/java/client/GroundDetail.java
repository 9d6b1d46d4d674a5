package client;

/** A plain stand-in for the renderer's ground detail switch. */
final class GroundDetail {
	static boolean lowDetail;
}
