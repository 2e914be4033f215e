/*
 * Before each test, a fresh KeycloakStandIn starts on a free loopback port and a copy of the
 * repo's properties file is written with its base path and key directory pointed at that server
 * and the JUnit temp folder. Most tests call a launcher's main with string arguments, then check
 * the word it printed and what the server now holds. They read the server's RealmData maps
 * directly and parse the realm-keycloak.json key files the launchers write. A few tests skip the
 * launchers and drive the orchestrator, the token retriever or the password changer through the
 * shared JAX-RS client.
 */
package com.galtevo.ics.keycloak.main;

import com.galtevo.ics.keycloak.configuration.KeycloakConfiguration;
import com.galtevo.ics.keycloak.exception.KeycloakException;
import com.galtevo.ics.keycloak.logic.TokenRetriever;
import com.galtevo.ics.keycloak.logic.UserPasswordChanger;
import com.galtevo.ics.keycloak.properties.KCBootstrapProperties;
import com.galtevo.ics.keycloak.properties.KCChangePasswordProperties;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.KeycloakStandIn;
import standin.KeycloakStandIn.RealmData;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs each launcher as a user does, against the Keycloak stand-in on a free loopback port, with the
 * repo's properties file pointed at it and at a temporary key directory.
 */
class KeycloakLaunchersTest {

	/**
	 * JUnit gives each test its own folder and deletes it afterwards. It holds both the rewritten
	 * properties files and the key files.
	 */
	@TempDir
	Path dir;
	private KeycloakStandIn standIn;
	private String properties;
	/**
	 * Only the tests that call the logic classes directly use this client; the launchers are not
	 * given it.
	 */
	private final Client client = ClientBuilder.newClient();

	@BeforeEach
	void startStandIn() throws IOException {
		// The master login is admin/admin. Launchers that get no credentials on the command line
		// log in with the ones in the repo's properties file, so these tests rely on that file
		// holding the same pair.
		standIn = new KeycloakStandIn(0, "admin", "admin");
		standIn.start();
		// This has to run after start because the base path written into the file contains the
		// port the server was given.
		properties = writeSettings(dir.toString());
	}

	/**
	 * Writes the repo's properties file pointed at the stand-in and at the given key directory.
	 */
	private String writeSettings(String keyDirectory) throws IOException {
		Properties settings = new Properties();
		// The path is relative, so the tests must run with the project root as the working
		// directory.
		try (InputStream in = Files.newInputStream(Path.of("config/keycloak-bootstrap.properties"))) {
			settings.load(in);
		}
		settings.setProperty("keycloak.basepath", standIn.getBaseUrl());
		settings.setProperty("keycloak.keys.output.dir", keyDirectory);
		// Each call makes a new uniquely named file inside dir, so a test can write a second
		// settings file and both are deleted with the folder.
		Path file = Files.createTempFile(dir, "test", ".properties");
		try (OutputStream out = Files.newOutputStream(file)) {
			settings.store(out, null);
		}
		return file.toString();
	}

	@AfterEach
	void stopStandIn() {
		standIn.stop();
	}

	@Test
	void changePasswordLetsTheNewPasswordInAndTheOldOneNot() throws KeycloakException {
		// This launcher takes the base URL and master login as arguments instead of a properties
		// file. The new password here is n3w.
		assertEquals("true", run(KeycloakChangePasswordLauncher::main, standIn.getBaseUrl(), "admin", "admin", "n3w", "admin-cli"));
		assertNotNull(masterToken("n3w"));
		// masterToken throws KeycloakException when the server answers the login with 401, which
		// is what happens with the old password.
		assertThrows(KeycloakException.class, () -> masterToken("admin"));
	}

