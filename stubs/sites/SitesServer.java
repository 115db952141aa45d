/*
 * Stand-in for the two web sites the app reads (www.scoresway.com and www.nfl.com), which are
 * gone. The app keeps its own URLs; the JVM proxy setting (http.proxyHost / http.proxyPort) sends
 * them here. Every page is built from a plain tab-separated data file (teams, games with their
 * scoring plays, news items, player totals): scores and box scores are summed from the plays,
 * standings from the finished games, stat leaders by sorting the totals. The news images' host
 * (static.nfl.com) gets /static/content/<path> as the file <path> beside the data file.
 */
package sites;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SitesServer {

    private static final String LINK = "/?sport=american_football&page=";
    private static final String[] STATS = {"Passing Yards", "Rushing Yards", "Receiving Yards", "Tackles", "Sacks", "Interceptions"};

    /** One game: kickoff in epoch seconds; status is "final" or the live period, e.g. "Q3". */
    static class Game {
        int id, round, week, home, away;
        long kickoff;
        String status;
        List<String[]> plays = new ArrayList<>();
    }

    private final Map<Integer, String> teams = new HashMap<>();
    private final List<Game> games = new ArrayList<>();
    private final List<String[]> news = new ArrayList<>();
    private final List<String[]> players = new ArrayList<>();
    /** The data file's folder, which holds the news images. */
    private final Path folder;
    private final ServerSocket socket;

    /**
     * Loads the data file and answers on 127.0.0.1 at the given port (0 takes a free one).
     */
    public SitesServer(String dataFile, int port) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        Map<Integer, Game> byId = new HashMap<>();
        folder = Paths.get(dataFile).toAbsolutePath().getParent().normalize();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "team":
                    teams.put(Integer.parseInt(f[1]), f[2]);
                    break;
                case "game":
                    Game g = new Game();
                    g.id = Integer.parseInt(f[1]);
                    g.round = Integer.parseInt(f[2]);
                    g.week = Integer.parseInt(f[3]);
                    // "+30h" (or "+90s") is a kickoff that many hours (seconds) after the server starts
                    g.kickoff = f[4].startsWith("+") ? now + (f[4].endsWith("h") ? 3600 : 1) * Long.parseLong(f[4].substring(1, f[4].length() - 1))
                            : LocalDateTime.parse(f[4], DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).toEpochSecond(ZoneOffset.UTC);
                    g.home = Integer.parseInt(f[5]);
                    g.away = Integer.parseInt(f[6]);
                    g.status = f[7];
                    games.add(g);
                    byId.put(g.id, g);
                    break;
                case "play":
                    byId.get(Integer.parseInt(f[1])).plays.add(f);
                    break;
                case "news":
                    news.add(f);
                    break;
                case "player":
                    players.add(f);
                    break;
                default:
                    throw new IOException("unknown line: " + line);
            }
        }
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "sites-server");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Points the JVM's HTTP proxy at this server, so the app's URLs reach it. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread t = new Thread(() -> answer(client));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void answer(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            String header;
            while ((header = in.readLine()) != null && !header.isEmpty()) {
                // headers are not needed
            }
            // The target may hold raw spaces (the app's time= is Date.toString()), so it runs
            // from the first space to the last one.
            String target = requestLine == null ? "" : requestLine.substring(requestLine.indexOf(' ') + 1, Math.max(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' ')));
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            byte[] bytes;
            String type;
            boolean found;
            if (target.startsWith("/static/content/")) {
                Path file = folder.resolve(URLDecoder.decode(target.substring("/static/content/".length()), StandardCharsets.UTF_8)).normalize();
                found = file.startsWith(folder) && Files.isRegularFile(file);
                bytes = found ? Files.readAllBytes(file) : "Not Found".getBytes(StandardCharsets.UTF_8);
                type = found ? URLConnection.guessContentTypeFromName(file.toString()) : "text/html; charset=UTF-8";
            } else {
                String body = page(target);
                found = body != null;
                bytes = (found ? body : "Not Found").getBytes(StandardCharsets.UTF_8);
                type = (target.startsWith("/ajax/") ? "application/json" : "text/html") + "; charset=UTF-8";
            }
            OutputStream out = c.getOutputStream();
            out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    /** The page for a path and query, or null for 404. */
    String page(String target) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = new HashMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        try {
            switch (path) {
                case "/b/block.competition_matches.fixtures_results":
                    return fixtures(Integer.parseInt(query.get("round_id")), Integer.parseInt(query.getOrDefault("gameweek", "0")));
                case "/":
                    if ("match".equals(query.get("page"))) return match(Integer.parseInt(query.get("id")));
                    if ("competition".equals(query.get("page")) && "tables".equals(query.get("view"))) return standings();
                    return null;
                case "/ajax/news":
                    return news(Integer.parseInt(query.get("maxResults")), Integer.parseInt(query.get("batchNum")));
                case "/stats/player":
                    return stats();
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    private boolean started(Game g) {
        return System.currentTimeMillis() / 1000 >= g.kickoff;
    }

    private boolean finished(Game g) {
        return started(g) && g.status.equals("final");
    }

    /** Points of one side in one quarter (0 for all quarters), from the game's scoring plays. */
    private static int points(Game g, String side, int quarter) {
        int sum = 0;
        for (String[] p : g.plays) {
            if (p[3].equals(side) && (quarter == 0 || Integer.parseInt(p[2]) == quarter)) {
                sum += playPoints(p[5]) + playPoints(p[7]);
            }
        }
        return sum;
    }

    private static int playPoints(String type) {
        switch (type) {
            case "TD": return 6;
            case "FG": return 3;
            case "SAF": case "2PT": return 2;
            case "PAT": return 1;
            default: return 0;
        }
    }

    private String teamLink(int id) {
        return "<a href=\"" + LINK + "team&id=" + id + "\">" + teams.get(id) + "</a>";
    }

    private String fixtures(int round, int week) {
        StringBuilder sb = new StringBuilder("<table class=\"matches\"><tr><th>Day</th><th>Home</th><th>Score/Time</th><th>Away</th></tr>");
        for (Game g : games) {
            if (g.round != round || (week != 0 && g.week != week)) continue;
            boolean live = started(g) && !finished(g);
            String scoreTime = started(g) ? points(g, "home", 0) + " - " + points(g, "away", 0)
                    : DateTimeFormatter.ofPattern("HH:mm").format(LocalDateTime.ofEpochSecond(g.kickoff, 0, ZoneOffset.UTC));
            sb.append("<tr").append(live ? " class=\"highlight\"" : "").append(">")
                    .append("<td class=\"date\"><span class=\"timestamp\" data-value=\"").append(g.kickoff).append("\"></span></td>")
                    .append("<td class=\"team team-a\">").append(teamLink(g.home)).append("</td>")
                    .append("<td class=\"score-time\"><a href=\"").append(LINK).append("match&id=").append(g.id).append("\">")
                    .append(scoreTime).append("</a></td>")
                    .append("<td class=\"team team-b\">").append(teamLink(g.away)).append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    private String match(int id) {
        Game game = null;
        for (Game g : games) if (g.id == id) game = g;
        if (game == null) return null;

        String period = !started(game) ? "" : finished(game) ? "Final" : game.status;
        StringBuilder sb = new StringBuilder("<table class=\"box_score-board-table\">");
        for (String side : new String[]{"home", "away"}) {
            sb.append("<tr>");
            if (side.equals("home")) sb.append("<td class=\"box_score-period\">").append(period).append("</td>");
            sb.append("<td class=\"box_score-team\">").append(teams.get(side.equals("home") ? game.home : game.away)).append("</td>");
            for (int quarter = 1; quarter <= 4; quarter++) {
                sb.append("<td class=\"p").append(quarter).append("s\">").append(points(game, side, quarter)).append("</td>");
            }
            sb.append("<td class=\"total\">").append(points(game, side, 0)).append("</td></tr>");
        }
        sb.append("</table><table class=\"matches\">");
        String[] headings = {"", "1st Quarter", "2nd Quarter", "3rd Quarter", "4th Quarter", "Overtime"};
        for (int quarter = 1; quarter <= 5; quarter++) {
            boolean heading = false;
            for (String[] p : game.plays) {
                if (Integer.parseInt(p[2]) != quarter) continue;
                if (!heading) {
                    sb.append("<tr><td colspan=\"3\">").append(headings[quarter]).append("</td></tr>");
                    heading = true;
                }
                String cell = "<a href=\"/players/" + p[6].replace(' ', '_') + "\">" + p[6] + "</a> <span class=\"minute\">" + p[4]
                        + "</span> <span class=\"extra\">" + (p[7].isEmpty() ? "" : "(" + p[7] + ")") + "</span> <span class=\"assists\">" + p[8] + "</span>";
                boolean home = p[3].equals("home");
                sb.append("<tr><td class=\"player-a\">").append(home ? cell : "None").append("</td><td class=\"event-icon\">").append(p[5])
                        .append("</td><td class=\"player-b\">").append(home ? "None" : cell).append("</td></tr>");
            }
        }
        return sb.append("</table>").toString();
    }

    private String standings() {
        StringBuilder sb = new StringBuilder("<div class=\"block_competition_tables\">");
        for (int division = 0; division < 8; division++) {
            List<int[]> rows = new ArrayList<>();
            // {team, played, won, draw, lost, for, against}
            for (int team = division * 4 + 1; team <= division * 4 + 4; team++) {
                int[] r = {team, 0, 0, 0, 0, 0, 0};
                for (Game g : games) {
                    if (g.round != 488 || !finished(g) || (g.home != team && g.away != team)) continue;
                    int own = points(g, g.home == team ? "home" : "away", 0);
                    int other = points(g, g.home == team ? "away" : "home", 0);
                    r[1]++;
                    r[own > other ? 2 : own == other ? 3 : 4]++;
                    r[5] += own;
                    r[6] += other;
                }
                rows.add(r);
            }
            rows.sort(Comparator.comparingDouble((int[] r) -> -pct(r)).thenComparingInt(r -> r[6] - r[5]));
            sb.append("<table class=\"leaguetable\"><tr><th>Team</th><th>MP</th><th>W</th><th>T</th><th>L</th><th>SF</th><th>SA</th><th>D</th><th>P</th></tr>");
            for (int[] r : rows) {
                sb.append("<tr><td class=\"team\">").append(teamLink(r[0])).append("</td><td class=\"mp\">").append(r[1])
                        .append("</td><td class=\"won\">").append(r[2]).append("</td><td class=\"draw\">").append(r[3])
                        .append("</td><td class=\"lost\">").append(r[4]).append("</td><td class=\"sf\">").append(r[5])
                        .append("</td><td class=\"sa\">").append(r[6]).append("</td><td class=\"sd\">").append(r[5] - r[6])
                        .append("</td><td class=\"pct\">").append(String.format(Locale.US, "%.3f", pct(r))).append("</td></tr>");
            }
            sb.append("</table>");
        }
        return sb.append("</div>").toString();
    }

    private static double pct(int[] r) {
        return r[1] == 0 ? 0 : (r[2] + 0.5 * r[3]) / r[1];
    }

    private String news(int max, int batch) {
        String[] keys = {"storyHeadline", "caption", "articleUri", "relatedImageUri", "writerName", "originalPublishedDate", "originalPublishedTime"};
        StringBuilder sb = new StringBuilder("[");
        for (int i = batch * max; i < Math.min(news.size(), (batch + 1) * max); i++) {
            sb.append(sb.length() > 1 ? "," : "").append("{");
            for (int k = 0; k < keys.length; k++) {
                sb.append(k > 0 ? "," : "").append('"').append(keys[k]).append("\":\"")
                        .append(news.get(i)[k + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            sb.append("}");
        }
        return sb.append("]").toString();
    }

    private String stats() {
        StringBuilder sb = new StringBuilder("<div class=\"stats\">");
        for (int s = 0; s < STATS.length; s++) {
            final int column = s + 3;
            List<String[]> sorted = new ArrayList<>(players);
            sorted.sort(Comparator.comparingDouble((String[] p) -> -Double.parseDouble(p[column])));
            sb.append("<div class=\"players\"><h4>").append(STATS[s]).append("</h4>");
            for (String[] p : sorted.subList(0, Math.min(5, sorted.size()))) {
                sb.append("<ul class=\"player-info\"><li class=\"name\">").append(p[1]).append("</li><li class=\"team\">")
                        .append(p[2]).append("</li><li class=\"stat\">").append(p[column]).append("</li></ul>");
            }
            sb.append("</div>");
        }
        return sb.append("</div>").toString();
    }
}
