package client;

import java.io.File;
import java.net.InetAddress;

/** Links the client to the system: the game server's address and the screenshot folder. */
final class SystemLink {
	private static InetAddress serverAddress;

	static void setServerAddress(InetAddress address) {
		serverAddress = address;
	}

	static InetAddress getServerAddress() {
		return serverAddress;
	}

	// creates the folder when it is missing; the path ends with a separator
	static String getScreenshotDirectory() {
		final String dir = System.getProperty("user.home") + "/Desktop/06-Scape Screenshots/";
		new File(dir).mkdirs();
		return dir;
	}
}
