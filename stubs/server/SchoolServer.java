/*
 * Stand-in for the school's web server (Constant.HTTP), which can't be had here: a small working server on loopback
 * (nanohttpd) that answers the app's calls (their rules and data are in School) and serves the pictures they name.
 */
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.lanmelio.jyt.utils.GSONUtils;

import fi.iki.elonen.NanoHTTPD;

/**
 * The JSON calls are under "api/Controller/Action" (also reached as "//api/..."). Pictures
 * of the data are served from the class path at "pictures/...", uploaded files at "upload/...".
 */
public class SchoolServer extends NanoHTTPD {

	private static final String TAG = "SchoolServer";
	private static final String JSON = "application/json; charset=UTF-8";

	private final School school;

	/** port 0 picks a free port. */
	public SchoolServer(int port) {
		super("127.0.0.1", port);
		try {
			school = new School();
		} catch (IOException e) {
			throw new IllegalStateException(TAG + ": cannot load the school's data", e);
		}
	}

	@Override
	public void start() throws IOException {
		start(SOCKET_READ_TIMEOUT, true);
	}

	@Override
	public void stop() {
		super.stop();
		school.clear();
	}

	/** "http://127.0.0.1:PORT/" */
	public String getUrl() {
		return "http://127.0.0.1:" + getListeningPort() + "/";
	}

	@Override
	public Response serve(IHTTPSession session) {
		try {
			Map<String, String> files = new HashMap<String, String>();
			if (session.getMethod() == Method.POST) {
				String type = session.getHeaders().get("content-type");
				// the app writes multipart text parts in UTF-8; without a charset NanoHTTPD reads ASCII
				if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/")
						&& !type.toLowerCase(Locale.US).contains("charset"))
					session.getHeaders().put("content-type", type + "; charset=UTF-8");
				session.parseBody(files);
			}
			String path = session.getUri();
			while (path.startsWith("/"))
				path = path.substring(1);
			if (path.startsWith("api/")) {
				String[] parts = path.substring(4).split("/");
				// the first value of each query or form parameter
				Map<String, String> p = new HashMap<String, String>();
				for (Map.Entry<String, List<String>> e : session.getParameters().entrySet())
					if (!e.getValue().isEmpty())
						p.put(e.getKey(), e.getValue().get(0));
				// NanoHTTPD keeps every part that has a Content-Type as a file; the app's text parts (text/plain) have no file name
				for (Iterator<Map.Entry<String, String>> it = files.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> f = it.next();
					if (p.get(f.getKey()) == null) {
						p.put(f.getKey(), new String(Files.readAllBytes(Paths.get(f.getValue())), StandardCharsets.UTF_8));
						it.remove();
					}
				}
				Object answer = parts.length < 2 ? null
						: school.call(parts[0] + "/" + parts[1], parts.length > 2 ? parts[2] : null, p, files);
				if (answer == null)
					return json(Response.Status.NOT_FOUND, School.refuse("接口不存在"));
				return json(Response.Status.OK, answer);
			}
			InputStream in = null;
			if (path.startsWith("pictures/") && !path.contains(".."))
				in = SchoolServer.class.getResourceAsStream("/server/" + path);
			File f = path.startsWith("upload/") ? school.uploaded(path.substring(7)) : null;
			if (f != null)
				in = new FileInputStream(f);
			if (in != null)
				return newChunkedResponse(Response.Status.OK, getMimeTypeForFile(path), in);
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
		} catch (Exception e) {
			System.err.println(TAG + ": " + session.getUri() + ": " + e);
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Server Error");
		}
	}

	private static Response json(Response.Status status, Object answer) {
		return newFixedLengthResponse(status, JSON, GSONUtils.toJson(answer));
	}

	/** Runs the server on args[0] (default 8099) until the process ends. */
	public static void main(String[] args) throws IOException {
		SchoolServer server = new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		server.start(SOCKET_READ_TIMEOUT, false);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println(server.getUrl());
	}
}
