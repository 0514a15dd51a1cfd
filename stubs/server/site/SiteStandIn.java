// Stand-in for the news site's JSON API and the YouTube Data API's playlistItems call, which cannot
// be reached here. JDK only. It serves the data files in stubs/data, computing each answer from the
// request (category, language tc/sc, id, tag, offset and page size, page token); 404 for anything
// it does not hold. Start: java stubs/server/site/SiteStandIn.java [port] [data folder]
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SiteStandIn {
    static final String SITE = "https://www.dalsalor.com/";
    static final String IMAGES = "http://127.0.0.1:8790/img/";

    private final Path data;
    private final Map<String, String[]> articles = new LinkedHashMap<>();
    private final List<String[]> stars;
    private final List<String[]> videos;

    SiteStandIn(Path data) throws IOException {
        this.data = data;
        for (String[] row : rows("articles.tsv")) articles.put(row[0], row);
        stars = rows("stars.tsv");
        videos = rows("youtube.tsv");
    }

    private List<String[]> rows(String file) throws IOException {
        return Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("#") && !line.isEmpty())
                .map(line -> line.split("\t", -1)).collect(Collectors.toList());
    }

    public static HttpServer start(int port, Path data) throws IOException {
        SiteStandIn site = new SiteStandIn(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", site::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8790;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Site stand-in on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < path.length; i++) path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            if (path.length == 2 && path[0].equals("img")) {
                Path file = data.resolve("img").resolve(path[1]);
                if (Files.isRegularFile(file)) body = Files.readAllBytes(file);
                type = "image/png";
            } else if (path.length == 3 && path[0].equals("youtube") && path[2].equals("playlistItems")) {
                // No playlistId, part or key is read, so every request gets the same rows of
                // youtube.tsv; the real playlistItems call needs a playlistId or id and a part,
                // caps maxResults at 50 and answers a bad request with a JSON error body, where
                // this stub gives an empty 404.
                body = utf8(playlist(query.get("pageToken"), Integer.parseInt(query.getOrDefault("maxResults", "5"))));
            } else if (path.length == 4 && path[1].equals("api") && (path[0].equals("tc") || path[0].equals("sc"))) {
                body = utf8(api(path[0], path[2], path[3], query));
            }
        } catch (RuntimeException e) {
            body = null;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] utf8(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    private static int number(Map<String, String> query, String key) {
        return Integer.parseInt(query.get(key));
    }

    private String api(String lang, String kind, String name, Map<String, String> query) {
        switch (kind) {
            case "news":
                List<String[]> list = articlesIn(row -> listed(row[1], name));
                return list.isEmpty() ? null : items(lang, slice(list, number(query, "offset"), number(query, "limit")), false);
            case "trend":
                List<String[]> trends = articlesIn(row -> listed(row[2], name));
                return trends.isEmpty() ? null : items(lang, trends, false);
            case "article":
                String[] article = articles.get(name);
                return article == null ? null : items(lang, List.<String[]>of(article), true);
            case "stars":
                return starList(lang, name);
            case "photos":
                return name.equals("all") ? photos(lang, number(query, "offset"), number(query, "count")) : null;
            case "tag":
                return tag(lang, name, number(query, "offset"), number(query, "count"));
            default:
                return null;
        }
    }

    private List<String[]> articlesIn(Predicate<String[]> filter) {
        return articles.values().stream().filter(filter).collect(Collectors.toList());
    }

    /** Whether a comma-separated cell of the data files holds the value. */
    private static boolean listed(String cell, String value) {
        return Arrays.asList(cell.split(",")).contains(value);
    }

    private static <T> List<T> slice(List<T> list, int offset, int count) {
        return list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size()));
    }

    private String items(String lang, List<String[]> rows, boolean withLinks) {
        return "{\"items\":[" + rows.stream().map(row -> article(lang, row, withLinks)).collect(Collectors.joining(",")) + "]}";
    }

    private static String url(String lang, String id) {
        return SITE + lang + "/news/" + id;
    }

    private static String title(String lang, String[] row) {
        return row[lang.equals("sc") ? 8 : 7];
    }

    private String article(String lang, String[] row, boolean withLinks) {
        StringBuilder json = new StringBuilder("{");
        json.append("\"url\":").append(quote(url(lang, row[0])))
                .append(",\"title\":").append(quote(title(lang, row)))
                .append(",\"category\":").append(quote(row[3]))
                .append(",\"format\":").append(quote(row[4]))
                .append(",\"author\":").append(quote(row[5]))
                .append(",\"date\":").append(quote(row[6]))
                .append(",\"images\":").append(row[12])
                .append(",\"body\":").append(row[14]);
        if (!row[13].equals("-")) json.append(",\"video\":").append(row[13]);
        if (!row[9].equals("-")) {
            json.append(",\"relatedArticles\":[").append(Arrays.stream(row[9].split(",")).map(articles::get)
                    .map(related -> "{\"url\":" + quote(url(lang, related[0])) + ",\"title\":" + quote(title(lang, related))
                            + ",\"category\":" + quote(related[3]) + ",\"thumbnail\":" + quote(firstImage(related))
                            + ",\"timestamp\":\"" + OffsetDateTime.parse(related[6]).toEpochSecond() + "\"}")
                    .collect(Collectors.joining(","))).append("]");
        }
        if (withLinks && !row[10].equals("-")) json.append(",\"nextArticle\":{\"url\":").append(quote(url(lang, row[10]))).append("}");
        if (withLinks && !row[11].equals("-")) json.append(",\"previousArticle\":{\"url\":").append(quote(url(lang, row[11]))).append("}");
        return json.append("}").toString();
    }

    private static List<String> imageUrls(String[] row, String key) {
        List<String> urls = new ArrayList<>();
        Matcher matcher = Pattern.compile("\"" + key + "\": \"([^\"]*)\"").matcher(row[12]);
        while (matcher.find()) urls.add(matcher.group(1));
        return urls;
    }

    private static String firstImage(String[] row) {
        return imageUrls(row, "url").get(0);
    }

    private String photos(String lang, int offset, int count) {
        List<String> photos = new ArrayList<>();
        for (String[] row : articles.values()) {
            List<String> urls = imageUrls(row, "url");
            List<String> origins = imageUrls(row, "origin");
            for (int i = 0; i < urls.size(); i++) {
                photos.add("{\"title\":" + quote(title(lang, row)) + ",\"url\":" + quote(url(lang, row[0]))
                        + ",\"image\":" + quote(urls.get(i)) + ",\"image_ori\":" + quote(origins.get(i))
                        + ",\"category\":" + quote(row[3]) + "}");
            }
        }
        return "{\"items\":[" + String.join(",", slice(photos, offset, count)) + "]}";
    }

    private static final Map<String, String> STAR_CATEGORIES = Map.of("all", "", "male", "male", "female", "female", "group", "group", "idol", "idol");

    private String starList(String lang, String category) {
        String key = STAR_CATEGORIES.get(category);
        if (key == null) return null;
        boolean byYear = category.equals("idol");
        List<String> profiles = new ArrayList<>();
        for (int i = 0; i < stars.size(); i++) {
            String[] star = stars.get(i);
            if (!key.isEmpty() && !listed(star[1], key)) continue;
            profiles.add((byYear ? star[3] : star[2]) + "\t{\"title\":" + quote(star[0])
                    + ",\"url\":" + quote(SITE + lang + "/profile/" + (i + 1) + "/" + star[0])
                    + ",\"picture\":" + quote(starImage(i))
                    + ",\"category\":" + quote(category) + ",\"initial\":" + quote(star[2]) + ",\"year\":" + quote(star[3]) + "}");
        }
        profiles.sort(byYear ? Comparator.<String>reverseOrder() : Comparator.<String>naturalOrder());
        return "{\"items\":[" + profiles.stream().map(p -> p.substring(p.indexOf('\t') + 1)).collect(Collectors.joining(",")) + "]}";
    }

    private String starImage(int index) {
        return IMAGES + stars.get(index)[5] + ".png?star" + (index + 1);
    }

    private String tag(String lang, String name, int offset, int count) {
        for (int i = 0; i < stars.size(); i++) {
            String[] star = stars.get(i);
            if (!star[0].equals(name)) continue;
            String image = starImage(i);
            StringBuilder profile = new StringBuilder("{\"id\":\"" + (i + 1) + "\",\"name\":" + quote(star[0])
                    + ",\"description\":" + quote(star[0] + (lang.equals("sc") ? "，出道于" : "，出道於") + star[3] + "。")
                    + ",\"cover_image\":" + quote(image + "-cover") + ",\"image\":" + quote(image) + ",\"birthday\":null");
            for (String link : star[6].split(";")) {
                String[] kv = link.split("=", 2);
                profile.append(",").append(quote(kv[0])).append(":").append(quote(kv[1]));
            }
            List<String[]> related = articlesIn(row -> listed(row[1], star[4]));
            return "{\"profile\":" + profile + "},\"items\":[" + slice(related, offset, count).stream()
                    .map(row -> article(lang, row, false)).collect(Collectors.joining(",")) + "]}";
        }
        return null;
    }

    private String playlist(String pageToken, int maxResults) {
        // Tokens here are "page" plus the start offset, as built where nextPageToken is written
        // below; the real API's tokens are opaque, so callers must pass back the token they were
        // given rather than build one.
        int start = pageToken == null ? 0 : Integer.parseInt(pageToken.replace("page", ""));
        List<String> items = new ArrayList<>();
        for (String[] video : slice(videos, start, maxResults)) {
            String thumb = IMAGES + video[3] + ".png?" + video[0];
            // Only default and medium thumbnails and an empty description come back here; the real
            // snippet carries the video's own description and, where they exist, larger thumbnail
            // sizes too.
            items.add("{\"snippet\":{\"title\":" + quote(video[1]) + ",\"description\":\"\",\"thumbnails\":{\"default\":{\"url\":"
                    + quote(thumb) + "},\"medium\":{\"url\":" + quote(thumb) + "}}},\"contentDetails\":{\"videoId\":"
                    + quote(video[0]) + ",\"videoPublishedAt\":" + quote(video[2]) + "}}");
        }
        int next = start + maxResults;
        return "{" + (next < videos.size() ? "\"nextPageToken\":\"page" + next + "\"," : "")
                + "\"pageInfo\":{\"totalResults\":" + videos.size() + ",\"resultsPerPage\":" + maxResults + "},\"items\":["
                + String.join(",", items) + "]}";
    }

    static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') json.append('\\').append(c);
            else if (c == '\n') json.append("\\n");
            else json.append(c);
        }
        return json.append('"').toString();
    }
}
