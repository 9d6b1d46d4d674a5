package client;

/** A plain stand-in for the renderer's texture detail switch. */
final class TextureDetail {
	static boolean highDetail = true;
}
