/*
 * A stand-in for Keycloak, the sign-in server that this project's tools set up; it is not Keycloak.
 * It listens on loopback and serves only the admin REST calls that the tools make, holding realms,
 * clients, client roles, realm roles and users in memory. It prints one line per request.
 * Start it with: java -cp "target/lib/*" stubs/standin/KeycloakStandIn.java PORT ADMIN_USER ADMIN_PASSWORD
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class KeycloakStandIn {

	/**
	 * What one realm holds. Each object is kept as the JSON that the admin API reads and writes.
	 */
	public static class RealmData {
		public JsonObject representation;
		public final Map<String, JsonObject> clients = new LinkedHashMap<>();
		public final Map<String, Map<String, JsonObject>> clientRoles = new HashMap<>();
		public final Map<String, JsonObject> roles = new LinkedHashMap<>();
		public final Map<String, JsonObject> users = new LinkedHashMap<>();
		public final Map<String, String> passwords = new HashMap<>();
		public final Map<String, Set<String>> userClientRoles = new HashMap<>();

		public JsonObject client(String clientId) {
			return clients.values().stream().filter(c -> clientId.equals(string(c, "clientId"))).findFirst().orElse(null);
		}

		public JsonObject user(String username) {
			return users.values().stream().filter(u -> username.equalsIgnoreCase(string(u, "username"))).findFirst().orElse(null);
		}
	}

	private record Reply(int status, String body) {}

	private static final Reply NOT_FOUND = new Reply(404, "{\"error\":\"Not found\"}");
	private static final Reply NO_CONTENT = new Reply(204, null);
	/**
	 * Keycloak answers a create with 201 and a Location header holding the new object's URL. This
	 * stub sends no Location header.
	 */
	private static final Reply CREATED = new Reply(201, null);

	private final Map<String, RealmData> realms = new HashMap<>();
	private final Set<String> masterTokens = new HashSet<>();
	private final PrintStream log = System.out;
	private final HttpServer server;
	private final String baseUrl;

	/**
	 * Port 0 takes a free port. The master realm starts with the admin user and the client admin-cli.
	 */
	public KeycloakStandIn(int port, String adminUser, String adminPassword) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		JsonObject master = new JsonObject();
		master.addProperty("realm", "master");
		RealmData realm = addRealm(master);
		JsonObject admin = new JsonObject();
		admin.addProperty("username", adminUser);
		admin.addProperty("enabled", true);
		realm.passwords.put(addUser(realm, admin), adminPassword);
	}

	public static void main(String[] args) throws IOException {
		KeycloakStandIn standIn = new KeycloakStandIn(Integer.parseInt(args[0]), args[1], args[2]);
		standIn.start();
		System.out.println("Keycloak stand-in listening on " + standIn.getBaseUrl());
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized RealmData realm(String name) {
		return realms.get(name);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
		Reply reply;
		try {
			reply = route(method, path.substring(1).split("/"), body, exchange.getRequestHeaders().getFirst("Authorization"));
		} catch (RuntimeException e) {
			reply = new Reply(400, error(e.toString()));
		}
		log.println(method + " " + path + " " + reply.status());
		byte[] bytes = reply.body() == null ? new byte[0] : reply.body().getBytes(UTF_8);
		if (reply.body() != null) {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		}
		exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Reply route(String method, String[] p, String body, String authorization) {
		if (p.length == 5 && p[0].equals("realms") && (p[2] + "/" + p[3] + "/" + p[4]).equals("protocol/openid-connect/token")
				&& method.equals("POST")) {
			return token(p[1], body);
		}
		if (p.length < 2 || !p[0].equals("admin") || !p[1].equals("realms")) {
			return NOT_FOUND;
		}
		// Any token issued by the master realm is accepted for every realm and never expires.
		// Keycloak checks the token's signature and expiry and the caller's admin roles.
		if (authorization == null || !masterTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
			return new Reply(401, error("HTTP 401 Unauthorized"));
		}
		if (p.length == 2) {
			return method.equals("POST") ? createRealm(JsonParser.parseString(body).getAsJsonObject()) : NOT_FOUND;
		}
		RealmData realm = realms.get(p[2]);
		if (realm == null) {
			return NOT_FOUND;
		}
		// The ids of clients and users in the path become * in the route.
		String[] q = p.clone();
		if (q.length > 4) {
			q[4] = "*";
		}
		if (q.length > 7) {
			q[7] = "*";
		}
		String route = method + " " + String.join("/", Arrays.copyOfRange(q, 3, q.length));
		switch (route) {
			case "PUT ":
				JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> realm.representation.add(e.getKey(), e.getValue()));
				return NO_CONTENT;
			case "GET clients":
				return ok(array(realm.clients));
			case "POST clients": {
				JsonObject client = JsonParser.parseString(body).getAsJsonObject();
				if (realm.client(string(client, "clientId")) != null) {
					return new Reply(409, error("Client " + string(client, "clientId") + " already exists"));
				}
				addClient(realm, client);
				return CREATED;
			}
			case "POST clients/*/roles":
				return realm.clients.containsKey(p[4]) ? addRole(realm.clientRoles.get(p[4]), body) : NOT_FOUND;
			case "GET clients/*/installation/json":
				return realm.clients.containsKey(p[4]) ? ok(adapterJson(p[2], realm.clients.get(p[4]))) : NOT_FOUND;
			case "POST roles":
				return addRole(realm.roles, body);
			case "GET users":
				return ok(array(realm.users));
			case "POST users": {
				JsonObject user = JsonParser.parseString(body).getAsJsonObject();
				if (realm.user(string(user, "username")) != null) {
					return new Reply(409, error("User exists with same username"));
				}
				addUser(realm, user);
				return CREATED;
			}
			case "GET users/*/role-mappings/clients/*/available":
			case "POST users/*/role-mappings/clients/*":
				return mapClientRoles(realm, method, p[4], p[7], body);
			case "PUT users/*/reset-password":
				return resetPassword(realm, p[4], JsonParser.parseString(body).getAsJsonObject());
			default:
				return NOT_FOUND;
		}
	}

	private Reply token(String realmName, String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] keyValue = pair.split("=", 2);
			form.put(URLDecoder.decode(keyValue[0], UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
		}
		RealmData realm = realms.get(realmName);
		JsonObject user = realm == null || form.get("username") == null ? null : realm.user(form.get("username"));
		String password = form.get("password");
		// An unknown client_id gets the same invalid_grant answer as a wrong password here.
		// Keycloak reports an unknown client as invalid_client.
		if (user == null || !"password".equals(form.get("grant_type")) || form.get("client_id") == null
				|| realm.client(form.get("client_id")) == null || password == null
				|| !password.equals(realm.passwords.get(string(user, "id")))) {
			return new Reply(401, "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid user credentials\"}");
		}
		// The access token is a random UUID with no expires_in or refresh_token in the answer.
		// Keycloak issues a signed JWT and includes both fields.
		String token = UUID.randomUUID().toString();
		if (realmName.equals("master")) {
			masterTokens.add(token);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("access_token", token);
		answer.addProperty("token_type", "Bearer");
		return ok(answer);
	}

	private Reply createRealm(JsonObject representation) {
		String name = string(representation, "realm");
		if (name == null) {
			return new Reply(400, error("Realm name missing"));
		}
		if (realms.containsKey(name)) {
			return new Reply(409, error("Conflict detected. See logs for details"));
		}
		addRealm(representation);
		return CREATED;
	}

	/**
	 * A new realm has the client admin-cli, through which its users can log in.
	 */
	private RealmData addRealm(JsonObject representation) {
		RealmData realm = new RealmData();
		realm.representation = representation;
		// A new realm here has only admin-cli. A realm created in Keycloak also gets its other
		// built-in clients and default roles.
		JsonObject adminCli = new JsonObject();
		adminCli.addProperty("clientId", "admin-cli");
		adminCli.addProperty("publicClient", true);
		addClient(realm, adminCli);
		realms.put(string(representation, "realm"), realm);
		return realm;
	}

	private void addClient(RealmData realm, JsonObject client) {
		String id = UUID.randomUUID().toString();
		client.addProperty("id", id);
		realm.clients.put(id, client);
		realm.clientRoles.put(id, new LinkedHashMap<>());
	}

	private String addUser(RealmData realm, JsonObject user) {
		String id = UUID.randomUUID().toString();
		user.addProperty("id", id);
		realm.users.put(id, user);
		realm.userClientRoles.put(id, new HashSet<>());
		return id;
	}

	/**
	 * Roles are kept by name; the id is generated here.
	 */
	private Reply addRole(Map<String, JsonObject> roles, String body) {
		JsonObject role = JsonParser.parseString(body).getAsJsonObject();
		String name = string(role, "name");
		if (name == null) {
			return new Reply(400, error("Role name missing"));
		}
		if (roles.containsKey(name)) {
			return new Reply(409, error("Role with name " + name + " already exists"));
		}
		role.addProperty("id", UUID.randomUUID().toString());
		roles.put(name, role);
		return CREATED;
	}

	/**
	 * GET lists the roles of the client that the user does not have yet. POST maps the posted roles,
	 * each of which must be a role of that client by id and name.
	 */
	private Reply mapClientRoles(RealmData realm, String method, String userId, String clientId, String body) {
		Set<String> mapped = realm.userClientRoles.get(userId);
		Map<String, JsonObject> roles = realm.clientRoles.get(clientId);
		if (mapped == null || roles == null) {
			return NOT_FOUND;
		}
		if (method.equals("GET")) {
			JsonArray available = new JsonArray();
			roles.values().stream().filter(r -> !mapped.contains(string(r, "id"))).forEach(available::add);
			return ok(available);
		}
		Set<String> ids = new HashSet<>();
		for (JsonElement element : JsonParser.parseString(body).getAsJsonArray()) {
			JsonObject posted = element.getAsJsonObject();
			JsonObject role = roles.get(string(posted, "name"));
			if (role == null || !string(role, "id").equals(string(posted, "id"))) {
				return new Reply(404, error("Could not find client role"));
			}
			ids.add(string(role, "id"));
		}
		mapped.addAll(ids);
		return NO_CONTENT;
	}

	private Reply resetPassword(RealmData realm, String userId, JsonObject credential) {
		if (!realm.users.containsKey(userId)) {
			return NOT_FOUND;
		}
		String value = string(credential, "value");
		if (!"password".equals(string(credential, "type")) || value == null || value.isEmpty()) {
			return new Reply(400, error("Invalid password credential"));
		}
		realm.passwords.put(userId, value);
		return NO_CONTENT;
	}

	/**
	 * The adapter configuration of a client, made from what is held: the client is public or
	 * bearer-only as it was created.
	 */
	private JsonObject adapterJson(String realmName, JsonObject client) {
		JsonObject adapter = new JsonObject();
		adapter.addProperty("realm", realmName);
		adapter.addProperty("auth-server-url", baseUrl + "/");
		adapter.addProperty("ssl-required", "external");
		adapter.addProperty("resource", string(client, "clientId"));
		if (flag(client, "publicClient")) {
			adapter.addProperty("public-client", true);
		}
		if (flag(client, "bearerOnly")) {
			adapter.addProperty("bearer-only", true);
		}
		// Keycloak's installation JSON also carries confidential-port, and for a confidential
		// client its secret under credentials. This stub emits neither.
		return adapter;
	}

	private static JsonArray array(Map<String, JsonObject> objects) {
		JsonArray array = new JsonArray();
		objects.values().forEach(array::add);
		return array;
	}

	private static Reply ok(JsonElement body) {
		return new Reply(200, body.toString());
	}

	private static String error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("errorMessage", message);
		return error.toString();
	}

	private static String string(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static boolean flag(JsonObject object, String key) {
		return object.has(key) && object.get(key).getAsBoolean();
	}
}
