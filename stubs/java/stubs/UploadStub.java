/*
 * Serves localhost; each request body, read by Content-Length, has its userfile part saved under
 * its base name in the folder and is answered 200, else 400, with no body.
 */
package stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the web server's upload script: java stubs.UploadStub <port> <folder>. A POSTed
 * multipart part "userfile" is saved under its file name in the folder; 200 OK, else 400.
 */
public class UploadStub {
	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			byte[] body = new byte[Integer.parseInt(exchange.getRequestHeaders().getFirst("Content-Length"))];
			new DataInputStream(exchange.getRequestBody()).readFully(body);
			String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=([^;]*).*", "$1");
			Matcher file = Pattern.compile("(?s)name=\"userfile\"; filename=\"([^\"]*)\".*?\r\n\r\n(.*?)\r\n--" + Pattern.quote(boundary))
					.matcher(new String(body, ISO_8859_1));
			int status = file.find() ? 200 : 400;
			if (status == 200) {
				Files.write(new File(args[1], new File(file.group(1)).getName()).toPath(), file.group(2).getBytes(ISO_8859_1));
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}
}
