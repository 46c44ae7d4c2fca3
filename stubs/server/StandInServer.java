// Stand-in for the app's servers (api.service.example, api.config-host.example,
// api.forecast-news.example, www.crash-report.example:8888, media.example): one loopback HTTP
// server that the JVM reaches through its standard http.proxyHost / http.proxyPort settings and
// that answers by Host header and path. Every answer is computed from the request and from the
// cities in the app's own cityinfo.sql; weather is generated per city and day.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class StandInServer {

    /** Port of the start command when none is given; the tests use the same (pom.xml). */
    public static final int DEFAULT_PORT = 28765;
    /** The version code the update endpoint offers; an older request code gets state 1. */
    public static volatile int latestVersionCode = 20210727;
    /** When set, the weather endpoint answers with this body (status 200) instead of a city's weather. */
    public static volatile String weatherBody;

    private static StandInServer running;

    private static final int OK = 10000;
    private static final int UNKNOWN_CITY = 20001;
    private static final int BAD_REQUEST = 20002;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // weather codes (the app shows icon "weather_<code>") and their climate words
    private static final Map<Integer, String> CLIMATE = new LinkedHashMap<>();
    static {
        String[] pairs = {"0", "晴", "1", "多云", "2", "阴", "3", "阵雨", "4", "雷阵雨", "6", "雨夹雪", "7", "小雨",
                "8", "中雨", "9", "大雨", "14", "小雪", "15", "中雪", "18", "雾", "20", "沙尘暴", "53", "霾"};
        for (int i = 0; i < pairs.length; i += 2) CLIMATE.put(Integer.parseInt(pairs[i]), pairs[i + 1]);
    }
    private static final String[] DIRECTIONS = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final String[] ALERT_TYPES = {"", "台风", "暴雨", "暴雪", "寒潮", "大风", "沙尘暴", "高温", "干旱",
            "雷电", "冰雹", "霜冻", "大雾", "霾", "道路结冰"};
    private static final String[] ALERT_COLOURS = {"", "蓝色", "黄色", "橙色", "红色"};
    private static final String[] ROADS = {"人民", "解放", "中山", "建设", "和平", "长江", "黄河", "新华"};
    private static final String[][] TABS = {{"recommend", "推荐"}, {"local", "本地"}, {"entertainment", "娱乐"},
            {"tech", "科技"}, {"sports", "体育"}, {"finance", "财经"}, {"military", "军事"}};
    private static final String[] SOURCES = {"新华网", "人民网", "央视新闻", "中国新闻网"};
    private static final String[] NEWS_ADS = {"gdt", "toutiao", "baiduSmallPic"};
    private static final String[][] VIDEO_KINDS = {{"晴", "sunny"}, {"雨", "rain"}, {"雪", "snow"}, {"雾", "foggy"},
            {"阴", "overcast"}};

    static final class City {
        long code;
        String name;
        long prov;
        double lat;
        double lng;
    }

    /** One generated day of a city's weather. */
    static final class Day {
        LocalDate date;
        int high;
        int low;
        int dayCode;
        int nightCode;
        String direction;
        int grade;
        int aqi;
        double sunrise;
        double sunset;
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Map<Long, City> cities = new LinkedHashMap<>();
    /** The city code each push reg id was last tagged with (reportcitytags), as a push server keeps it. */
    public static final Map<String, Long> cityTagsByRegId = new ConcurrentHashMap<>();
    private HttpServer http;

    public StandInServer(Path cityinfoSql) throws IOException {
        Map<Long, Long> areaProv = new HashMap<>();
        List<List<String>> cityRows = new ArrayList<>();
        for (String line : Files.readAllLines(cityinfoSql, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.startsWith("INSERT INTO weather_area ")) {
                List<String> v = values(line);
                areaProv.put(Long.parseLong(v.get(0)), Long.parseLong(v.get(1)));
            } else if (line.startsWith("INSERT INTO weather_city ")) {
                cityRows.add(values(line));
            }
        }
        for (List<String> v : cityRows) {
            City c = new City();
            c.code = Long.parseLong(v.get(0));
            c.name = v.get(1);
            long area = Long.parseLong(v.get(4));
            c.prov = areaProv.getOrDefault(area, area / 100);
            c.lat = Double.parseDouble(v.get(5));
            c.lng = Double.parseDouble(v.get(6));
            cities.put(c.code, c);
        }
    }

    /** The values of one "INSERT INTO t VALUES (...);" line; text in single quotes, '' for a quote. */
    private static List<String> values(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = line.indexOf('(') + 1; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (quoted) {
                if (ch == '\'' && i + 1 < line.length() && line.charAt(i + 1) == '\'') {
                    cur.append('\'');
                    i++;
                } else if (ch == '\'') {
                    quoted = false;
                } else {
                    cur.append(ch);
                }
            } else if (ch == '\'') {
                quoted = true;
            } else if (ch == ',' || ch == ')') {
                out.add(cur.toString().trim());
                cur.setLength(0);
                if (ch == ')') break;
            } else {
                cur.append(ch);
            }
        }
        return out;
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts one server per JVM (the tests call this through the system class loader). */
    public static synchronized void startOnce(int port, String cityinfoSql) throws IOException {
        if (running == null) {
            StandInServer s = new StandInServer(Paths.get(cityinfoSql));
            Thread[] holder = new Thread[1];
            IOException[] failure = new IOException[1];
            // started from a daemon thread, so the server's dispatcher thread is a daemon too
            holder[0] = new Thread(() -> {
                try {
                    s.start(port);
                } catch (IOException e) {
                    failure[0] = e;
                }
            });
            holder[0].setDaemon(true);
            holder[0].start();
            try {
                holder[0].join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failure[0] != null) throw failure[0];
            running = s;
        }
    }

    /** java stubs/server/StandInServer.java [port] [path of cityinfo.sql] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String sql = args.length > 1 ? args[1] : "src/main/assets/cityinfo.sql";
        new StandInServer(Paths.get(sql)).start(port);
        System.out.println("stand-in server on 127.0.0.1:" + port
                + " (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = uri.getHost() == null ? "" : uri.getHost();
            host = host.replaceFirst(":\\d+$", "").toLowerCase();
            Map<String, String> q = query(uri.getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            a = route(host, uri.getPath(), q);
        } catch (RuntimeException e) {
            a = json(500, map("code", 500, "msg", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.sendResponseHeaders(a.status, a.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(a.body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private Answer route(String host, String path, Map<String, String> q) {
        String[] seg = path.split("/");
        switch (host) {
            case "api.service.example":
                if (path.equals("/weather/v4/xz/99999999/list")) return weatherBody != null
                        ? new Answer(200, "text/plain; charset=utf-8", weatherBody.getBytes(StandardCharsets.UTF_8))
                        : weatherAnswer(q);
                if (path.equals("/weather/hotcity/index.html")) return json(200, ok(map("internal", hotCities())));
                if (path.equals("/weather/android/alarm/index.html")) return pushContent(q);
                if (path.equals("/weather/android/reportcitytags/index.html")) return cityTags(q);
                if (path.startsWith("/android/updateapp/") && seg.length == 6) return update(seg[3], seg[5]);
                if (path.equals("/ad/index.html")) return adData(q);
                break;
            case "api.config-host.example":
                if (path.equals("/AndroidApp/ConfigParam.html")) return json(200, ok(config(q)));
                break;
            case "api.forecast-news.example":
                if (path.equals("/news/category/v5/99999999/list")) return json(200, ok(tabs()));
                if (path.equals("/news/v6/home/99999999/list")) return json(200, news(q));
                if (path.startsWith("/weather/share/") && seg.length == 7) return shareVideo(seg, q);
                if (path.startsWith("/news/detail/")) return article(path);
                break;
            case "www.crash-report.example":
                if (path.equals("/bug/logReport/")) return bugReport(q);
                break;
            case "media.example":
                return media(path);
            default:
                break;
        }
        return json(404, map("code", 404, "msg", "no such endpoint: " + host + path));
    }

    // ---- weather -------------------------------------------------------------------------------

    private Answer weatherAnswer(Map<String, String> q) {
        String code = q.getOrDefault("citycode", "");
        String location = q.getOrDefault("location", "");
        if (!location.isEmpty() && (code.isEmpty() || code.equals("0"))) {
            String[] ll = location.split(",");
            try {
                double lat = Double.parseDouble(ll[0].trim());
                double lng = Double.parseDouble(ll[1].trim());
                City c = nearest(lat, lng);
                if (c == null) return json(200, err(UNKNOWN_CITY, "no city near " + location));
                return json(200, ok(weather(c, LocalDateTime.now(), location)));
            } catch (RuntimeException e) {
                return json(200, err(BAD_REQUEST, "location must be lat,lng: " + location));
            }
        }
        City c = city(code);
        if (c == null) return json(200, err(UNKNOWN_CITY, "unknown citycode " + code));
        return json(200, ok(weather(c, LocalDateTime.now(), null)));
    }

    private City city(String code) {
        try {
            return cities.get(Long.parseLong(code.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private City nearest(double lat, double lng) {
        City best = null;
        double bestD = Double.MAX_VALUE;
        double k = Math.cos(Math.toRadians(lat));
        for (City c : cities.values()) {
            double d = Math.pow(c.lat - lat, 2) + Math.pow((c.lng - lng) * k, 2);
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    private static Random rnd(long code, long day, long salt) {
        return new Random(code * 1_000_003L + day * 7_919L + salt);
    }

    /** Mean temperature by latitude and season (warmest mid-July). */
    private static double meanTemp(City c, LocalDate d) {
        double north = Math.max(0, c.lat - 18);
        double seasonal = Math.cos(2 * Math.PI * (d.getDayOfYear() - 196) / 365.0);
        return 26 - 0.75 * north + (3 + 0.45 * north) * seasonal;
    }

    private static int pickCode(Random r, double temp, double lat) {
        int p = r.nextInt(100);
        if (p < 30) return 0;
        if (p < 55) return 1;
        if (p < 65) return 2;
        if (temp < 1) return p < 80 ? 14 : p < 88 ? 15 : p < 94 ? 18 : 53;
        if (temp < 5) return p < 78 ? 6 : p < 88 ? 7 : p < 94 ? 18 : 53;
        if (p < 73) return 3;
        if (p < 79) return temp > 15 ? 4 : 7;
        if (p < 87) return 7;
        if (p < 92) return 8;
        if (p < 95) return 9;
        if (p < 98) return 18;
        if (p < 99) return 53;
        return lat > 35 ? 20 : 1;
    }

    static Day day(City c, LocalDate date) {
        Random r = rnd(c.code, date.toEpochDay(), 1);
        Day d = new Day();
        d.date = date;
        double mean = meanTemp(c, date) + r.nextGaussian() * 2;
        d.high = (int) Math.round(mean + 4 + r.nextInt(3));
        d.low = (int) Math.round(mean - 4 - r.nextInt(3));
        d.dayCode = pickCode(r, mean, c.lat);
        d.nightCode = r.nextInt(3) == 0 ? pickCode(r, mean - 3, c.lat) : d.dayCode;
        d.direction = DIRECTIONS[r.nextInt(DIRECTIONS.length)];
        d.grade = 1 + r.nextInt(4);
        int base = 35 + new Random(c.code).nextInt(90);
        d.aqi = (int) Math.round(base * (0.5 + r.nextDouble()) * (isWet(d.dayCode) ? 0.6 : 1));
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
        double cosH = Math.max(-1, Math.min(1, -Math.tan(Math.toRadians(c.lat)) * Math.tan(decl)));
        double half = Math.toDegrees(Math.acos(cosH)) / 15.0;
        double noon = 12 + (120 - c.lng) / 15.0;
        d.sunrise = noon - half;
        d.sunset = noon + half;
        return d;
    }

    private static boolean isWet(int code) {
        return code == 3 || code == 4 || code == 6 || (code >= 7 && code <= 9) || code == 14 || code == 15;
    }

    private static String clock(double hours) {
        int m = (int) Math.round(hours * 60);
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    private static int hourTemp(Day d, int h) {
        double x;
        if (h >= 5 && h <= 14) {
            x = 0.5 - 0.5 * Math.cos(Math.PI * (h - 5) / 9.0);
        } else {
            x = 0.5 + 0.5 * Math.cos(Math.PI * (h > 14 ? h - 14 : h + 10) / 15.0);
        }
        return (int) Math.round(d.low + (d.high - d.low) * x);
    }

    private static String quality(int aqi) {
        return aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染" : aqi <= 200 ? "中度污染"
                : aqi <= 300 ? "重度污染" : "严重污染";
    }

    private static int codeAt(Day d, double hour) {
        return hour >= d.sunrise && hour < d.sunset ? d.dayCode : d.nightCode;
    }

    /** The weather JSON the app reads as LocalCityWeatherData; decoded text fields go as Base64. */
    Map<String, Object> weather(City c, LocalDateTime now, String location) {
        LocalDate today = now.toLocalDate();
        Day t = day(c, today);
        double hourNow = now.getHour() + now.getMinute() / 60.0;
        int nowCode = codeAt(t, hourNow);
        Random r = rnd(c.code, today.toEpochDay(), 2);

        Map<String, Object> w = map("citycode", c.code, "city", b64(c.name));
        if (location != null) {
            Random s = new Random(location.hashCode());
            // The street is made up from a hash of the location text rather than looked up, so two
            // nearby points can get unrelated streets.
            w.put("location", location);
            w.put("street", b64(ROADS[s.nextInt(ROADS.length)] + "路" + (1 + s.nextInt(99)) + "号"));
        }
        w.put("now", map("temp", b64(hourTemp(t, now.getHour())), "climate", b64(CLIMATE.get(nowCode)),
                "daycode", b64(nowCode), "pubdate", String.format("%02d:00", now.getHour()),
                "sysdate", now.format(SECOND)));
        w.put("today", map("wind", t.direction + t.grade + "级",
                "humidity", (isWet(nowCode) ? 80 + r.nextInt(16) : 30 + r.nextInt(41)) + "%",
                "tempheight", t.high, "templow", t.low));

        List<Object> future = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            Day d = day(c, today.plusDays(i));
            String name = i == 0 ? "今天" : i == 1 ? "明天" : WEEKDAYS[d.date.getDayOfWeek().getValue() - 1];
            future.add(map("date", b64(d.date.format(DAY)), "datename", b64(name),
                    "climate", b64(CLIMATE.get(d.dayCode)), "nightclimate", b64(CLIMATE.get(d.nightCode)),
                    "daycode", b64(d.dayCode), "nightcode", b64(d.nightCode), "direction", b64(d.direction),
                    "grade", b64(d.grade + "级"), "aqi", b64(d.aqi), "sunrise", b64(clock(d.sunrise)),
                    "sunset", b64(clock(d.sunset)), "tempheight", d.high, "templow", d.low));
        }
        w.put("future", future);

        List<Object> hours = new ArrayList<>();
        Day tomorrow = day(c, today.plusDays(1));
        for (int i = 0; i < 24; i++) {
            int h = (now.getHour() + i) % 24;
            Day d = now.getHour() + i < 24 ? t : tomorrow;
            int code = codeAt(d, h + 0.5);
            hours.add(map("type", 1, "temp", hourTemp(d, h), "text", b64(CLIMATE.get(code)),
                    "climate", String.valueOf(code), "name", b64(String.format("%02d:00", h)),
                    "direction", d.direction, "scale", b64(d.grade + "级"),
                    "aqi", b64(Math.max(10, d.aqi + r.nextInt(21) - 10))));
        }
        w.put("hour", map("items", hours));

        w.put("airnow", map("aqi", b64(t.aqi), "quality", b64(quality(t.aqi)),
                "pm25", b64(Math.round(t.aqi * 0.7)), "pm10", b64(Math.round(t.aqi * 1.1)),
                "o3", b64(40 + r.nextInt(80)), "so2", b64(3 + r.nextInt(12)),
                "co", b64(String.format("%.1f", 0.4 + r.nextInt(10) / 10.0)), "no2", b64(10 + r.nextInt(40))));
        List<Object> airDaily = new ArrayList<>();
        for (int i = -1; i <= 3; i++) {
            Day d = day(c, today.plusDays(i));
            airDaily.add(map("date", d.date.format(DAY), "aqi", b64(d.aqi)));
        }
        w.put("airdaily", airDaily);
        List<Object> stations = new ArrayList<>();
        String[] places = {"城区站", "东郊站", "西郊站", "南站", "北站"};
        for (int i = 0; i < 4; i++) {
            int aqi = Math.max(10, t.aqi + r.nextInt(31) - 15);
            stations.add(map("name", c.name + places[(int) ((c.code + i) % places.length)],
                    "aqi", b64(aqi), "quality", b64(quality(aqi))));
        }
        w.put("airstations", stations);

        w.put("precipminit", precipitation(c, now, nowCode));
        List<Object> alerts = new ArrayList<>();
        String level = alertLevel(c, t);
        if (level != null) alerts.add(alert(c, today, level));
        w.put("alerts", alerts);
        w.put("index", livingIndexes(t, tomorrow, nowCode));

        List<Object> videos = new ArrayList<>();
        for (String[] kind : VIDEO_KINDS) {
            String base = "http://media.example/weathervideo/" + c.prov + "/" + kind[1];
            videos.add(map("text", kind[0], "dv", b64(base + "_day.mp4"), "nv", b64(base + "_night.mp4")));
        }
        w.put("mf", videos);
        return w;
    }

    /** Minute precipitation for the next two hours (120 values); none unless the weather is wet. */
    private static Map<String, Object> precipitation(City c, LocalDateTime now, int nowCode) {
        Random r = rnd(c.code, now.toLocalDate().toEpochDay(), 100 + now.getHour());
        List<Object> minit = new ArrayList<>();
        int start = isWet(nowCode) ? r.nextInt(60) : 120;
        for (int i = 0; i < 120; i++) {
            minit.add(i < start ? 0.0 : Math.round((0.05 + r.nextDouble()) * 100) / 100.0);
        }
        String desc = start >= 120 ? "未来两小时不会有降水"
                : start == 0 ? "正在降水，未来两小时仍将持续" : start + "分钟后开始降水，出门记得带伞";
        return map("precipdesc", desc, "minit", minit);
    }

    /** Four digits (type, colour) for the day's alert, or null on the days without one. */
    private static String alertLevel(City c, Day t) {
        Random r = rnd(c.code, t.date.toEpochDay(), 3);
        if (r.nextInt(4) != 0) return null;
        int type = t.dayCode == 8 || t.dayCode == 9 ? 2 : t.dayCode == 4 ? 9 : t.dayCode == 14 || t.dayCode == 15 ? 3
                : t.dayCode == 18 ? 12 : t.dayCode == 53 ? 13 : t.dayCode == 20 ? 6 : t.high >= 35 ? 7
                : t.low <= -10 ? 4 : 5;
        return String.format("%02d%02d", type, 1 + r.nextInt(4));
    }

    private static Map<String, Object> alert(City c, LocalDate date, String level) {
        int type = Integer.parseInt(level.substring(0, 2));
        int colour = Integer.parseInt(level.substring(2, 4));
        String kind = (type < ALERT_TYPES.length ? ALERT_TYPES[type] : "")
                + (colour < ALERT_COLOURS.length ? ALERT_COLOURS[colour] : "");
        String pub = date.atTime(6 + (int) (c.code % 4), 30).format(MINUTE);
        return map("level", level, "pubtime", pub, "description",
                c.name + "气象台" + pub + "发布" + kind + "预警信号，请注意防范。");
    }

    private static List<Object> livingIndexes(Day t, Day tomorrow, int nowCode) {
        boolean wet = isWet(t.dayCode) || isWet(tomorrow.dayCode);
        String dress = t.high >= 28 ? "炎热" : t.high >= 22 ? "舒适" : t.high >= 15 ? "较凉" : t.high >= 5 ? "冷" : "寒冷";
        String uv = t.dayCode == 0 ? "强" : t.dayCode == 1 ? "中等" : "弱";
        String sport = isWet(nowCode) || nowCode == 53 || nowCode == 20 || t.high >= 35 ? "较不宜" : "适宜";
        String cold = t.high - t.low >= 10 || t.low <= 0 ? "较易发" : "少发";
        int dow = t.date.getDayOfWeek().getValue();
        String limit = dow <= 5 ? "尾号" + dow + "和" + (dow + 5) % 10 : "不限行";
        List<Object> index = new ArrayList<>();
        index.add(living("穿衣", dress, "最高" + t.high + "°，最低" + t.low + "°，请按气温增减衣物。"));
        index.add(living("紫外线", uv, "紫外线强度" + uv + "，外出注意防护。"));
        index.add(living("洗车", wet ? "不宜" : "适宜", wet ? "近两天有降水，不宜洗车。" : "近两天无降水，适宜洗车。"));
        index.add(living("运动", sport, "运动前请关注天气变化。"));
        index.add(living("感冒", cold, "昼夜温差" + (t.high - t.low) + "°，注意预防感冒。"));
        index.add(living("旅游", wet ? "一般" : "适宜", wet ? "有降水，出游请带雨具。" : "天气不错，适宜出游。"));
        index.add(living("车辆限行", limit, "限行时间7:00至20:00。"));
        return index;
    }

    private static Map<String, Object> living(String title, String text, String details) {
        return map("title", b64(title), "text", text, "details", details);
    }

    private List<Object> hotCities() {
        Map<Long, City> firstOfProvince = new TreeMap<>();
        for (City c : cities.values()) {
            City seen = firstOfProvince.get(c.prov);
            if (seen == null || c.code < seen.code) firstOfProvince.put(c.prov, c);
        }
        List<Object> list = new ArrayList<>();
        for (City c : firstOfProvince.values()) list.add(map("citycode", c.code, "cityname", c.name));
        return list;
    }

    private Answer pushContent(Map<String, String> q) {
        City c = city(q.getOrDefault("citycode", ""));
        if (c == null) return json(200, err(UNKNOWN_CITY, "unknown citycode " + q.get("citycode")));
        LocalDateTime now = LocalDateTime.now();
        Day t = day(c, now.toLocalDate());
        Map<String, Object> data = precipitation(c, now, codeAt(t, now.getHour() + now.getMinute() / 60.0));
        data.put("cityCode", c.code);
        data.put("weatherType", q.getOrDefault("weathertype", ""));
        String level = q.getOrDefault("level", "");
        if (!level.matches("\\d{4}")) level = alertLevel(c, t);
        if (level != null) data.putAll(alert(c, t.date, level));
        return json(200, ok(data));
    }

    private Answer cityTags(Map<String, String> q) {
        City c = city(q.getOrDefault("cityCode", ""));
        if (c == null) return json(200, err(UNKNOWN_CITY, "unknown cityCode " + q.get("cityCode")));
        // Tags live only in this in-memory map, so they are lost when the JVM exits, and tagging a
        // reg id never sends it a push.
        cityTagsByRegId.put(q.getOrDefault("regId", ""), c.code);
        return json(200, map("code", OK, "msg", "tag " + c.code + " for " + q.getOrDefault("pushChannel", "")));
    }

    private Answer update(String channel, String versionCode) {
        int current;
        try {
            current = Integer.parseInt(versionCode);
        } catch (NumberFormatException e) {
            return json(200, err(BAD_REQUEST, "bad version code " + versionCode));
        }
        int latest = latestVersionCode;
        boolean newer = current < latest;
        String url = "http://media.example/apk/" + channel + "/app-" + latest + ".apk";
        return json(200, map("code", OK, "msg", "ok", "data", map("state", newer ? 1 : 0,
                "packageUrl", b64(url), "versionCode", latest,
                "title", newer ? "发现新版本" : "已是最新版本",
                "content", newer ? "新版本" + latest + "已发布（当前" + current + "），建议更新。" : "当前版本" + current + "已是最新。")));
    }

    private Answer adData(Map<String, String> q) {
        String pkg = q.getOrDefault("package", "");
        Map<String, Object> data = map("qid", 4, "count", 3, "title", "推荐",
                "img", "http://media.example/img/ad/" + Math.abs(pkg.hashCode()) + ".png",
                "url", "http://api.forecast-news.example/news/detail/recommend/0.html");
        byte[] body = b64(toJson(map("data", data))).getBytes(StandardCharsets.UTF_8);
        return new Answer(200, "text/plain; charset=utf-8", body);
    }

    private Answer bugReport(Map<String, String> q) {
        // The log is only measured and then dropped, so nothing reported can be read back later.
        String log = q.getOrDefault("log_detail", "");
        if (log.isEmpty()) return json(200, err(BAD_REQUEST, "empty log_detail"));
        return json(200, map("code", OK, "msg", "received " + log.length() + " chars", "data", ""));
    }

    // ---- config and news ------------------------------------------------------------------------

    private static Map<String, Object> config(Map<String, String> q) {
        String slot = q.getOrDefault("package", "") + "." + q.getOrDefault("qid", "");
        Map<String, Object> c = map("FirstTipInfo", "喜欢" + q.getOrDefault("v", "") + "版吗？|觉得好用就给我们评个分吧|下次再说|去评分",
                "gdtKaiping", 3, "toutiaoKaiping", 2, "admobKaiping", 1,
                "GdtDakaWeight", 2, "CsjDakaWeight", 1, "AdmobDakaWeight", 1,
                "CsjXiaokaWeight", 1, "AdmobXiaokaWeight", 1, "NewsAdOpen", 1);
        String[] slots = {"GdtDakaAdid", "GdtKaipingAdid", "GdtNewsAdid", "ToutiaoDaKa", "ToutiaoKaipingAdid",
                "ToutiaoXiaoka", "CsjIconAdid", "AdmobKaipingAdid", "AdmobDakaAdid", "AdmobXiaokaAdid", "GdtNewsBigPic",
                "GdtNewsMulPic", "ToutiaonewsAdid", "ToutiaoBigPic", "ToutiaoMulPic", "ToutiaoVideo", "BaiduSmallPic",
                "BaiduBigPic", "BaiduMulPic"};
        // Each ad unit id is just the package, qid and slot name joined with dots, so no ad
        // network will recognise it.
        for (String s : slots) c.put(s, slot + "." + s);
        return c;
    }

    private static List<Object> tabs() {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < TABS.length; i++) {
            list.add(map("Id", i + 1, "NameEN", TABS[i][0], "NameCN", TABS[i][1], "Sequence", i + 1));
        }
        return list;
    }

    /** One page of a category: index 1, 2, ... page forward, 0 and below are newer items (pulls). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> news(Map<String, String> q) {
        String cate = q.getOrDefault("cateId", "");
        int tab = -1;
        for (int i = 0; i < TABS.length; i++) if (TABS[i][0].equals(cate)) tab = i;
        if (tab < 0) return map("ReturnCode", 40001, "Msg", "unknown category " + cate);
        int index;
        int size;
        int idx;
        try {
            index = Integer.parseInt(q.getOrDefault("index", "1"));
            size = Math.max(1, Math.min(50, Integer.parseInt(q.getOrDefault("size", "10"))));
            idx = Integer.parseInt(q.getOrDefault("idx", "0"));
        } catch (NumberFormatException e) {
            return map("ReturnCode", 40002, "Msg", "index, size and idx must be numbers");
        }
        String city = q.getOrDefault("city", "");
        String label = tab == 1 ? (city.isEmpty() ? "本地" : city) : TABS[tab][1];
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        List<Object> items = new ArrayList<>();
        for (int k = 0; k < size; k++) {
            int seq = (index >= 1 ? index - 1 : index) * size + k;
            String key = cate + "-" + seq;
            if (k == 3 && size > 4) {
                items.add(map("IsAD", 1, "Id", 0, "Title", NEWS_ADS[Math.floorMod(index, NEWS_ADS.length)],
                        "OriginalUrl", "", "PositionType", 0, "RowKey", key + "-ad", "ImagesList", new ArrayList<>()));
                continue;
            }
            String base = "http://media.example/img/news/" + cate + "/" + seq;
            List<Object> images = new ArrayList<>();
            int shape = Math.floorMod(seq, 5);
            for (int i = 0; i < (shape == 0 ? 3 : 1); i++) {
                images.add(map("ImgPath", base + "_" + i + ".png", "Width", "240", "Height", "180", "ImgSort", i));
            }
            String url = "http://api.forecast-news.example/news/detail/" + cate + "/" + seq + ".html";
            Map<String, Object> item = map("IsAD", 0, "Id", (tab + 1) * 100000 + seq + 50000, "CategoryName", TABS[tab][1],
                    "Title", label + "新闻 · 第" + (seq + 1) + "条", "Source", SOURCES[Math.floorMod(seq, SOURCES.length)],
                    "PublishTime", now.minusMinutes(7L * (seq + 20)).format(MINUTE), "OriginalUrl", url, "ShareUrl", url,
                    "RowKey", key, "PositionType", 0, "Sequence", seq, "ImagesList", images,
                    "HotNews", Math.floorMod(seq, 7) == 0 ? "1" : "0", "RecommondNews", Math.floorMod(seq, 4) == 0 ? "1" : "0",
                    "VideoNews", shape == 1 ? "1" : "0");
            if (shape == 1) item.put("video", map("Duration", String.valueOf(30 + Math.floorMod(seq, 200)),
                    "PresentationType", "1", "ThumbUrl", base + "_0.png"));
            items.add(item);
        }
        Map<String, Object> first = (Map<String, Object>) items.get(0);
        Map<String, Object> last = (Map<String, Object>) items.get(items.size() - 1);
        return map("ReturnCode", OK, "Msg", "ok", "TotalCount", 1000, "RealCount", Math.abs(idx) + size,
                "Passback", cate + ":" + index, "Interval", 10, "FullInterval", 60,
                "Newkey", first.get("RowKey"), "EndKey", last.get("RowKey"), "MoreUrl", "", "NewsList", items);
    }

    private static Answer article(String path) {
        String name = path.substring("/news/detail/".length()).replace(".html", "");
        // The page is a one-line placeholder built from the path, not article text.
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><h1>" + name + "</h1><p>" + name + "的正文。</p></body></html>";
        return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Answer shareVideo(String[] seg, Map<String, String> q) {
        City c = city(q.getOrDefault("citycode", ""));
        if (c == null) return json(200, err(UNKNOWN_CITY, "unknown citycode " + q.get("citycode")));
        LocalDate date;
        int weather;
        try {
            date = LocalDate.of(Integer.parseInt(seg[3]), Integer.parseInt(seg[4]), Integer.parseInt(seg[5]));
            weather = Integer.parseInt(seg[6]);
        } catch (RuntimeException e) {
            return json(200, err(BAD_REQUEST, "bad date or weather"));
        }
        String climate = CLIMATE.getOrDefault(weather, "多变");
        String[] lines = {"今日" + climate + "，出门前看看天气。", c.name + "今日" + climate + "，祝您心情愉快。",
                climate + "的日子，也要照顾好自己。"};
        String url = "http://media.example/share/" + date.format(DateTimeFormatter.BASIC_ISO_DATE) + "/" + weather
                + "/" + c.code + ".mp4";
        return json(200, ok(map("QuotationsTxt", lines[(int) Math.floorMod(c.code + date.toEpochDay(), 3L)],
                "VideoUrl", b64(url))));
    }

    /** Files: generated PNG images, and for every other path generated bytes (videos, apk). */
    private static Answer media(String path) {
        Random r = new Random(path.hashCode());
        if (path.endsWith(".png")) {
            // Every image is a flat single colour at 240 by 180, whatever picture or size the path
            // names.
            BufferedImage img = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
            Color colour = new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200));
            for (int y = 0; y < 180; y++) for (int x = 0; x < 240; x++) img.setRGB(x, y, colour.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Answer(200, "image/png", out.toByteArray());
        }
        // Video and apk paths get 256 to 320 KiB of random bytes, so a real player or installer
        // will not accept them.
        byte[] bytes = new byte[256 * 1024 + r.nextInt(64 * 1024)];
        r.nextBytes(bytes);
        String type = path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new Answer(200, type, bytes);
    }

    // ---- JSON ------------------------------------------------------------------------------------

    private static Map<String, Object> ok(Object data) {
        return map("code", OK, "msg", "ok", "data", data);
    }

    private static Map<String, Object> err(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    private static Answer json(int status, Object value) {
        return new Answer(status, "application/json; charset=utf-8", toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(Object text) {
        return Base64.getEncoder().encodeToString(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof Double) {
            sb.append(BigDecimal.valueOf((Double) v).stripTrailingZeros().toPlainString());
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            sb.append('"');
            for (char ch : v.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            sb.append('"');
        }
    }
}