	@Test
	void webClientRealmIsCreatedThenUpdatedWithItsKeyFile() throws IOException {
		String[] args = { properties, "admin", "admin", "tms", "TMS_WEB", "https://auth.example.test/", "https://tms.example.test/*" };
		assertEquals("true", run(KeycloakCreateClientLauncher::main, args));
		// Clearing smtpServer from the stored realm makes the second run observable. That run
		// finds the realm and the client already there, yet it must still print true and put the
		// SMTP settings back.
		standIn.realm("tms").representation.remove("smtpServer");
		assertEquals("true", run(KeycloakCreateClientLauncher::main, args));

		RealmData realm = standIn.realm("tms");
		JsonObject smtp = realm.representation.getAsJsonObject("smtpServer");
		assertEquals("localhost", smtp.get("host").getAsString());
		assertEquals("25", smtp.get("port").getAsString());
		JsonObject web = realm.client("tms-web");
		assertTrue(web.get("publicClient").getAsBoolean());
		assertEquals("https://tms.example.test/*", web.getAsJsonArray("redirectUris").get(0).getAsString());
		JsonObject key = keyFile("tms");
		// The server itself answers the key-file request with its own address, so this value shows
		// that the launcher replaced auth-server-url with the URL it was given.
		assertEquals("https://auth.example.test/", key.get("auth-server-url").getAsString());
		assertEquals("tms-web", key.get("resource").getAsString());
	}

	@Test
	void serviceClientGetsConfigAdminRoleAndKeyFile() throws IOException {
		assertEquals("true", run(KeycloakCreateClientLauncher::main, properties, "admin", "admin", "ics", "ICS_SERVICE", "https://auth.example.test/"));
		RealmData realm = standIn.realm("ics");
		JsonObject service = realm.client("ics-service");
		assertTrue(service.get("bearerOnly").getAsBoolean());
		// clientRoles is keyed by the client's generated id, not its clientId, so the id is read
		// from the stored client first.
		assertTrue(realm.clientRoles.get(service.get("id").getAsString()).containsKey("CONFIG_ADMIN"));
		assertTrue(keyFile("ics").get("bearer-only").getAsBoolean());
	}

	@Test
	void serviceRoleLauncherAddsTheClientWithItsRoleToAnExistingRealm() throws IOException {
		// The realm is created first with a realm role, so the service-role launcher runs against
		// an existing realm.
		assertEquals("true", run(KeycloakCreateRoleLauncher::main, properties, "ops", "OPERATOR"));
		assertEquals("true", run(KeycloakCreateIcsServiceRoleLauncher::main, properties, "ops", "READER"));
		RealmData realm = standIn.realm("ops");
		assertTrue(realm.clientRoles.get(realm.client("ics-service").get("id").getAsString()).containsKey("READER"));
		// This launcher takes no auth URL, so the key file keeps the server's own address with a
		// trailing slash.
		assertEquals(standIn.getBaseUrl() + "/", keyFile("ops").get("auth-server-url").getAsString());
		// A key directory that cannot be made (it would sit under a file) fails the run.
		assertEquals("false", run(KeycloakCreateIcsServiceRoleLauncher::main, writeSettings(properties + "/keys"), "ops", "READER"));
	}

	@Test
	void roleLauncherCreatesRealmAndRealmRole() {
		assertEquals("true", run(KeycloakCreateRoleLauncher::main, properties, "ops", "OPERATOR"));
		RealmData realm = standIn.realm("ops");
		assertTrue(realm.roles.containsKey("OPERATOR"));
		assertEquals("noreply@localhost", realm.representation.getAsJsonObject("smtpServer").get("from").getAsString());
	}

