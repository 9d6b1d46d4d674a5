import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A plain stand-in for the game's server, which is not part of this project. Run as
 * java stubs/GameServer.java [port]: it listens on loopback, reads each login (username, then
 * password), answers 2 when both are non-empty and 3 otherwise, and holds the connection until the
 * client closes it.
 */
public class GameServer {
	public static void main(String[] args) throws IOException {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 43594;
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Game server stand-in listening on port " + port);
		while (true) {
			final Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	private static void serve(Socket socket) {
		try (socket) {
			final DataInputStream in = new DataInputStream(socket.getInputStream());
			final String username = in.readUTF();
			final boolean accepted = !username.isEmpty() & !in.readUTF().isEmpty();
			System.out.println("Login of '" + username + "': " + (accepted ? "accepted" : "refused"));
			socket.getOutputStream().write(accepted ? 2 : 3);
			while (in.read() != -1) {
			}
		} catch (IOException e) {
		}
	}
}
