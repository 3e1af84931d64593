/*
 * Stand-in for the app's content and staff server, which can't be had here. It serves, under
 * http://127.0.0.1:PORT/api/, the content package (package/time, package), the login
 * (users/login.json, with a session cookie), contacts.json, guidelines.json and the own-data save
 * (contacts/update.json). Users, attributes, contacts and guidelines come from the .txt files
 * beside it; the package is the package.zip its runner puts in the same folder. Saved values are
 * kept while it runs. JDK only:  java stubs/server/StubServer.java [port] [folder]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer
{
	private final File _folder;
	private final Map<String, String> _sessions = new ConcurrentHashMap<String, String>();
	private final Map<String, Map<String, String>> _savedValues = new ConcurrentHashMap<String, Map<String, String>>();
	private HttpServer _server;

	public StubServer(File folder)
	{
		_folder = folder;
	}

	/** Starts on the port (0: a free one) of this machine and returns the base URL. */
	public String start(int port) throws IOException
	{
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/api/", this::handle);
		_server.start();
		return "http://127.0.0.1:" + _server.getAddress().getPort() + "/api/";
	}

	public void stop()
	{
		_server.stop(0);
	}

	private List<String[]> rows(String name) throws IOException
	{
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(_folder, name).toPath(), StandardCharsets.UTF_8))
		{
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\\|", -1));
		}
		return rows;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath().substring("/api/".length());
		Map<String, String> form = form(exchange);
		String user = user(exchange);
		File packageFile = new File(_folder, "package.zip");

		if (path.equals("package/time") || path.equals("package"))
		{
			if (!packageFile.exists())
			{
				send(exchange, 404, "text/plain", "no package".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals("package"))
			{
				send(exchange, 200, "application/zip", Files.readAllBytes(packageFile.toPath()));
				return;
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			send(exchange, 200, "text/plain", format.format(new Date(packageFile.lastModified())).getBytes(StandardCharsets.UTF_8));
			return;
		}

		String json;
		if (path.equals("users/login.json"))
			json = login(exchange, form);
		else if (!path.equals("contacts.json") && !path.equals("guidelines.json") && !path.equals("contacts/update.json"))
		{
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		else if (user == null)
			json = "{\"status\":\"not authenticated\"}";
		else if (path.equals("contacts.json"))
			json = contacts(user);
		else if (path.equals("guidelines.json"))
		{
			StringBuilder guidelines = new StringBuilder();
			for (String[] guideline : rows("guidelines.txt"))
				guidelines.append(guidelines.length() > 0 ? "," : "").append("{\"id\":").append(guideline[0]).append(",\"title\":").append(quote(guideline[1])).append('}');
			json = "{\"status\":\"ok\",\"guidelines\":[" + guidelines + "]}";
		}
		else
			json = update(user, form);
		send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private String login(HttpExchange exchange, Map<String, String> form) throws IOException
	{
		for (String[] account : rows("users.txt"))
		{
			if (account[0].equals(form.get("username")) && account[1].equals(form.get("password")))
			{
				String session = UUID.randomUUID().toString();
				_sessions.put(session, account[0]);
				exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
				return "{\"status\":\"ok\"}";
			}
		}
		return "{\"status\":\"error\",\"message\":\"Gebruikersnaam of wachtwoord onjuist.\"}";
	}

	/** The contact id of the logged-in user: the only contact that user may edit. */
	private String ownContact(String user) throws IOException
	{
		for (String[] account : rows("users.txt"))
		{
			if (account[0].equals(user))
				return account[2];
		}
		return null;
	}

	/** A contact's values: the data file's, overwritten by what was saved. */
	private Map<String, String> values(String[] contact)
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String pair : contact[8].split(";"))
		{
			if (pair.contains("="))
				values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		if (_savedValues.containsKey(contact[0]))
			values.putAll(_savedValues.get(contact[0]));
		return values;
	}

	private static String valuesJson(Map<String, String> values)
	{
		StringBuilder json = new StringBuilder();
		for (Map.Entry<String, String> value : values.entrySet())
			json.append(json.length() > 0 ? "," : "").append("{\"attribute_id\":").append(value.getKey()).append(",\"value\":").append(quote(value.getValue())).append('}');
		return "[" + json + "]";
	}

	private String contacts(String user) throws IOException
	{
		StringBuilder attributes = new StringBuilder();
		for (String[] attribute : rows("attributes.txt"))
		{
			StringBuilder choices = new StringBuilder();
			for (String choice : attribute[3].isEmpty() ? new String[0] : attribute[3].split(","))
				choices.append(choices.length() > 0 ? "," : "").append(quote(choice));
			attributes.append(attributes.length() > 0 ? "," : "").append("{\"id\":").append(attribute[0]).append(",\"label\":").append(quote(attribute[1]))
					.append(",\"value_type\":").append(quote(attribute[2])).append(",\"options\":")
					.append(attribute[3].isEmpty() ? "[]" : "{\"values\":[" + choices + "]}").append('}');
		}

		String own = ownContact(user);
		TreeSet<String> categoryNames = new TreeSet<String>();
		StringBuilder contacts = new StringBuilder();
		for (String[] contact : rows("contacts.txt"))
		{
			StringBuilder categories = new StringBuilder();
			for (String category : contact[6].split(","))
			{
				categoryNames.add(category);
				categories.append(categories.length() > 0 ? "," : "").append(quote(category));
			}
			contacts.append(contacts.length() > 0 ? "," : "").append("{\"id\":").append(contact[0])
					.append(",\"prefix\":").append(quote(contact[1])).append(",\"first_name\":").append(quote(contact[2]))
					.append(",\"middle_name\":").append(quote(contact[3])).append(",\"last_name\":").append(quote(contact[4]))
					.append(",\"suffix\":").append(quote(contact[5])).append(",\"photo\":\"\",\"thumbnail\":\"\"")
					.append(",\"allow_edit\":").append(contact[0].equals(own))
					.append(",\"attribute_values\":").append(valuesJson(values(contact)))
					.append(",\"attribute_ids\":[").append(contact[7]).append("],\"categories\":[").append(categories).append("]}");
		}
		StringBuilder categories = new StringBuilder();
		for (String category : categoryNames)
			categories.append(categories.length() > 0 ? "," : "").append(quote(category));
		return "{\"status\":\"ok\",\"attributes\":[" + attributes + "],\"categories\":[" + categories + "],\"contacts\":[" + contacts + "]}";
	}

	/** Saves the values sent for the user's own contact, for the attributes that contact has. */
	private String update(String user, Map<String, String> form) throws IOException
	{
		for (String[] contact : rows("contacts.txt"))
		{
			if (!contact[0].equals(form.get("id")))
				continue;
			if (!contact[0].equals(ownContact(user)))
				break;
			_savedValues.putIfAbsent(contact[0], new ConcurrentHashMap<String, String>());
			for (String attributeId : contact[7].split(","))
			{
				if (form.containsKey("values[" + attributeId + "]"))
					_savedValues.get(contact[0]).put(attributeId, form.get("values[" + attributeId + "]"));
			}
			return "{\"status\":\"ok\",\"attribute_values\":" + valuesJson(values(contact)) + "}";
		}
		return "{\"status\":\"error\",\"message\":\"Deze gegevens mag u niet wijzigen.\"}";
	}

	private String user(HttpExchange exchange)
	{
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		for (String cookie : cookies == null ? new ArrayList<String>() : cookies)
		{
			for (String part : cookie.split(";"))
			{
				String[] pair = part.trim().split("=", 2);
				if (pair[0].equals("session") && pair.length == 2 && _sessions.containsKey(pair[1]))
					return _sessions.get(pair[1]);
			}
		}
		return null;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : (body + "&" + (query == null ? "" : query)).split("&"))
		{
			String[] parts = pair.split("=", 2);
			if (!parts[0].isEmpty())
				form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
		}
		return form;
	}

	private static String quote(String text)
	{
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray())
		{
			if (c == '"' || c == '\\')
				quoted.append('\\').append(c);
			else if (c < 0x20)
				quoted.append(String.format("\\u%04x", (int)c));
			else
				quoted.append(c);
		}
		return quoted.append('"').toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "stubs/server");
		System.out.println("Serving " + new StubServer(folder).start(port) + " from " + folder);
	}
}
