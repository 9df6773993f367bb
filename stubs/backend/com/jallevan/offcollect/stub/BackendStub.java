/*
 * Serves the app's API calls from a JDK HttpServer on the loopback address, keeping agents and
 * forms on disk and login tokens in memory. Every request enters handle, which picks an endpoint
 * by the path after API_PATH, answers 405 for a wrong HTTP method and 404 for an unknown path,
 * turns any RuntimeException into a 400, and closes the exchange at the end. Endpoints reply
 * through ok, fail and send, so every body is a JSON object with a success flag and, on failure, a
 * message. agentAuth issues a bearer token, which forms and submit check through tokenAgent.
 * submit accepts either a JSON body or a multipart body with a payload part plus file parts. Under
 * a lock, it numbers the submission one above the highest stored folder and writes its files and
 * submission.json there, and responseCount later reads these back to count per agent.
 */
package com.jallevan.offcollect.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * A stand-in for OffCollect's own PHP backend, for this machine only: the real server is not
 * available here. It serves, on 127.0.0.1, the endpoints that the app's code calls (ApiService):
 * agent_auth.php, check_agent_status.php, forms.php, responses_submit.php (JSON and multipart)
 * and get_agent_response_count.php.
 *
 * The data dir holds agents.json (the agents, with their passwords and is_active flag) and
 * forms/*.json (one form each, its schema as a JSON object that is sent as the string
 * schema_json). Both are read on every request, so editing them changes the server's answers.
 * Tokens live in memory. Submissions and their files are written under the store dir.
 *
 * Run: java -cp gson.jar:classes com.jallevan.offcollect.stub.BackendStub PORT DATA_DIR [STORE_DIR]
 */
public class BackendStub {
  static final String API_PATH = "/offcollect/api/";
  static final long TOKEN_LIFETIME_MS = 24L * 60 * 60 * 1000;
  // The extensions that the app says the backend accepts (SurveyResponseRepository.allowed).
  static final Set<String> ALLOWED_EXT = Set.of("jpg", "jpeg", "png", "pdf", "doc", "docx",
      "mp4", "mov", "avi", "mkv", "3gp", "m4v", "webm", "mp3", "m4a", "wav", "amr", "aac", "ogg");

  private final Gson gson = new Gson();
  private final HttpServer server;
  private final Path dataDir;
  private final Path storeDir;
  private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();

  private BackendStub(int port, Path dataDir, Path storeDir) throws IOException {
    this.dataDir = dataDir;
    this.storeDir = storeDir;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(API_PATH, this::handle);
  }

  /** Starts on 127.0.0.1:port (0 = a free port); submissions go to a new temp dir. */
  public static BackendStub start(int port, Path dataDir) throws IOException {
    return start(port, dataDir, Files.createTempDirectory("offcollect-stub-"));
  }

  public static BackendStub start(int port, Path dataDir, Path storeDir) throws IOException {
    BackendStub stub = new BackendStub(port, dataDir, storeDir);
    stub.server.start();
    return stub;
  }

