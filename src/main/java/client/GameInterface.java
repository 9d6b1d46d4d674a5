package client;

/** A plain stand-in for the game's interfaces: it keeps the id of the open one, -1 for none. */
final class GameInterface {
	static int openId = -1;

	static void open(int id) {
		openId = id;
	}
}
