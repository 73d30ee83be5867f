/*
 * Stand-in for the app's streaming backend, which cannot be had: an HTTPS server on 127.0.0.1
 * that answers every endpoint the app calls at baseUrl + "xml5/<name>" (POST, JSON body) from its
 * data file (catalogue.json beside this file) and from what was sent to it, and serves placeholder
 * images (solid-colour PNGs drawn per request) and placeholder streams (a one-segment HLS list,
 * its segment, a WebVTT file). Image and stream addresses are built from the host:port the
 * request came to.
 *
 * Start: main(String[]) alone, or start() from a test (same JVM; returns the base URL).
 * System properties (read at start):
 *   backend.port              port on 127.0.0.1, default 18443 (443 is also tried, quietly, for
 *                             the guide hosts guide.example / epg.example)
 *   backend.keystore          PKCS12 key store with the self-signed certificate, default
 *                             target/backend-stub.p12; made with the JDK's keytool when missing.
 *                             The app's JVM trusts it through -Djavax.net.ssl.trustStore=<it>
 *                             and -Djavax.net.ssl.trustStorePassword=<password>.
 *   backend.keystore.password default changeit
 *   backend.data              data file, default stubs/backend/catalogue.json
 *
 * Names chosen here for the app's missing strings (the app calls baseUrl + "xml5/" + string):
 *   related_movies1 = "DetallePelicula.php"  (movie details)
 *   related_movies2 = "DetalleSerie.php"     (series details)
 *   related_movies3 = "Peticion.php"         (request a title)
 * Device activation (a sign-in service; any body): xml5/Activacion.php answers the account's
 * values under the names of the datos fields they go to: profileId (first profile's code,
 * account * 10 + profile digit), avatarName (the "c" code), model, userId (adult PIN),
 * credential (stream credential), duration (the "stb" device id), position (the "unico" device id),
 * title, software (shown in Settings), hours (shown in Settings); plus activado (true unless a test has called setDeviceLinked(false)) and perfiles [{perfil (code), nombre, avatar}].
 *
 * The account checks (ChecarCuenta*.php) answer status 11 (unlinked) when the account number or
 * device ids differ from the data, 12 when the data marks the account deactivated, and otherwise
 * 13 (expired) unless a test has called setAccountActive(account, true); then status 1.
 * The update check xml5/actualizacion.json answers {version, nombre, url}.
 * All state (positions, favourites, profiles, requests, active accounts) lives in this class's
 * statics, so it belongs to the class loader that started the server.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.Normalizer;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStub {
    private static final Object LOCK = new Object();
    private static String baseUrl;
    private static Map<String, Object> account;
    private static final List<Map<String, Object>> titles = new ArrayList<Map<String, Object>>();
    private static List<Map<String, Object>> channels;
    private static Map<String, Object> data;
    private static final Map<String, String> lastBodies = new HashMap<String, String>();
    private static final Set<String> activeAccounts = new HashSet<String>();
    private static boolean deviceLinked = true;
    /** "profile|type|id|season|episode" -> watched position. */
    private static final Map<String, Long> positions = new HashMap<String, Long>();
    /** "profile|type|id" -> {season, episode} last reported, oldest first. */
    private static final LinkedHashMap<String, int[]> lastSeen = new LinkedHashMap<String, int[]>();
    /** "profile|channel number". */
    private static final Set<String> favourites = new HashSet<String>();
    /** "profile|type|key". */
    private static final Set<String> requests = new HashSet<String>();
    /** profile -> "model|player" as reported by RecabaModelos. */
    private static final Map<String, String> models = new HashMap<String, String>();

    private BackendStub() {
    }

    public static void main(String[] args) {
        System.out.println("Backend stand-in at " + start());
        System.out.println("Give the app's JVM -Djavax.net.ssl.trustStore=" + keyStoreFile().getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + keyStorePassword());
    }

    /** Starts the server once; later calls return the same base URL, "https://127.0.0.1:PORT/". */
    public static String start() {
        synchronized (LOCK) {
            if (baseUrl != null) return baseUrl;
            try {
                load();
                SSLContext ssl = sslContext();
                int port = Integer.parseInt(System.getProperty("backend.port", "18443"));
                listen(ssl, port);
                if (port != 443) {
                    try {
                        listen(ssl, 443);
                    } catch (IOException e) {
                        // Port 443 is not ours to take: the guide hosts stay unreachable.
                    }
                }
                baseUrl = "https://127.0.0.1:" + port + "/";
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
            return baseUrl;
        }
    }

    /** Marks an account number (the profile code without its last digit) as paid up or not. */
    public static void setAccountActive(String account, boolean active) {
        synchronized (LOCK) {
            if (active) activeAccounts.add(account.trim());
            else activeAccounts.remove(account.trim());
        }
    }

    /** Marks the account deactivated or not, as its data file may. */
    public static void setAccountDeactivated(boolean deactivated) {
        synchronized (LOCK) {
            account.put("desactivada", deactivated);
        }
    }

    /** Whether the device activation answers this device as linked to the account (it does at start). */
    public static void setDeviceLinked(boolean linked) {
        synchronized (LOCK) {
            deviceLinked = linked;
        }
    }

    /** The body last posted to an endpoint, e.g. "Videos_vistosP.php" or "programacion7.php"; null if none. */
    public static String lastBody(String endpoint) {
        synchronized (LOCK) {
            String body = lastBodies.get(endpoint);
            return body != null ? body : lastBodies.get("xml5/" + endpoint);
        }
    }

    private static File keyStoreFile() {
        return new File(System.getProperty("backend.keystore", "target/backend-stub.p12"));
    }

    private static String keyStorePassword() {
        return System.getProperty("backend.keystore.password", "changeit");
    }

    @SuppressWarnings("unchecked")
    private static void load() throws IOException {
        File file = new File(System.getProperty("backend.data", "stubs/backend/catalogue.json"));
        InputStream in = file.exists() ? new FileInputStream(file) : BackendStub.class.getResourceAsStream("catalogue.json");
        if (in == null) throw new IOException("no data file " + file);
        try {
            data = (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        account = map(data, "cuenta");
        for (Map<String, Object> t : list(data, "peliculas")) { t.put("tipo", 1L); titles.add(t); }
        for (Map<String, Object> t : list(data, "series")) { t.put("tipo", 2L); titles.add(t); }
        channels = list(data, "canales");
    }

    private static SSLContext sslContext() throws Exception {
        File file = keyStoreFile();
        String password = keyStorePassword();
        if (!file.exists()) {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) dir.mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                    "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost,dns:guide.example,dns:epg.example",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", password, "-keypass", password)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed for " + file);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file);
        try {
            store.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    private static void listen(SSLContext ssl, int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "https://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()) + "/";
            String name = path.substring(1);
            if (name.startsWith("img/") || name.startsWith("avatars/")) {
                type = "image/png";
                out = name.startsWith("img/") ? png(name, 40, 60) : png(name, 64, 64);
            } else if (name.startsWith("media/")) {
                String file = name.substring(6);
                String stem = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
                type = file.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : file.endsWith(".ts") ? "video/mp2t"
                        : file.endsWith(".vtt") ? "text/vtt" : "application/octet-stream";
                out = (file.endsWith(".m3u8") ? "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n" + stem + ".ts\n#EXT-X-ENDLIST\n"
                        : file.endsWith(".vtt") ? "WEBVTT\n\n00:00:00.000 --> 00:00:05.000\n" + stem + "\n"
                        : "placeholder " + file).getBytes(StandardCharsets.UTF_8);
                if (file.endsWith(".ts")) {
                    // Four MPEG-TS null packets.
                    out = new byte[188 * 4];
                    java.util.Arrays.fill(out, (byte) 0xFF);
                    for (int i = 0; i < out.length; i += 188) {
                        out[i] = 0x47;
                        out[i + 1] = 0x1F;
                        out[i + 3] = 0x10;
                    }
                }
            } else {
                Map<String, Object> params = params(body, exchange.getRequestURI().getRawQuery());
                Object answer;
                synchronized (LOCK) {
                    lastBodies.put(name, body);
                    answer = endpoint(name, params, base);
                }
                if (answer == null) {
                    code = 404;
                    answer = "{}";
                }
                out = (answer instanceof String ? (String) answer : Json.write(answer)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    private static Object endpoint(String name, Map<String, Object> p, String base) {
        int user = num(p, "usuario");
        switch (name) {
            case "xml5/Home3P-pruebas.php":
            case "xml5/Home4P.php":
                return home(num(p, "cta"), base);
            case "xml5/Peliculas-n2P.php":
                return rows(withEmptyCard(byGenre(section(num(p, "cate")), base)));
            case "xml5/Series-n2P.php":
            case "xml5/Series-n3P.php":
                return rows(withEmptyCard(byGenre(section(2), base)));
            case "xml5/Tv-epg1.php":
                return channelRows("tv", base);
            case "xml5/Tv-deportes.php":
                return channelRows("deportes", base);
            case "xml5/Tv-Adultos.php":
                return channelRows("adultos", base);
            case "xml5/buscarVideos2P.php":
            case "xml5/buscarVideos3P.php":
                return search(str(p, "nombre"), base);
            case "xml5/Milista.php":
                return myList(p.containsKey("cta") ? num(p, "cta") : user, base);
            case "xml5/Capitulos-n2P.php":
                return episodes(num(p, "cta"), num(p, "serie"), num(p, "temporada"), base);
            case "xml5/Videos_vistosP.php":
                save(user, 1, num(p, "video"), 0, 0, lng(p, "duracion"));
                return ok(true);
            case "xml5/Videos_vistos_seriesP.php":
                save(user, 2, num(p, "serie"), num(p, "temporada"), num(p, "episodio"), lng(p, "duracion"));
                return ok(true);
            case "xml5/AgregarMiListaTvP.php": {
                // "tipo" is the star the screen shows: 1 (not a favourite) adds, 2 removes.
                String key = user + "|" + num(p, "canal");
                return ok(num(p, "tipo") == 2 ? favourites.remove(key) : favourites.add(key));
            }
            case "xml5/ChecarCanalTvP.php":
                return ok(favourites.contains(user + "|" + num(p, "canal")));
            case "xml5/ChecaUdp.php": {
                Map<String, Object> channel = channel("numero", String.valueOf(num(p, "canal")));
                return ok(channel != null && num(channel, "udp") == 1);
            }
            case "xml5/RecabaModelos.php":
                models.put(String.valueOf(user), str(p, "modelo") + "|" + num(p, "reproductor"));
                return ok(true);
            case "xml5/ChecarCuentaEWP-2.php":
            case "xml5/ChecarCuentaEWPeliculas.php":
                return accountCheck(p, 1, num(p, "video"), base);
            case "xml5/ChecarCuentaEWSP-2.php":
            case "xml5/ChecarCuentaEWSeries.php":
                return accountCheck(p, 2, num(p, "serie"), base);
            case "xml5/Avatars.php":
                return avatars();
            case "xml5/agregarUsuarioPerfil.php":
                return addProfile(num(p, "cta"), str(p, "usuario"));
            case "xml5/grabarPerfil.php": {
                Map<String, Object> profile = profile(num(p, "cta"), num(p, "perfil"));
                if (profile != null) profile.put("nombre", str(p, "usuario"));
                return ok(profile != null);
            }
            case "xml5/grabarAvatar.php": {
                Map<String, Object> profile = profile(num(p, "cta"), num(p, "perfil"));
                if (profile != null) profile.put("avatar", str(p, "anuevo"));
                return ok(profile != null);
            }
            case "xml5/borrarPerfil.php":
                return ok(list(account, "perfiles").remove(profile(num(p, "cta"), num(p, "perfil"))));
            case "xml5/actualizacion.json": {
                Map<String, Object> update = map(data, "actualizacion");
                return obj("version", update.get("version"), "nombre", update.get("nombre"),
                        "url", base + "media/" + str(update, "archivo"));
            }
            case "xml5/DetallePelicula.php":
                return movieDetails(user, num(p, "video"), base);
            case "xml5/DetalleSerie.php":
                return seriesDetails(user, num(p, "video"), num(p, "temporada"), num(p, "capitulo"), base);
            case "xml5/Peticion.php":
                return obj("respuesta", requests.add(user + "|" + num(p, "tipo") + "|" + num(p, "video")));
            case "xml5/Activacion.php":
                return activation();
            case "programacion6.php":
            case "programacion7.php":
                return guide(str(p, "canal"), num(p, "desfase"), user, num(p, "canal2"));
            default:
                return null;
        }
    }

    // ---- lists in rows: {"videos2":[{"category":..,"videos":[card..]}]}, "{}" when nothing ----

    private static Object rows(Map<String, List<Object>> rows) {
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> row : rows.entrySet()) {
            if (!row.getValue().isEmpty()) out.add(obj("category", row.getKey(), "videos", row.getValue()));
        }
        return out.isEmpty() ? "{}" : obj("videos2", out);
    }

    private static void add(Map<String, List<Object>> rows, String row, Object card) {
        if (!rows.containsKey(row)) rows.put(row, new ArrayList<Object>());
        rows.get(row).add(card);
    }

    // Title rows open with an empty num-0 card: focusing it is what shows the home screens' menu again.
    private static Map<String, List<Object>> withEmptyCard(Map<String, List<Object>> rows) {
        for (List<Object> row : rows.values()) {
            if (!row.isEmpty()) row.add(0, obj("card", "nada", "title", "", "description", "", "video", "nada", "tipo", 0, "num", 0,
                    "trailer", "nada", "numero2", 0, "temporadas", 0, "subtitulo", "", "liga", "nada", "tipoVideo", 0,
                    "id", "notv", "desfase", 0, "udp", 0));
        }
        return rows;
    }

    private static Map<String, List<Object>> byGenre(List<Map<String, Object>> list, String base) {
        Map<String, List<Object>> rows = new LinkedHashMap<String, List<Object>>();
        for (Map<String, Object> t : list) {
            add(rows, str(t, "genero"), card(t, base));
        }
        return rows;
    }

    private static List<Map<String, Object>> section(int section) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : titles) {
            for (Object s : list(t, "secciones")) {
                if (((Number) s).intValue() == section) out.add(t);
            }
        }
        return out;
    }

    private static Object home(int profile, String base) {
        List<Object> watching = new ArrayList<Object>();
        List<String> keys = new ArrayList<String>(lastSeen.keySet());
        Collections.reverse(keys);
        for (String key : keys) {
            String[] f = key.split("\\|");
            int[] at = lastSeen.get(key);
            Map<String, Object> t = title(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
            if (f[0].equals(String.valueOf(profile)) && t != null
                    && position(profile, num(t, "tipo"), num(t, "id"), at[0], at[1]) > 0) {
                watching.add(card(t, base));
            }
        }
        Map<String, List<Object>> rows = new LinkedHashMap<String, List<Object>>();
        rows.put("Continuar Viendo", watching);
        rows.putAll(byGenre(titles, base));
        return rows(withEmptyCard(rows));
    }

    private static Object search(String text, String base) {
        String wanted = plain(text.trim());
        Map<String, List<Object>> rows = new LinkedHashMap<String, List<Object>>();
        rows.put("Peliculas", new ArrayList<Object>());
        rows.put("Series", new ArrayList<Object>());
        for (Map<String, Object> t : titles) {
            if (!wanted.isEmpty() && plain(str(t, "titulo")).contains(wanted)) {
                rows.get(num(t, "tipo") == 1 ? "Peliculas" : "Series").add(card(t, base));
            }
        }
        return rows(withEmptyCard(rows));
    }

    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static Object channelRows(String section, String base) {
        Map<String, List<Object>> rows = new LinkedHashMap<String, List<Object>>();
        for (Map<String, Object> c : channels) {
            if (str(c, "seccion").equals(section)) add(rows, str(c, "categoria"), channelCard(c, base));
        }
        return rows(rows);
    }

    private static Object myList(int profile, String base) {
        Map<String, List<Object>> rows = new LinkedHashMap<String, List<Object>>();
        rows.put("Mi Lista", new ArrayList<Object>());
        for (Map<String, Object> c : channels) {
            if (favourites.contains(profile + "|" + num(c, "numero"))) rows.get("Mi Lista").add(channelCard(c, base));
        }
        return rows(rows);
    }

    private static Map<String, Object> card(Map<String, Object> t, String base) {
        int type = num(t, "tipo");
        int id = num(t, "id");
        String slug = (type == 1 ? "pelicula-" : "serie-") + id;
        return obj("card", base + "img/" + slug + ".png", "title", str(t, "titulo"), "description", str(t, "descripcion"),
                "video", String.valueOf(id), "tipo", type, "num", id,
                "trailer", Boolean.TRUE.equals(t.get("trailer")) ? base + "media/trailer-" + slug + ".m3u8" : "nada",
                "numero2", 0, "temporadas", type == 2 ? list(t, "temporadas").size() : 0,
                "subtitulo", str(t, "genero") + " - " + num(t, "anio"), "liga", "nada", "tipoVideo", type,
                "id", "notv", "desfase", 0, "udp", 0);
    }

    private static Map<String, Object> channelCard(Map<String, Object> c, String base) {
        int number = num(c, "numero");
        String stream = base + "media/canal-" + number + ".m3u8";
        return obj("card", base + "img/canal-" + number + ".png", "title", str(c, "nombre"), "description", str(c, "descripcion"),
                "video", stream, "tipo", 3, "num", number, "trailer", "nada", "numero2", number, "temporadas", 0,
                "subtitulo", str(c, "categoria"), "liga", stream, "tipoVideo", 3,
                "id", str(c, "id"), "desfase", num(c, "desfase"), "udp", num(c, "udp"));
    }

    // ---- titles, seasons, episodes ----

    private static Map<String, Object> title(int type, int id) {
        for (Map<String, Object> t : titles) {
            if (num(t, "tipo") == type && num(t, "id") == id) return t;
        }
        return null;
    }

    private static List<Map<String, Object>> chapters(Map<String, Object> series, int season) {
        for (Map<String, Object> s : list(series, "temporadas")) {
            if (num(s, "temporada") == season) return list(s, "capitulos");
        }
        return Collections.emptyList();
    }

    private static int[] next(Map<String, Object> series, int season, int episode) {
        if (episode < chapters(series, season).size()) return new int[] {season, episode + 1};
        return chapters(series, season + 1).isEmpty() ? null : new int[] {season + 1, 1};
    }

    private static Object episodes(int profile, int seriesId, int season, String base) {
        Map<String, Object> series = title(2, seriesId);
        if (series == null || chapters(series, season).isEmpty()) return "{}";
        List<Object> out = new ArrayList<Object>();
        List<Map<String, Object>> chapters = chapters(series, season);
        for (int e = 1; e <= chapters.size(); e++) out.add(episode(profile, series, season, e, base));
        // The screen keeps the last entry hidden as the episode that follows the season; after
        // the last season it is an entry of season 0, so nothing plays on.
        if (!chapters(series, season + 1).isEmpty()) out.add(episode(profile, series, season + 1, 1, base));
        else out.add(obj("temporada", 0, "episodio", 0, "titulo", "", "descripcion", "", "poster", "nada", "duracion", 0));
        return obj("videos2", out);
    }

    private static Map<String, Object> episode(int profile, Map<String, Object> series, int season, int e, String base) {
        Map<String, Object> chapter = chapters(series, season).get(e - 1);
        int id = num(series, "id");
        return obj("temporada", season, "episodio", e, "titulo", str(chapter, "titulo"), "descripcion", str(chapter, "descripcion"),
                "poster", base + "img/serie-" + id + "-" + season + "-" + e + ".png", "duracion", position(profile, 2, id, season, e));
    }

    private static void save(int profile, int type, int id, int season, int episode, long position) {
        positions.put(profile + "|" + type + "|" + id + "|" + season + "|" + episode, position);
        String key = profile + "|" + type + "|" + id;
        lastSeen.remove(key);
        lastSeen.put(key, new int[] {season, episode});
    }

    private static long position(int profile, int type, int id, int season, int episode) {
        Long position = positions.get(profile + "|" + type + "|" + id + "|" + season + "|" + episode);
        return position == null ? 0 : position;
    }

    /** Same type and genre, as {poster, titulo, clave, num}. */
    private static List<Object> similar(Map<String, Object> t, String base) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> o : titles) {
            if (o != t && num(o, "tipo") == num(t, "tipo") && str(o, "genero").equals(str(t, "genero"))) out.add(pick(o, base));
        }
        return out;
    }

    /** Titles of this type still missing from the catalogue (num 0: the screen offers to request them), then other genres. */
    private static List<Object> recommended(Map<String, Object> t, String base) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> r : list(data, "peticiones")) {
            if (num(r, "tipo") == num(t, "tipo")) {
                out.add(obj("poster", base + "img/peticion-" + num(r, "clave") + ".png", "titulo", str(r, "titulo"),
                        "clave", num(r, "clave"), "num", 0));
            }
        }
        for (Map<String, Object> o : titles) {
            if (num(o, "tipo") == num(t, "tipo") && !str(o, "genero").equals(str(t, "genero"))) out.add(pick(o, base));
        }
        return out;
    }

    private static Map<String, Object> pick(Map<String, Object> t, String base) {
        int id = num(t, "id");
        return obj("poster", base + "img/" + (num(t, "tipo") == 1 ? "pelicula-" : "serie-") + id + ".png",
                "titulo", str(t, "titulo"), "clave", id, "num", id);
    }

    private static Object movieDetails(int profile, int id, String base) {
        Map<String, Object> t = title(1, id);
        if (t == null) return "{}";
        return obj("titulo", str(t, "titulo"), "descripcion", str(t, "descripcion"), "poster", base + "img/pelicula-" + id + ".png",
                "anio", num(t, "anio"), "duracion2", num(t, "minutos"), "recomendaciones", similar(t, base),
                "recomendaciones2", recommended(t, base), "duracion", position(profile, 1, id, 0, 0),
                "anterior", 0, "siguiente", 0, "sources2", "nada");
    }

    /** Season 0 (as the home screens send) means the episode last reported by this profile, or the first. */
    private static Object seriesDetails(int profile, int id, int season, int episode, String base) {
        Map<String, Object> t = title(2, id);
        if (t == null) return "{}";
        int[] at = lastSeen.get(profile + "|2|" + id);
        if (season > 0 && Math.max(episode, 1) <= chapters(t, season).size()) at = new int[] {season, Math.max(episode, 1)};
        else if (at == null || at[1] < 1 || at[1] > chapters(t, at[0]).size()) at = new int[] {1, 1};
        int[] next = next(t, at[0], at[1]);
        List<Object> seasons = new ArrayList<Object>();
        for (Map<String, Object> s : list(t, "temporadas")) {
            seasons.add(obj("temporada", String.valueOf(num(s, "temporada")), "capitulos", String.valueOf(list(s, "capitulos").size())));
        }
        return obj("temporada", at[0], "episodio", at[1], "numtemporadas", seasons.size(),
                "titulo", str(t, "titulo"), "descripcion", str(t, "descripcion"), "poster", base + "img/serie-" + id + ".png",
                "recomendaciones", similar(t, base), "recomendaciones2", recommended(t, base),
                "episodiosTem", seasons, "temporadas", seasons, "duracion", position(profile, 2, id, at[0], at[1]),
                "anterior", at[1] > 1 ? at[1] - 1 : 0, "siguiente", next == null ? 0 : next[1],
                "sources2", next == null ? "nada" : base + "media/serie-" + id + "-" + next[0] + "-" + next[1] + ".m3u8",
                "temporada2", next == null ? 0 : next[0], "capitulo2", next == null ? 0 : next[1]);
    }

    // ---- account, device, profiles ----

    private static Object accountCheck(Map<String, Object> p, int type, int id, String base) {
        int number = num(p, "num");
        boolean linked = number == num(account, "numero") && num(p, "stb") == num(account, "stb")
                && num(p, "unico") == num(account, "unico");
        int status = !linked ? 11 : Boolean.TRUE.equals(account.get("desactivada")) ? 12
                : activeAccounts.contains(String.valueOf(number)) ? 1 : 13;
        String message = status == 11 ? "Cuenta desligada" : status == 12 ? "Cuenta desactivada"
                : status == 13 ? "Cuenta expirada" : "Cuenta activa";
        int season = num(p, "temporada");
        int episode = num(p, "episodio");
        Map<String, Object> t = title(type, id);
        boolean exists = t != null && (type == 1 || (episode >= 1 && episode <= chapters(t, season).size()));
        int[] next = exists && type == 2 ? next(t, season, episode) : null;
        String stream = base + "media/" + (type == 1 ? "pelicula-" + id : "serie-" + id + "-" + season + "-" + episode);
        boolean play = status == 1 && exists;
        return obj("status", status, "mensaje", message, "email", str(account, "email"),
                "video", play ? stream + ".m3u8" : "nada",
                "subtitulo", play && num(t, "subtitulos") > 0 ? stream + ".vtt" : "nada",
                "temsig", next == null ? 0 : next[0], "epsig", next == null ? 0 : next[1],
                "audios", t == null ? 0 : num(t, "audios"), "subtitulos", t == null ? 0 : num(t, "subtitulos"),
                "subtituloactivado", t == null ? 0 : num(t, "subtituloactivado"));
    }

    private static Object activation() {
        int number = num(account, "numero");
        List<Object> profiles = new ArrayList<Object>();
        for (Map<String, Object> pr : list(account, "perfiles")) {
            profiles.add(obj("perfil", number * 10 + num(pr, "perfil"), "nombre", str(pr, "nombre"), "avatar", str(pr, "avatar")));
        }
        List<Map<String, Object>> all = list(account, "perfiles");
        return obj("activado", deviceLinked, "profileId", all.isEmpty() ? 0 : number * 10 + num(all.get(0), "perfil"),
                "avatarName", str(account, "c"), "model", str(account, "modelo"), "userId", num(account, "pin"),
                "credential", str(account, "credencial"), "duration", num(account, "stb"), "position", num(account, "unico"),
                "title", str(account, "titulo"), "software", str(account, "software"), "hours", num(account, "horario"),
                "perfiles", profiles);
    }

    /** A profile is named by its digit or by its full code (account * 10 + digit). */
    private static Map<String, Object> profile(int number, int profile) {
        if (number != num(account, "numero")) return null;
        for (Map<String, Object> pr : list(account, "perfiles")) {
            if (num(pr, "perfil") == profile || number * 10 + num(pr, "perfil") == profile) return pr;
        }
        return null;
    }

    /** Answers the new profile's code as plain digits; "0" when the account is unknown or has nine profiles. */
    private static String addProfile(int number, String name) {
        if (number != num(account, "numero")) return "0";
        for (int digit = 1; digit <= 9; digit++) {
            if (profile(number, digit) == null) {
                list(account, "perfiles").add(obj("perfil", digit, "nombre", name, "avatar", "avatar11.png"));
                return String.valueOf(number * 10 + digit);
            }
        }
        return "0";
    }

    private static Object avatars() {
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> group : list(data, "avatares")) {
            List<Object> cards = new ArrayList<Object>();
            for (Object name : (List<?>) group.get("avatares")) cards.add(obj("avatar", name));
            rows.add(obj("category", str(group, "categoria"), "videos", cards));
        }
        return obj("videos2", rows);
    }

    // ---- programme guide: the programme on now at the channel (local time + "desfase" hours) and the two after it ----

    private static Object guide(String id, int offset, int profile, int number) {
        Map<String, Object> c = channel("id", id);
        List<Object> out = new ArrayList<Object>();
        List<Map<String, Object>> programmes = c == null ? Collections.<Map<String, Object>>emptyList() : list(c, "programas");
        if (!programmes.isEmpty()) {
            String now = LocalTime.now().plusHours(offset).toString().substring(0, 5);
            int current = programmes.size() - 1;
            for (int i = 0; i < programmes.size(); i++) {
                if (str(programmes.get(i), "inicio").compareTo(now) <= 0) current = i;
            }
            for (int k = 0; k < 3; k++) {
                Map<String, Object> on = programmes.get((current + k) % programmes.size());
                Map<String, Object> after = programmes.get((current + k + 1) % programmes.size());
                out.add(obj("titulo", str(on, "titulo"), "horario", str(on, "inicio") + " - " + str(after, "inicio"),
                        "desc", str(on, "desc")));
            }
        }
        return obj("activo", favourites.contains(profile + "|" + number), "videos2", out);
    }

    private static Map<String, Object> channel(String key, String value) {
        for (Map<String, Object> c : channels) {
            if (str(c, key).equals(value)) return c;
        }
        return null;
    }

    // ---- small helpers ----

    private static Map<String, Object> ok(boolean success) {
        return obj("success", success);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> m, String key) {
        return (Map<String, Object>) m.get(key);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static long lng(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int num(Map<String, Object> m, String key) {
        return (int) lng(m, key);
    }

    /** A JSON object body, or a form body, plus query parameters. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(String body, String query) {
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        String text = body.trim();
        if (text.startsWith("{")) p.putAll((Map<String, Object>) Json.parse(text));
        else if (!text.isEmpty()) query = query == null ? text : query + "&" + text;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                try {
                    p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A solid-colour RGB PNG, its colour taken from the file name. */
    private static byte[] png(String name, int width, int height) throws IOException {
        int rgb = name.hashCode() | 0x404040;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            pixels.write(0);
            for (int x = 0; x < width; x++) {
                pixels.write(rgb >> 16);
                pixels.write(rgb >> 8);
                pixels.write(rgb);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
        deflater.write(pixels.toByteArray());
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        out.write(ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(name);
        out.write(content);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
