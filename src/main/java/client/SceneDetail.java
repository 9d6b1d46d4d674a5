package client;

/** A plain stand-in for the renderer's scene detail switch. */
final class SceneDetail {
	static boolean lowDetail;
}