	@Test
	void userIsCreatedWithPasswordAndClientRole() {
		// The result is not checked. This run only creates the ics realm and the ics-service
		// client with its CONFIG_ADMIN role, with an empty auth URL.
		run(KeycloakCreateClientLauncher::main, properties, "admin", "admin", "ics", "ICS_SERVICE", "");
		assertEquals("true", run(KeycloakCreateUserLauncher::main, properties, "admin", "admin", "ics", "jdoe", "s3cret", "John", "Doe", "CONFIG_ADMIN"));
		RealmData realm = standIn.realm("ics");
		JsonObject user = realm.user("jdoe");
		assertTrue(user.get("enabled").getAsBoolean());
		assertEquals("John", user.get("firstName").getAsString());
		assertEquals("Doe", user.get("lastName").getAsString());
		// clientRoleToAdd is transient in User, so it must not reach the server's stored user.
		assertFalse(user.has("clientRoleToAdd"));
		String userId = user.get("id").getAsString();
		assertEquals("s3cret", realm.passwords.get(userId));
		JsonObject configAdmin = realm.clientRoles.get(realm.client("ics-service").get("id").getAsString()).get("CONFIG_ADMIN");
		// The user maps exactly one client role, compared by generated id.
		assertEquals(Set.of(configAdmin.get("id").getAsString()), realm.userClientRoles.get(userId));
		// A role the client does not have makes the launcher print false.
		assertEquals("false", run(KeycloakCreateUserLauncher::main, properties, "admin", "admin", "ics", "jroe", "s3cret", "Jane", "Roe", "NO_SUCH_ROLE"));
	}

	@Test
	void wrongAdminPasswordStopsTheBootstrapBeforeAnythingIsCreated() {
		// The settings come from the rewritten file, then only the master password is overridden
		// so the token request fails.
		KCBootstrapProperties settings = new KCBootstrapProperties(properties);
		settings.setMasterPassword("wrong");
		KeycloakConfiguration configuration = new KeycloakConfiguration();
		configuration.setRealmName("ops");
		configuration.setRoleName("OPERATOR");
		KeycloakBootstrapOrchestrator orchestrator = new KeycloakBootstrapOrchestrator(client, settings, configuration);
		assertThrows(KeycloakException.class, orchestrator::runBootstrap);
		// No realm exists afterwards, so the token is fetched and refused before any create call
		// is made.
		assertNull(standIn.realm("ops"));
	}

	@Test
	void unknownUserGivesFalse() throws Exception {
		KCBootstrapProperties settings = new KCBootstrapProperties(properties);
		String token = new TokenRetriever(settings, client).retrieveToken();
		// For a username the realm does not hold, changePassword returns false instead of
		// throwing.
		assertFalse(new UserPasswordChanger(settings, "nobody", "n3w", token, client, "master").changePassword());
	}

	@Test
	void tooFewArgumentsPrintFalse() {
		// Each launcher prints false when given fewer arguments than it needs, rather than
		// failing.
		assertEquals("false", run(KeycloakCreateIcsServiceRoleLauncher::main, properties, "ops"));
		assertEquals("false", run(KeycloakCreateUserLauncher::main, properties, "admin", "admin", "ics"));
	}

	@Test
	void missingPropertiesFileFailsWithItsCause() {
		assertThrows(UncheckedIOException.class, () -> new KCBootstrapProperties(dir.resolve("missing.properties").toString()));
	}

	private String masterToken(String password) throws KeycloakException {
		// The login is built with setters instead of a properties file, so any password can be
		// tried against the master realm.
		KCChangePasswordProperties login = new KCChangePasswordProperties();
		login.setUrlBasePath(standIn.getBaseUrl());
		login.setMasterUserName("admin");
		login.setMasterPassword(password);
		login.setMasterClientId("admin-cli");
		return new TokenRetriever(login, client).retrieveToken();
	}

	private JsonObject keyFile(String realm) throws IOException {
		// The launchers write each key file into the key directory as the realm name followed by
		// -keycloak.json.
		return JsonParser.parseString(Files.readString(dir.resolve(realm + "-keycloak.json"))).getAsJsonObject();
	}

	/**
	 * Calls the launcher's main and returns what it printed.
	 */
	private static String run(Consumer<String[]> launcher, String... args) {
		// System.out is swapped for a buffer and restored in finally, even if main throws, so
		// later tests print normally. The trim drops the line end, so a printed "true\n" compares
		// equal to "true"; any other printed line would break the comparison.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			launcher.accept(args);
		} finally {
			System.setOut(console);
		}
		return printed.toString().trim();
	}
}
