// Stand-in for the radio's REST API server (ApiConstants' paths under /api/), answering from radioapi/data.json.
package radioapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RadioApiServer {
    private static final String[] DIAS = {"lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo"};
    private static final int POR_PAGINA = 5;
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final HttpServer http;
    private final String host;
    private final JsonObject data;
    private final Map<String, JsonObject> programas = new LinkedHashMap<>();
    private final Map<String, JsonObject> seccionPrograma = new LinkedHashMap<>();
    /** Podcasts as the app reads them, newest first. */
    private final Map<String, JsonObject> podcasts = new LinkedHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<String> tokens = new CopyOnWriteArrayList<>();
    private final byte[] png;

    public static RadioApiServer start(int port) throws IOException {
        return new RadioApiServer(port);
    }

    private RadioApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        host = "http://127.0.0.1:" + http.getAddress().getPort();
        try (Reader r = new InputStreamReader(RadioApiServer.class.getClassLoader().getResourceAsStream("radioapi/data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("programas")) {
            JsonObject p = e.getAsJsonObject();
            programas.put(str(p, "id"), p);
            for (JsonElement s : p.getAsJsonArray("secciones")) seccionPrograma.put(str(s.getAsJsonObject(), "id"), p);
        }
        List<JsonObject> lista = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("podcasts")) lista.add(e.getAsJsonObject());
        lista.sort(Comparator.comparing((JsonObject p) -> LocalDate.parse(str(p, "fechaEmision_dmy"), DMY)).reversed());
        for (JsonObject p : lista) podcasts.put(str(p, "id"), podcast(p));

        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();

        http.createContext("/", this::atender);
        http.start();
    }

    public String baseUrl() {
        return host + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    public int hits(String id) {
        return hits.getOrDefault(id, 0);
    }

    public List<String> tokens() {
        return tokens;
    }

    private void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getRawPath();
        String metodo = ex.getRequestMethod();
        byte[] cuerpo = null;
        String tipo = "application/json; charset=utf-8";
        if (metodo.equals("GET") && ruta.startsWith("/img/")) {
            cuerpo = png;
            tipo = "image/png";
        } else if (ruta.startsWith("/api/")) {
            JsonElement res;
            try {
                res = responder(metodo, ruta.substring(5).split("/", -1));
            } catch (RuntimeException e) {
                res = null;
            }
            if (res != null) cuerpo = res.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (cuerpo == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", tipo);
            ex.sendResponseHeaders(200, cuerpo.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(cuerpo);
            }
        }
        ex.close();
    }

    /** Answers one API path (split into decoded segments), or null for an unknown one. */
    private JsonElement responder(String metodo, String[] s) {
        for (int i = 0; i < s.length; i++) s[i] = URLDecoder.decode(s[i], StandardCharsets.UTF_8);
        switch (metodo + " " + s[0] + " " + s.length) {
            case "GET programacion 1":
                return programacion();
            case "GET programas 1": {
                JsonArray a = new JsonArray();
                for (JsonObject p : programas.values()) a.add(record(p));
                return objeto("programas", a);
            }
            case "GET programas 2":
                return portada(s[1]);
            case "GET programas 5": {
                JsonObject p = seccionPrograma.get(s[2]);
                if (!s[3].equals("contenido") || p == null || !str(p, "id").equals(s[1])) return null;
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : podcasts.values()) if (str(c.getAsJsonObject("seccion"), "id").equals(s[2])) l.add(c);
                return pagina(l, s[4]);
            }
            case "GET listas 1": {
                JsonArray a = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("listas")) {
                    JsonObject l = new JsonObject();
                    l.addProperty("id", str(e.getAsJsonObject(), "id"));
                    l.addProperty("label", str(e.getAsJsonObject(), "label"));
                    l.addProperty("imagen", host + "/img/lista-" + str(e.getAsJsonObject(), "id") + ".png");
                    a.add(l);
                }
                return objeto("listas", a);
            }
            case "GET listas 3":
                for (JsonElement e : data.getAsJsonArray("listas")) {
                    if (!str(e.getAsJsonObject(), "id").equals(s[1])) continue;
                    List<JsonObject> l = new ArrayList<>();
                    for (JsonElement id : e.getAsJsonObject().getAsJsonArray("podcasts")) l.add(podcasts.get(id.getAsString()));
                    return pagina(l, s[2]);
                }
                return null;
            case "GET contenido 4": {
                if (!s[1].equals("buscar")) return null;
                String texto = s[2].toLowerCase(Locale.ROOT);
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : podcasts.values()) if (str(c, "titulo").toLowerCase(Locale.ROOT).contains(texto)) l.add(c);
                return pagina(l, s[3]);
            }
            case "GET home 1":
                return home();
            case "GET banners 1": {
                JsonObject b = data.getAsJsonObject("banner").deepCopy();
                b.addProperty("source", host + "/img/banner.png");
                return b;
            }
            case "GET notificaciones 1": {
                JsonArray a = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("notificaciones")) {
                    JsonObject n = e.getAsJsonObject().deepCopy();
                    if (n.has("contenido")) n.add("contenido", podcasts.get(str(n, "contenido")));
                    a.add(n);
                }
                return objeto("notificaciones", a);
            }
            case "POST hit 2": {
                if (!podcasts.containsKey(s[1])) return null;
                JsonObject o = new JsonObject();
                o.addProperty("id", s[1]);
                o.addProperty("hits", hits.merge(s[1], 1, Integer::sum));
                return o;
            }
            case "POST tokenapp 2": {
                if (s[1].isEmpty()) return null;
                tokens.addIfAbsent(s[1]);
                JsonObject o = new JsonObject();
                o.addProperty("token", s[1]);
                return o;
            }
            default:
                return null;
        }
    }

    /** Each day's ranges with their programs, and now (hour and weekday) in Montevideo. */
    private JsonObject programacion() {
        JsonObject res = new JsonObject();
        JsonObject dias = data.getAsJsonObject("programacion");
        for (String dia : DIAS) {
            JsonArray a = new JsonArray();
            for (JsonElement e : dias.getAsJsonArray(dia)) {
                JsonObject i = new JsonObject();
                i.addProperty("rango", e.getAsJsonArray().get(0).getAsString());
                i.add("programa", record(programas.get(e.getAsJsonArray().get(1).getAsString())));
                a.add(i);
            }
            res.add(dia, a);
        }
        ZonedDateTime ahora = ZonedDateTime.now(ZoneId.of("America/Montevideo"));
        JsonObject now = new JsonObject();
        now.addProperty("hora", ahora.format(DateTimeFormatter.ofPattern("HH:mm")));
        now.addProperty("dia_semana", DIAS[ahora.getDayOfWeek().getValue() - 1]);
        res.add("now", now);
        return res;
    }

    /** A program's record and its sections, each with its newest podcast. */
    private JsonObject portada(String id) {
        JsonObject p = programas.get(id);
        if (p == null) return null;
        JsonArray secciones = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("secciones")) {
            for (JsonObject c : podcasts.values()) {
                if (!str(c.getAsJsonObject("seccion"), "id").equals(str(e.getAsJsonObject(), "id"))) continue;
                JsonObject s = e.getAsJsonObject().deepCopy();
                s.add("contenido", c);
                secciones.add(s);
                break;
            }
        }
        JsonObject res = objeto("record", record(p));
        res.add("secciones", secciones);
        return res;
    }

    private JsonObject home() {
        JsonObject res = data.getAsJsonObject("home").deepCopy();
        for (String k : new String[]{"top", "destacadas", "boxs", "programas"}) {
            JsonArray a = new JsonArray();
            for (JsonElement id : res.getAsJsonArray(k)) a.add(podcasts.get(id.getAsString()));
            res.add(k, a);
        }
        JsonArray ciento = res.getAsJsonArray("cientochenta");
        for (int i = 0; i < ciento.size(); i++) {
            ciento.get(i).getAsJsonObject().addProperty("url", host + "/notas/" + (i + 1));
            ciento.get(i).getAsJsonObject().addProperty("imagen_190x120", host + "/img/nota-" + (i + 1) + ".png");
        }
        res.addProperty("cientochenta_img", host + "/img/cientochenta.png");
        return res;
    }

    /** Page n (from 1) of POR_PAGINA records, with the page count. */
    private static JsonObject pagina(List<JsonObject> todos, String n) {
        int p = Integer.parseInt(n);
        JsonArray records = new JsonArray();
        for (int i = (p - 1) * POR_PAGINA; i >= 0 && i < Math.min(todos.size(), p * POR_PAGINA); i++) records.add(todos.get(i));
        JsonObject res = new JsonObject();
        res.addProperty("totPage", (todos.size() + POR_PAGINA - 1) / POR_PAGINA);
        res.add("records", records);
        return res;
    }

    /** A program as Programas.Programa: its data without sections, plus its urls. */
    private JsonObject record(JsonObject p) {
        JsonObject r = p.deepCopy();
        r.remove("secciones");
        r.addProperty("img_894", host + "/img/programa-" + str(p, "id") + ".png");
        r.addProperty("icon", host + "/img/icono-" + str(p, "id") + ".png");
        r.addProperty("url", host + "/programas/" + str(p, "id"));
        return r;
    }

    /** A podcast as Podcasts.Podcast: its program and section filled in, plus its urls. */
    private JsonObject podcast(JsonObject d) {
        String id = str(d, "id");
        JsonObject p = seccionPrograma.get(str(d, "seccion"));
        JsonObject c = d.deepCopy();
        boolean video = c.has("video") && c.remove("video").getAsBoolean();
        c.addProperty("url", host + "/contenido/" + id);
        c.add("programa", record(p));
        for (JsonElement s : p.getAsJsonArray("secciones")) if (str(s.getAsJsonObject(), "id").equals(str(d, "seccion"))) c.add("seccion", s);
        JsonObject media = new JsonObject();
        media.addProperty("titulo", str(d, "titulo"));
        media.addProperty("img_base", host + "/img/podcast-" + id + ".png");
        media.addProperty("img_894x503", host + "/img/podcast-" + id + "-894.png");
        media.addProperty("img_mini", host + "/img/podcast-" + id + "-mini.png");
        c.add("media", media);
        c.addProperty("source_mp3", video ? "" : host + "/media/" + id + ".mp3");
        c.addProperty("source_video", video ? host + "/video/" + id : "");
        return c;
    }

    private static JsonObject objeto(String clave, JsonElement valor) {
        JsonObject o = new JsonObject();
        o.add(clave, valor);
        return o;
    }

    private static String str(JsonObject o, String clave) {
        return o.get(clave).getAsString();
    }
}