  /** The app's base URL on this stand-in, e.g. http://127.0.0.1:8080/offcollect/api/ */
  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH;
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    Path data = Path.of(args.length > 1 ? args[1] : "stubs/backend/data");
    BackendStub stub = args.length > 2
        ? start(port, data, Path.of(args[2])) : start(port, data);
    System.out.println(stub.baseUrl());
    System.out.println("submissions: " + stub.storeDir);
  }

  // ---- dispatch ----

  private void handle(HttpExchange ex) throws IOException {
    try {
      String endpoint = ex.getRequestURI().getPath().substring(API_PATH.length());
      String method = ex.getRequestMethod();
      switch (endpoint) {
        case "agent_auth.php" -> { if (is(ex, method, "POST")) agentAuth(ex); }
        case "check_agent_status.php" -> { if (is(ex, method, "POST")) agentStatus(ex); }
        case "forms.php" -> { if (is(ex, method, "GET")) forms(ex); }
        case "responses_submit.php" -> { if (is(ex, method, "POST")) submit(ex); }
        case "get_agent_response_count.php" -> { if (is(ex, method, "GET")) responseCount(ex); }
        default -> fail(ex, 404, "Endpoint not found");
      }
    } catch (RuntimeException e) {
      fail(ex, 400, "Bad request: " + e.getMessage());
    } finally {
      ex.close();
    }
  }

  private boolean is(HttpExchange ex, String method, String wanted) throws IOException {
    if (method.equals(wanted)) return true;
    fail(ex, 405, "Method not allowed");
    return false;
  }

  // ---- endpoints ----

  private void agentAuth(HttpExchange ex) throws IOException {
    JsonObject req = readJson(ex);
    String username = str(req, "username");
    String password = str(req, "password");
    if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
      fail(ex, 400, "Username and password are required");
      return;
    }
    JsonObject agent = null;
    for (JsonElement e : agents()) {
      if (username.equals(str(e.getAsJsonObject(), "username"))) agent = e.getAsJsonObject();
    }
    if (agent == null || !password.equals(str(agent, "password"))) {
      fail(ex, 401, "Invalid username or password");
      return;
    }
    if (!agent.get("is_active").getAsBoolean()) {
      fail(ex, 403, "User Account Deactivated. Contact Admin.");
      return;
    }
    String token = UUID.randomUUID().toString().replace("-", "")
        + UUID.randomUUID().toString().replace("-", "");
    long expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
    JsonObject session = new JsonObject();
    session.addProperty("agent_id", str(agent, "agent_id"));
    session.addProperty("expires_at", expiresAt);
    tokens.put(token, session);

    JsonObject data = agent.deepCopy();
    data.remove("password");
    data.addProperty("token", token);
    data.addProperty("expires_at", expiresAt);
    JsonObject res = ok("Login successful");
    res.add("data", data);
    send(ex, 200, res);
  }

  private void agentStatus(HttpExchange ex) throws IOException {
    JsonObject agent = agent(str(readJson(ex), "agent_id"));
    if (agent == null) {
      fail(ex, 404, "Agent not found");
      return;
    }
    JsonObject data = new JsonObject();
    data.addProperty("agent_id", str(agent, "agent_id"));
    data.addProperty("agent_name", str(agent, "agent_name"));
    data.add("is_active", agent.get("is_active"));
    JsonObject res = ok(null);
    res.add("data", data);
    send(ex, 200, res);
  }

  private void forms(HttpExchange ex) throws IOException {
    if (tokenAgent(ex) == null) {
      fail(ex, 401, "Invalid or expired token");
      return;
    }
    JsonArray forms = new JsonArray();
    try (Stream<Path> files = Files.list(dataDir.resolve("forms"))) {
      for (Path f : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
        JsonObject form = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
        form.addProperty("schema_json", gson.toJson(form.remove("schema")));
        forms.add(form);
      }
    }
    JsonObject res = ok(null);
    res.add("forms", forms);
    send(ex, 200, res);
  }

  private void submit(HttpExchange ex) throws IOException {
    String agentId = tokenAgent(ex);
    if (agentId == null) {
      fail(ex, 401, "Invalid or expired token");
      return;
    }
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    byte[] body = ex.getRequestBody().readAllBytes();
    JsonObject payload;
    Map<String, Part> files = new HashMap<>(); // answer key -> its file part
    if (type != null && type.startsWith("multipart/form-data")) {
      String payloadText = null;
      for (Part p : multipart(body, type)) {
        if (p.filename == null) {
          if (p.name.equals("payload")) payloadText = new String(p.content, StandardCharsets.UTF_8);
          continue;
        }
        String ext = p.filename.contains(".")
            ? p.filename.substring(p.filename.lastIndexOf('.') + 1).toLowerCase() : "";
        if (!ALLOWED_EXT.contains(ext)) {
          fail(ex, 400, "File type not allowed: " + p.filename);
          return;
        }
        files.put(p.name, p);
      }
      if (payloadText == null) {
        fail(ex, 400, "Missing payload part");
        return;
      }
      payload = JsonParser.parseString(payloadText).getAsJsonObject();
    } else {
      payload = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }
    if (!payload.has("form_id") || !payload.has("answers") || !payload.get("answers").isJsonObject()) {
      fail(ex, 400, "form_id and answers are required");
      return;
    }
    int formId = payload.get("form_id").getAsInt();
    if (!Files.exists(dataDir.resolve("forms").resolve(formId + ".json"))) {
      fail(ex, 400, "Unknown form " + formId);
      return;
    }
    JsonObject answers = payload.getAsJsonObject("answers");
    long id;
    synchronized (this) {
      Path all = storeDir.resolve("submissions");
      Files.createDirectories(all);
      try (Stream<Path> dirs = Files.list(all)) {
        id = dirs.mapToLong(d -> Long.parseLong(d.getFileName().toString())).max().orElse(0) + 1;
      }
      Path dir = Files.createDirectories(all.resolve(Long.toString(id)));
      for (Part f : files.values()) {
        // The stored name keeps only safe characters, so no part can write outside its folder.
        String safe = (f.name + "_" + f.filename).replaceAll("[^A-Za-z0-9.-]", "_");
        Files.createDirectories(dir.resolve("files"));
        Files.write(dir.resolve("files").resolve(safe), f.content);
        answers.addProperty(f.name, "files/" + safe);
      }
      JsonObject stored = new JsonObject();
      stored.addProperty("id", id);
      stored.addProperty("form_id", formId);
      stored.addProperty("agent_id", agentId);
      stored.add("agent_username", payload.get("agent_username"));
      stored.add("answers", answers);
      stored.add("created_at", payload.get("created_at"));
      stored.addProperty("received_at", Instant.now().toString());
      Files.writeString(dir.resolve("submission.json"), gson.toJson(stored));
    }
    JsonObject res = ok("Survey submitted");
    res.addProperty("id", id);
    send(ex, 200, res);
  }

  private void responseCount(HttpExchange ex) throws IOException {
    Map<String, String> q = query(ex);
    String agentId = q.get("agent_id");
    if (agentId == null || agent(agentId) == null) {
      fail(ex, 404, "Agent not found");
      return;
    }
    int count = 0;
    Path all = storeDir.resolve("submissions");
    if (Files.isDirectory(all)) {
      try (Stream<Path> dirs = Files.list(all)) {
        for (Path d : dirs.toList()) {
          JsonObject s = JsonParser.parseString(Files.readString(d.resolve("submission.json")))
              .getAsJsonObject();
          if (agentId.equals(str(s, "agent_id"))) count++;
        }
      }
    }
    JsonObject data = new JsonObject();
    data.addProperty("agent_id", agentId);
    data.addProperty("agent_username", q.getOrDefault("agent_username", ""));
    data.addProperty("total_survey_count", count);
    JsonObject res = ok(null);
    res.add("data", data);
    send(ex, 200, res);
  }

  // ---- helpers ----

  private JsonArray agents() throws IOException {
    return JsonParser.parseString(Files.readString(dataDir.resolve("agents.json"))).getAsJsonArray();
  }

  private JsonObject agent(String agentId) throws IOException {
    for (JsonElement e : agents()) {
      if (e.getAsJsonObject().get("agent_id").getAsString().equals(agentId)) return e.getAsJsonObject();
    }
    return null;
  }

  /** The agent id behind an issued, unexpired "Bearer <token>", or null. */
  private String tokenAgent(HttpExchange ex) {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !auth.startsWith("Bearer ")) return null;
    JsonObject session = tokens.get(auth.substring(7).trim());
    if (session == null || session.get("expires_at").getAsLong() <= System.currentTimeMillis()) {
      return null;
    }
    return session.get("agent_id").getAsString();
  }

  private static String str(JsonObject o, String key) {
    JsonElement e = o.get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static Map<String, String> query(HttpExchange ex) {
    Map<String, String> q = new HashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    if (raw == null) return q;
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return q;
  }

  private static JsonObject readJson(HttpExchange ex) throws IOException {
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    JsonElement e = JsonParser.parseString(body);
    return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
  }

  private static JsonObject ok(String message) {
    JsonObject res = new JsonObject();
    res.addProperty("success", true);
    if (message != null) res.addProperty("message", message);
    return res;
  }

  private void fail(HttpExchange ex, int code, String message) throws IOException {
    JsonObject res = new JsonObject();
    res.addProperty("success", false);
    res.addProperty("message", message);
    send(ex, code, res);
  }

  private void send(HttpExchange ex, int code, JsonObject body) throws IOException {
    byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  record Part(String name, String filename, byte[] content) {}

  private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
  private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

  /** Splits a multipart/form-data body; ISO-8859-1 maps bytes to chars one to one. */
  private static List<Part> multipart(byte[] body, String contentType) {
    Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
    if (!b.find()) throw new IllegalArgumentException("no multipart boundary");
    String text = new String(body, StandardCharsets.ISO_8859_1);
    String[] chunks = text.split(Pattern.quote("--" + b.group(1)));
    List<Part> parts = new ArrayList<>();
    for (int i = 1; i < chunks.length; i++) {
      String chunk = chunks[i];
      if (chunk.startsWith("--")) break; // closing delimiter
      int split = chunk.indexOf("\r\n\r\n");
      if (split < 0) continue;
      String headers = chunk.substring(0, split);
      String content = chunk.substring(split + 4);
      if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
      Matcher n = NAME.matcher(headers);
      if (!n.find()) continue;
      Matcher f = FILENAME.matcher(headers);
      parts.add(new Part(n.group(1), f.find() ? f.group(1) : null,
          content.getBytes(StandardCharsets.ISO_8859_1)));
    }
    return parts;
  }
}
