// Stand-in for the app's web API, which can't be had; written for tests and local runs.
// It does the real work from its own in-memory state, seeded from stubs/server/seed.json.
// Run: java -cp gson-2.13.2.jar stubs/server/stubserver/ApiServer.java 8080   (from /work/main)
package stubserver;

import com.google.gson.*;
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
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class ApiServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter DAY_FR = DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.FRENCH);
    static final DateTimeFormatter DAY_SHORT = DateTimeFormatter.ofPattern("EEEE dd/MM/yyyy", Locale.FRENCH);
    static final String SESSION = "Session expirée, veuillez vous reconnecter";
    static final String TAKEN = "Ce créneau vient d'être réservé, choisissez-en un autre";
    static final String NOT_FOUND = "Ce rendez-vous est introuvable";

    /** An answer with status "error": thrown by handlers, sent as HTTP 200. */
    static class Err extends RuntimeException {
        Err(String message) { super(message); }
    }

    static class Customer {
        int id;
        String civilite = "", nom = "", prenom = "", email = "", password = "", tel = "", mobile = "", naissance = "";
        boolean blacklisted;
        byte[] photo;
        String token;
    }

    static class Rdv {
        int id, userId;
        String salonId, staffId, comment;
        boolean alerte;
        LocalDateTime start, end;
        List<JsonObject> prestations;
        byte[] suggestion;
    }

    // recorded state, read by tests
    public final List<String> pushRegistrations = Collections.synchronizedList(new ArrayList<>());
    public final List<String> positions = Collections.synchronizedList(new ArrayList<>());
    public final List<String> geolocNotifications = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer http;
    private final List<JsonObject> salons = new ArrayList<>();
    private final Set<String> blacklist = new HashSet<>();
    private final Map<String, JsonObject> prestations = new HashMap<>(); // id -> prestation with commercantId
    private final Map<Integer, Customer> users = new LinkedHashMap<>();
    private final Map<Integer, Rdv> rdvs = new LinkedHashMap<>();
    private final byte[] salonJpeg;
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 1, nextRdv = 1;

    private ApiServer(int port) throws IOException {
        JsonObject seed = JsonParser.parseString(
                Files.readString(Path.of("stubs/server/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("blacklisted")) blacklist.add(e.getAsString().toLowerCase(Locale.ROOT));
        for (JsonElement e : seed.getAsJsonArray("salons")) {
            JsonObject s = e.getAsJsonObject();
            salons.add(s);
            for (JsonElement c : arr(s, "categorie_prestation"))
                for (JsonElement p : arr(c.getAsJsonObject(), "prestations")) {
                    JsonObject po = p.getAsJsonObject();
                    po.addProperty("commercantId", str(s, "id"));
                    prestations.put(str(po, "id"), po);
                }
        }
        salonJpeg = Files.readAllBytes(Path.of("stubs/server/salon.jpeg"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(null); // one request at a time
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ApiServer (stand-in web API) listening on http://127.0.0.1:" + s.port() + "/");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        synchronized (this) {
            try {
                String raw = ex.getRequestURI().getRawPath();
                String[] p = raw.replaceFirst("^/+", "").split("/", -1);
                for (int i = 0; i < p.length; i++) p[i] = decode(p[i].replace("+", "%2B"));
                if (p[0].equals("images")) { image(ex, p); return; }
                JsonObject out;
                try {
                    out = p.length >= 2 && p[0].equals("user") ? route(p, form(ex), ex) : null;
                } catch (Err e) {
                    out = error(e.getMessage());
                } catch (RuntimeException e) {
                    System.err.println("ApiServer: " + e);
                    out = error("Requête invalide");
                }
                if (out == null) send(ex, 404, json(error("Page introuvable")), "application/json; charset=utf-8");
                else send(ex, 200, json(out), "application/json; charset=utf-8");
            } finally {
                ex.close();
            }
        }
    }

    private static byte[] json(JsonObject o) { return GSON.toJson(o).getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** Query string and url-encoded body fields (body wins). */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((q == null ? "" : q) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            f.put(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
        }
        return f;
    }

    private void image(HttpExchange ex, String[] p) throws IOException {
        String last = p[p.length - 1];
        byte[] img = null;
        if (last.endsWith(".jpeg")) {
            int id = toInt(last.substring(0, last.length() - 5));
            if (p.length == 3 && p[1].equals("client_photo")) {
                Customer c = users.get(id);
                img = c == null ? null : c.photo;
            } else if (p.length == 3 && p[1].equals("client_suggestion")) {
                Rdv r = rdvs.get(id);
                img = r == null ? null : r.suggestion;
            } else img = salonJpeg;
        }
        if (img == null) send(ex, 404, new byte[0], "text/plain");
        else send(ex, 200, img, "image/jpeg");
    }

    // ---- routing ----

    private JsonObject route(String[] p, Map<String, String> f, HttpExchange ex) {
        switch (p[1] + "/" + (p.length - 2)) {
            case "connexion_commercant_tel/1": return connexion(p[2], ex);
            case "client_insert/0": return saveUser(null, f);
            case "client_insert/1": return saveUser(auth(p[2], f), f);
            case "client_login/1": return login(f);
            case "client_info/2": {
                JsonObject o = ok();
                o.add("user", userJson(auth(p[3], f)));
                return o;
            }
            case "client_photo_update/2": {
                Customer c = auth(p[3], f);
                c.photo = image64(f);
                return ok("Votre photo a bien été enregistrée");
            }
            case "is_blacklisted/2": {
                JsonObject o = ok();
                o.addProperty("is_blacklisted", auth(p[3], f).blacklisted);
                return o;
            }
            case "rds_by_client/2": return rdvList(p[2], auth(p[3], f));
            case "rd_delete/1": {
                String t = f.get("token_secu");
                Customer owner = users.values().stream()
                        .filter(c -> c.token != null && c.token.equals(t)).findFirst().orElseThrow(() -> new Err(SESSION));
                Rdv r = rdvs.get(toInt(p[2]));
                if (r == null || r.userId != owner.id) throw new Err(NOT_FOUND);
                rdvs.remove(r.id);
                return ok("Votre rendez-vous a bien été annulé");
            }
            case "client_photo_suggest_update/3": {
                Customer c = auth(p[3], f);
                Rdv r = rdvs.get(toInt(p[4]));
                if (r == null || r.userId != c.id || !r.salonId.equals(p[2])) throw new Err(NOT_FOUND);
                r.suggestion = image64(f);
                return ok("Votre photo a bien été envoyée");
            }
            case "rd_disponibilitev2/1": return availability(salon(p[2]), f);
            case "rd_insert/2": return book(salon(p[2]), auth(p[3], f), f);
            case "last_bon_plan/2": {
                JsonObject o = ok();
                o.add("historique", arr(salon(p[2]), "historique").deepCopy());
                return o;
            }
            case "longlat_update/1": {
                Customer c = auth(p[2], f);
                positions.add(c.id + ":" + f.getOrDefault("longitude", "") + ":" + f.getOrDefault("latitude", ""));
                return ok();
            }
            case "last_notification_push_geoloc/2": {
                JsonObject s = salon(p[2]);
                Customer c = auth(p[3], f);
                geolocNotifications.add(str(s, "id") + "/" + c.id);
                return ok();
            }
            case "push/5":
                if (!p[2].equals("android")) return null;
                pushRegistrations.add(p[3] + "/" + p[4] + "/" + p[5] + "/" + p[6]);
                return ok();
            default: return null;
        }
    }

    // ---- helpers ----

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject ok(String message) {
        JsonObject o = ok();
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static int toInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; }
    }

    private JsonObject salon(String id) {
        for (JsonObject s : salons) if (str(s, "id").equals(id)) return s;
        throw new Err("Ce commerce est introuvable");
    }

    /** The customer if token_secu is the one from their latest login. */
    private Customer auth(String userId, Map<String, String> f) {
        Customer c = userId == null ? null : users.get(toInt(userId));
        if (c == null || c.token == null || !c.token.equals(f.get("token_secu"))) throw new Err(SESSION);
        return c;
    }

    private static byte[] image64(Map<String, String> f) {
        String s = f.get("img_64");
        if (s == null || s.isBlank()) throw new Err("Aucune image reçue");
        try {
            byte[] b = Base64.getDecoder().decode(s.replace(' ', '+').replaceAll("\\s", ""));
            if (b.length == 0) throw new IllegalArgumentException();
            return b;
        } catch (IllegalArgumentException e) {
            throw new Err("Image invalide");
        }
    }

    // ---- salon ----

    private JsonObject connexion(String code, HttpExchange ex) {
        JsonObject s = salons.stream().filter(x -> str(x, "tel").equals(code)).findFirst().orElse(null);
        if (s == null) {
            JsonObject o = error("Aucun commerce ne correspond à ce numéro");
            o.addProperty("code", "510");
            return o;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + port();
        JsonObject c = s.deepCopy();
        for (String k : List.of("categorie_prestation", "personnels", "periodes", "historique")) c.remove(k);
        for (JsonElement ph : arr(c, "photos"))
            for (String k : List.of("fileImg", "video")) {
                String v = str(ph.getAsJsonObject(), k);
                if (v.startsWith("/")) ph.getAsJsonObject().addProperty(k, "http://" + host + v);
            }
        JsonArray flat = new JsonArray();
        for (JsonElement cat : arr(s, "categorie_prestation")) flat.addAll(arr(cat.getAsJsonObject(), "prestations").deepCopy());
        JsonObject o = ok();
        o.add("commercant", c);
        o.add("prestations", flat);
        o.add("personnels", arr(s, "personnels").deepCopy());
        o.add("periodes", s.has("periodes") ? s.get("periodes").deepCopy() : new JsonObject());
        o.add("categorie_prestation", arr(s, "categorie_prestation").deepCopy());
        return o;
    }

    private static List<String> staffIds(JsonObject s) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : arr(s, "personnels")) ids.add(str(e.getAsJsonObject(), "id"));
        return ids;
    }

    private static String staffName(JsonObject s, String id) {
        for (JsonElement e : arr(s, "personnels"))
            if (str(e.getAsJsonObject(), "id").equals(id)) return str(e.getAsJsonObject(), "prenom");
        return "";
    }

    /** The salon's prestations named by a ';'-joined id list. */
    private List<JsonObject> chosen(JsonObject s, String ids) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(";")) {
            if (id.isBlank()) continue;
            JsonObject p = prestations.get(id.trim());
            if (p == null || !str(p, "commercantId").equals(str(s, "id"))) throw new Err("Prestation inconnue");
            list.add(p);
        }
        if (list.isEmpty()) throw new Err("Veuillez choisir une prestation");
        return list;
    }

    private static int duration(List<JsonObject> ps) {
        int d = 0;
        for (JsonObject p : ps) d += toInt(str(p, "duree"));
        if (d <= 0) throw new Err("Durée de prestation invalide");
        return d;
    }

    private String checkStaff(JsonObject s, Map<String, String> f) {
        String staff = f.getOrDefault("personnel_id", "0").trim();
        if (staff.isEmpty()) staff = "0";
        if (!staff.equals("0") && !staffIds(s).contains(staff)) throw new Err("Ce membre du personnel est introuvable");
        return staff;
    }

    private boolean isFree(String salonId, String staff, LocalDateTime a, LocalDateTime b) {
        for (Rdv r : rdvs.values())
            if (r.salonId.equals(salonId) && r.staffId.equals(staff) && r.start.isBefore(b) && r.end.isAfter(a)) return false;
        return true;
    }

    /** The staff member free over [a, b), or null; "0" means the first free one. */
    private String freeStaff(JsonObject s, String staff, LocalDateTime a, LocalDateTime b) {
        for (String id : staff.equals("0") ? staffIds(s) : List.of(staff))
            if (isFree(str(s, "id"), id, a, b)) return id;
        return null;
    }

    // ---- availability and booking ----

    private List<JsonObject> slots(JsonObject s, String staff, LocalDateTime from, LocalDateTime to, int d) {
        List<JsonObject> out = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        for (LocalDateTime t = from; !t.plusMinutes(d).isAfter(to); t = t.plusMinutes(d)) {
            if (t.isBefore(now)) continue;
            LocalDateTime e = t.plusMinutes(d);
            String who = freeStaff(s, staff, t, e);
            JsonObject o = new JsonObject();
            o.addProperty("debut", t.format(DT));
            o.addProperty("heure_debut", t.format(HM));
            o.addProperty("heure_fin", e.format(HM));
            List<String> all = staffIds(s);
            o.addProperty("personnel_id", who != null ? who : !staff.equals("0") || all.isEmpty() ? staff : all.get(0));
            o.addProperty("is_dispo", who != null);
            out.add(o);
        }
        return out;
    }

    private static int free(List<JsonObject> slots) {
        int n = 0;
        for (JsonObject o : slots) if (o.get("is_dispo").getAsBoolean()) n++;
        return n;
    }

    private JsonObject availability(JsonObject s, Map<String, String> f) {
        auth(f.get("client_id"), f);
        int d = duration(chosen(s, f.get("prestation_id")));
        String staff = checkStaff(s, f);
        LocalDateTime from, to;
        try {
            from = LocalDateTime.parse(f.getOrDefault("date_debut_total", ""), DT);
            to = LocalDateTime.parse(f.getOrDefault("date_fin_total", ""), DT);
        } catch (RuntimeException e) {
            throw new Err("Date invalide");
        }
        LocalDate day = from.toLocalDate();
        List<JsonObject> slots = slots(s, staff, from, to, d);
        JsonObject periodes = s.has("periodes") ? s.getAsJsonObject("periodes") : new JsonObject();
        for (int i = 1; i <= 28 && free(slots) == 0; i++) {
            day = from.toLocalDate().plusDays(i);
            slots = new ArrayList<>();
            for (JsonElement pe : arr(periodes, "jour" + day.getDayOfWeek().getValue())) {
                LocalTime a = LocalTime.parse(str(pe.getAsJsonObject(), "debut"));
                LocalTime b = LocalTime.parse(str(pe.getAsJsonObject(), "fin"));
                if (from.toLocalTime().isAfter(a)) a = from.toLocalTime();
                if (to.toLocalTime().isBefore(b)) b = to.toLocalTime();
                slots.addAll(slots(s, staff, day.atTime(a), day.atTime(b), d));
            }
        }
        JsonObject o = ok();
        int n = free(slots);
        o.addProperty("nbr_dispo", n);
        if (n == 0) {
            o.add("disponibilite", new JsonArray());
            o.addProperty("message", "Aucune disponibilité dans les semaines à venir");
            return o;
        }
        o.addProperty("datefr", day.format(DAY_FR));
        o.add("disponibilite", GSON.toJsonTree(slots));
        return o;
    }

    private JsonObject book(JsonObject s, Customer c, Map<String, String> f) {
        List<JsonObject> ps = chosen(s, f.get("prestation_id"));
        int d = duration(ps);
        String staff = checkStaff(s, f);
        LocalDateTime start;
        try {
            start = LocalDateTime.parse(f.getOrDefault("date", ""), COMPACT);
        } catch (RuntimeException e) {
            throw new Err("Date invalide");
        }
        String who = freeStaff(s, staff, start, start.plusMinutes(d));
        if (who == null) throw new Err(TAKEN);
        Rdv r = new Rdv();
        r.id = nextRdv++;
        r.userId = c.id;
        r.salonId = str(s, "id");
        r.staffId = who;
        r.start = start;
        r.end = start.plusMinutes(d);
        r.prestations = ps;
        r.alerte = "1".equals(f.get("alerte"));
        String com = f.getOrDefault("commentaire", "").trim();
        r.comment = com.isEmpty() ? null : com;
        rdvs.put(r.id, r);
        return ok("Votre rendez-vous est enregistré");
    }

    private JsonObject rdvList(String salonId, Customer c) {
        JsonObject s = salon(salonId);
        List<Rdv> mine = new ArrayList<>();
        for (Rdv r : rdvs.values()) if (r.userId == c.id && r.salonId.equals(salonId)) mine.add(r);
        mine.sort(Comparator.comparing((Rdv r) -> r.start).thenComparingInt(r -> r.id));
        JsonArray list = new JsonArray();
        for (Rdv r : mine) {
            String day = r.start.format(DAY_SHORT);
            day = day.substring(0, 1).toUpperCase(Locale.FRENCH) + day.substring(1);
            StringJoiner names = new StringJoiner(", ");
            StringBuilder full = new StringBuilder(day + " de " + r.start.format(HM) + " à " + r.end.format(HM));
            full.append("\nAvec ").append(staffName(s, r.staffId));
            for (JsonObject p : r.prestations) {
                names.add(str(p, "nom"));
                full.append("\n").append(str(p, "nom")).append(" : ").append(str(p, "prix")).append(" €");
            }
            if (r.comment != null) full.append("\nCommentaire : ").append(r.comment);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(r.id));
            o.addProperty("description", day + " à " + r.start.format(HM) + " - " + names);
            o.addProperty("description_complete", full.toString());
            o.addProperty("suggestion_photo", String.valueOf(r.suggestion != null));
            list.add(o);
        }
        JsonObject o = ok();
        o.add("rdv", list);
        return o;
    }

    // ---- customers ----

    private static JsonObject userJson(Customer c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("civilite", c.civilite);
        o.addProperty("nom", c.nom);
        o.addProperty("prenom", c.prenom);
        o.addProperty("email", c.email);
        o.addProperty("tel", c.tel);
        o.addProperty("mobile", c.mobile);
        String n = c.naissance;
        o.addProperty("date_anniversaire", n.matches("\\d{4}-\\d{2}-\\d{2}")
                ? n.substring(8, 10) + "/" + n.substring(5, 7) + "/" + n.substring(0, 4) : n);
        o.addProperty("is_blacklisted", c.blacklisted);
        o.addProperty("is_photo", c.photo != null);
        return o;
    }

    /** Creates a customer (c == null) or updates one; absent fields are left unchanged. */
    private JsonObject saveUser(Customer c, Map<String, String> f) {
        String email = f.containsKey("email") || c == null ? f.getOrDefault("email", "").trim() : c.email;
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Err("Adresse e-mail invalide");
        for (Customer o : users.values())
            if (o != c && o.email.equalsIgnoreCase(email)) throw new Err("Cette adresse e-mail est déjà utilisée");
        String pw = f.getOrDefault("password", "");
        if (c == null && pw.isEmpty()) throw new Err("Veuillez saisir un mot de passe");
        boolean creating = c == null;
        if (creating) {
            c = new Customer();
            c.id = nextUser++;
            users.put(c.id, c);
        }
        c.email = email;
        if (!pw.isEmpty()) c.password = pw;
        c.civilite = f.getOrDefault("civilite", c.civilite);
        c.nom = f.getOrDefault("nom", c.nom);
        c.prenom = f.getOrDefault("prenom", c.prenom);
        c.mobile = f.getOrDefault("mobile", c.mobile);
        c.tel = f.getOrDefault("tel", c.tel);
        c.naissance = f.getOrDefault("date_anniversaire", c.naissance).trim();
        c.blacklisted |= blacklist.contains(email.toLowerCase(Locale.ROOT));
        JsonObject o = ok(creating ? "Votre compte a bien été créé" : "Vos informations ont bien été enregistrées");
        o.add("user", userJson(c));
        return o;
    }

    private JsonObject login(Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim();
        Customer c = users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
        if (c == null || !c.password.equals(f.getOrDefault("password", ""))) throw new Err("E-mail ou mot de passe incorrect");
        byte[] b = new byte[16];
        random.nextBytes(b);
        c.token = HexFormat.of().formatHex(b);
        JsonObject o = ok();
        o.add("user", userJson(c));
        o.addProperty("token_secu", c.token);
        return o;
    }
}
