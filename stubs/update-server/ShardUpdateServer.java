// Stand-in for the shard update service, which can't be had here (JDK only). Start it from the
// project folder with
//   java stubs/update-server/ShardUpdateServer.java PORT [DATA_FILE]
// (PORT 0 takes a free one; it prints the port it listens on). For GET
// <base>/GetFilteredShards/<since>/<page> it answers a JSON array of the records in its data file
// (one JSON object a line, stubs/update-server/shard-updates.jsonl by default) whose
// strLastModifiedDate is later than since, oldest first, PAGE_SIZE to a page; pages count from 1.
// Any other request gets 404.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShardUpdateServer {
	static final int PAGE_SIZE = 100;
	static final Pattern REQUEST = Pattern.compile(".*/GetFilteredShards/([^/]+)/([1-9][0-9]{0,5})");
	static final Pattern MODIFIED = Pattern.compile("\"strLastModifiedDate\"\\s*:\\s*\"([^\"]*)\"");

	public static void main(String[] args) throws IOException {
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/update-server/shard-updates.jsonl");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Matcher request = REQUEST.matcher(exchange.getRequestURI().getPath());
			int status = 404;
			byte[] body = new byte[0];
			if ("GET".equals(exchange.getRequestMethod()) && request.matches()) {
				// The app writes the stamp with '-' for '/' and '_' for ':'.
				String since = request.group(1).replace('-', '/').replace('_', ':');
				int page = Integer.parseInt(request.group(2));
				List<String[]> newer = new ArrayList<String[]>();
				for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
					Matcher modified = MODIFIED.matcher(line);
					if (modified.find() && modified.group(1).compareTo(since) > 0) {
						newer.add(new String[] {modified.group(1), line.trim()});
					}
				}
				newer.sort(Comparator.comparing((String[] record) -> record[0]));
				StringJoiner records = new StringJoiner(",\n", "[", "]");
				for (int i = (page - 1) * PAGE_SIZE; i < Math.min(newer.size(), page * PAGE_SIZE); i++) {
					records.add(newer.get(i)[1]);
				}
				status = 200;
				body = records.toString().getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Shard update stand-in listening on port " + server.getAddress().getPort());
	}
}
