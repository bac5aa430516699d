/*
 * Stand-in program base for the cloud servers that can't be had: a JDK HTTP server on
 * 127.0.0.1 that serves the files of one folder under "/" (APKs, icons) and 404 for the rest.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FileServer implements HttpHandler {
	protected final HttpServer mServer;
	protected final File mDir;

	public FileServer(File dir, int port) throws IOException {
		mDir = dir.getCanonicalFile();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** "http://127.0.0.1:port" */
	public String getAddress() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		File f = new File(mDir, ex.getRequestURI().getPath()).getCanonicalFile();
		if (f.isFile() && f.getPath().startsWith(mDir.getPath() + File.separator)) {
			send(ex, 200, Files.readAllBytes(f.toPath()));
		} else {
			send(ex, 404, new byte[0]);
		}
	}

	protected static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
