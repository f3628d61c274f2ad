/*
 * Stand-in for the school's web server (Constant.HTTP), which can't be had here: a small working server on loopback
 * (nanohttpd) that answers the app's calls (shared in School) and serves the pictures they name.
 */
package server;

import java.io.ByteArrayInputStream;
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
 * Stands in for the school's web server (Constant.HTTP): the JSON calls under "api/Controller/Action"
 * (also reached as "//api/...", as the app writes them) and the pictures the answers name.
 * The school's data comes from school.json (see School); creates, uploads and deletes change what
 * later calls return. Pictures of the data are served from the class path at "pictures/...",
 * uploaded files at "upload/...". Listens on 127.0.0.1 only.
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
			if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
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
				Map<String, String> p = params(session);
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
			if (path.startsWith("pictures/") && !path.contains("..")) {
				InputStream in = SchoolServer.class.getResourceAsStream("/server/" + path);
				if (in != null) {
					try {
						byte[] bytes = in.readAllBytes();
						return newFixedLengthResponse(Response.Status.OK, mime(path), new ByteArrayInputStream(bytes), bytes.length);
					} finally {
						in.close();
					}
				}
			}
			if (path.startsWith("upload/")) {
				File f = school.uploaded(path.substring(7));
				if (f != null)
					return newFixedLengthResponse(Response.Status.OK, mime(path), new FileInputStream(f), f.length());
			}
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
		} catch (Exception e) {
			System.err.println(TAG + ": " + session.getUri() + ": " + e);
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Server Error");
		}
	}

	/** The first value of each query or form parameter. */
	private static Map<String, String> params(IHTTPSession session) {
		Map<String, String> p = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> e : session.getParameters().entrySet())
			if (!e.getValue().isEmpty())
				p.put(e.getKey(), e.getValue().get(0));
		return p;
	}

	private static Response json(Response.Status status, Object answer) {
		return newFixedLengthResponse(status, JSON, GSONUtils.toJson(answer));
	}

	private static String mime(String path) {
		String p = path.toLowerCase(Locale.US);
		if (p.endsWith(".png"))
			return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
			return "image/jpeg";
		if (p.endsWith(".gif"))
			return "image/gif";
		return "application/octet-stream";
	}

	/** Runs the server on args[0] (default 8099) until the process ends. */
	public static void main(String[] args) throws IOException {
		SchoolServer server = new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		server.start(SOCKET_READ_TIMEOUT, false);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println(server.getUrl());
	}
}
