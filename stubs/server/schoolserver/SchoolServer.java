// Stand-in for the school's PHP server, for running and testing the app here: same paths, form fields and JSON replies.
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the app's PHP endpoints from tables held in memory, loaded from a JSON data file
 * (system property {@code schoolserver.data}, default {@code stubs/server/data/school.json}).
 * Uploaded files are served from {@code athuploads/} beside that file. Every reply is computed
 * from the tables; deletes remove rows until {@link #reset()}.
 */
public class SchoolServer {
    private static final int PAGE = 20;
    private static final String NOTE_FIELDS = "unqid notetype notedetails notedate athstatus athpath updby sentby grade section";
    private static final String MSG_FIELDS = "unqid sendertype sendername senderid receivername receiverid msgdetails msgdate forgrade forsection";

    private final Map<String, Function<Map<String, String>, JSONObject>> endpoints = new HashMap<>();
    private final Path dataFile = Paths.get(System.getProperty("schoolserver.data", "stubs/server/data/school.json"));
    private final HttpServer http;
    private JSONObject db;

    private SchoolServer(int port) throws IOException {
        reset();
        registerEndpoints();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SchoolServer start(int port) throws IOException {
        return new SchoolServer(port);
    }

    public static void main(String[] args) throws IOException {
        SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Reloads the data file, discarding every change. */
    public synchronized void reset() {
        try {
            db = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot load " + dataFile.toAbsolutePath(), e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** The live table, for tests to read the server's state. */
    public synchronized JSONArray table(String name) {
        try {
            return db.getJSONArray(name);
        } catch (JSONException e) {
            throw new IllegalArgumentException("no table " + name, e);
        }
    }

    // ---- endpoints: add one line here and one method below ----

    private void registerEndpoints() {
        endpoints.put("scappadmin/m_viewschool.php", this::viewSchools);
        endpoints.put("m/checkusers.php", this::checkUsers);
        endpoints.put("m/sessionverify.php", this::sessionVerify);
        endpoints.put("m/view_notes.php", p -> viewNotes(p, "N", true));
        endpoints.put("m/view_events.php", p -> viewNotes(p, "E", false));
        endpoints.put("m/sc_delnotes.php", this::deleteNote);
        endpoints.put("m/view_homework.php", this::viewHomework);
        endpoints.put("m/sc_homeworkdel.php", this::deleteHomework);
        endpoints.put("m/view_sharedpics.php", this::viewSharedPics);
        endpoints.put("m/sc_sh_picdel.php", this::deleteSharedPic);
        endpoints.put("m/view_psmsg.php", this::viewPsMessages);
        endpoints.put("m/admin_viewpsmsg.php", this::adminViewMessages);
        endpoints.put("m/view_attnstdlist.php", this::attendanceStudents);
        endpoints.put("m/admin_trackbusstatus.php", this::trackBus);
        endpoints.put("m/view_examsessions.php", this::examSessions);
        endpoints.put("m/view_exammarks.php", this::examMarks);
        endpoints.put("m/view_busposition.php", this::busPosition);
        endpoints.put("m/sc_sendpsmsg.php", this::sendPsMessage);
        endpoints.put("m/sc_attnupdate.php", this::updateAttendance);
        endpoints.put("m/view_subjects.php", this::viewSubjects);
        endpoints.put("m/change_password.php", this::changePassword);
    }

    private JSONObject viewSchools(Map<String, String> p) {
        String key = p.getOrDefault("searchkey", "");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : page(rows("schools", r -> contains(r.optString("name"), key)), p)) {
            out.add(obj("schoolname", s.optString("name"), "schooladrs", s.optString("address"), "schoolurl", baseUrl()));
        }
        return reply("webschooldata", out);
    }

    private JSONObject checkUsers(Map<String, String> p) {
        if (!"loginck".equals(p.get("scaction"))) return status(2);
        JSONObject u = user(p.get("userid"));
        if (u == null || !u.optString("password").equals(p.get("password"))) return status(0);
        if ("0".equals(u.optString("status"))) return status(9);
        put(u, "authcode", UUID.randomUUID().toString().replace("-", ""));
        put(u, "sacgglid", p.getOrDefault("sacgglid", ""));
        JSONObject school = school(u.optString("schoolid"));
        JSONObject reply = reply("webviewnotificationlist", List.of(obj("usertype", u.optString("usertype"),
                "sconnectid", u.optString("schoolid"), "stdgrade", u.optString("grade"), "stdsection", u.optString("section"),
                "name", u.optString("name"), "stdregno", u.optString("stdregno"), "schoolname", school.optString("name"),
                "scauthcode", u.optString("authcode"), "lastlogin", u.optString("lastlogin"), "prstatus", u.optString("prstatus"),
                "saccesstype", u.optString("accesstype"), "foldername", school.optString("folder"))));
        put(u, "lastlogin", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return reply;
    }

    private JSONObject sessionVerify(Map<String, String> p) {
        JSONObject u = user(p.get("userid"));
        if (u == null || u.optString("authcode").isEmpty() || !u.optString("authcode").equals(p.get("password"))) return status(0);
        return status("0".equals(u.optString("status")) ? 9 : 1);
    }

    /** Notices (kind N, paged, searchable) and events (kind E, all of them). */
    private JSONObject viewNotes(Map<String, String> p, String kind, boolean paged) {
        String q = search(p.get("srchnotes"), "NO SRCHTXT");
        List<JSONObject> found = newestFirst(rows("notes", r -> kind.equals(r.optString("kind")) && visible(p, r)
                && (contains(r.optString("notetype"), q) || contains(r.optString("notedetails"), q))));
        return reply("webviewnotificationlist", pick(paged ? page(found, p) : found, NOTE_FIELDS));
    }

    private JSONObject deleteNote(Map<String, String> p) {
        JSONObject u = authUser(p);
        return delete("notes", p, r -> u != null && (r.optString("updby").equals(p.get("myuserid")) || is(u, "2")));
    }

    private JSONObject viewHomework(Map<String, String> p) {
        String q = search(p.get("srchsubject"), "NO SUBJECT");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : page(newestFirst(rows("homework", r -> visible(p, r) && contains(r.optString("subjectname"), q))), p)) {
            JSONObject o = pick(List.of(r), "unqid subjectname hwdetails hwdate teachername athstatus athpath").get(0);
            out.add(put(o, "hwfor", r.optString("grade") + r.optString("section")));
        }
        return reply("webhwdatalist", out);
    }

    private JSONObject deleteHomework(Map<String, String> p) {
        JSONObject u = authUser(p);
        return delete("homework", p, r -> u != null && (is(u, "2") || is(u, "3")));
    }

    private JSONObject viewSharedPics(Map<String, String> p) {
        String q = search(p.get("srchnotes"), "NO SRCHTXT");
        List<JSONObject> found = newestFirst(rows("sharedpics", r -> visible(p, r) && contains(r.optString("picdetails"), q)));
        return reply("webviewsharedpics", pick(page(found, p), "unqid picdetails udate picname updby grade section"));
    }

    private JSONObject deleteSharedPic(Map<String, String> p) {
        JSONObject u = authUser(p);
        return delete("sharedpics", p, r -> u != null && (r.optString("updby").equals(p.get("myuserid")) || is(u, "2")));
    }

    /** The user's own messages, sent or received, newer than recwebid, oldest first. */
    private JSONObject viewPsMessages(Map<String, String> p) {
        String me = p.getOrDefault("userid", "");
        int after = num(p.get("recwebid"), 0);
        List<JSONObject> found = newestFirst(rows("messages", r -> sameSchool(p, r) && num(r.optString("unqid"), 0) > after
                && (me.equals(r.optString("senderid")) || me.equals(r.optString("receiverid")))));
        Collections.reverse(found);
        return reply("webviewnotificationlist", pick(found, MSG_FIELDS));
    }

    /** msgtype ALL, SENT (by staff: sendertype 2 or 3) or RECEIVED (from parents: sendertype 5). */
    private JSONObject adminViewMessages(Map<String, String> p) {
        String type = p.getOrDefault("msgtype", "ALL");
        List<JSONObject> found = newestFirst(rows("messages", r -> sameSchool(p, r) && (type.equals("ALL")
                || type.equals("SENT") && !r.optString("sendertype").equals("5")
                || type.equals("RECEIVED") && r.optString("sendertype").equals("5"))));
        return reply("adminviewmsg", pick(page(found, p), MSG_FIELDS));
    }

    /** Active students (usertype 5) of the posted grade and section. */
    private JSONObject attendanceStudents(Map<String, String> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : rows("users", u -> sameSchool(p, u) && is(u, "5") && !"0".equals(u.optString("status"))
                && u.optString("grade").equals(p.get("usergrade")) && u.optString("section").equals(p.get("usersection")))) {
            out.add(obj("stdname", u.optString("name")));
        }
        out.sort(Comparator.comparing(o -> o.optString("stdname")));
        return reply("webviewnotificationlist", out);
    }

    private JSONObject trackBus(Map<String, String> p) {
        return reply("admintrackbusstatus", pick(rows("busroutes", r -> sameSchool(p, r)),
                "unqid routeid transportername contactno status updatedat buslat buslong"));
    }

    private JSONObject examSessions(Map<String, String> p) {
        return reply("webexamsessions", pick(rows("exams", r -> sameSchool(p, r)), "examname startdate"));
    }

    /** The posted user's marks in the school's exam session of the posted name and start date. */
    private JSONObject examMarks(Map<String, String> p) {
        List<String> examids = new ArrayList<>();
        for (JSONObject e : rows("exams", r -> sameSchool(p, r) && r.optString("examname").equals(p.get("examname"))
                && r.optString("startdate").equals(p.get("startdate")))) {
            examids.add(e.optString("webid"));
        }
        return reply("webexammarks", pick(rows("marks", r -> sameSchool(p, r) && examids.contains(r.optString("examid"))
                && r.optString("userid").equals(p.get("myuserid"))), "subject marks maxmarks"));
    }

    /** The last report of the school's route with the posted unqid and route id. */
    private JSONObject busPosition(Map<String, String> p) {
        return reply("webbusposition", pick(rows("busroutes", r -> sameSchool(p, r) && r.optString("unqid").equals(p.get("unqid"))
                && r.optString("routeid").equals(p.get("routeid"))), "routeid transportername contactno status updatedat buslat buslong"));
    }

    /**
     * Stores a message, one row per receiver: the posted receiverid (a reply); else, from a parent
     * (sendertype 5), the teacher receivername names ("CLASS TEACHER" or "<subject> TEACHER") of
     * forgrade/forsection; else, from staff, each active parent of forgrade/forsection.
     * success 0 when nobody receives it.
     */
    private JSONObject sendPsMessage(Map<String, String> p) {
        String grade = p.getOrDefault("forgrade", ""), section = p.getOrDefault("forsection", ""), to = p.getOrDefault("receivername", "");
        List<JSONObject> receivers = new ArrayList<>();
        if (!p.getOrDefault("receiverid", "").isEmpty()) {
            receivers.add(obj("userid", p.get("receiverid"), "name", to));
        } else if ("5".equals(p.get("sendertype"))) {
            List<JSONObject> teachers = to.equals("CLASS TEACHER")
                    ? rows("classteachers", r -> sameSchool(p, r) && inClass(r, grade, section))
                    : rows("subjects", r -> sameSchool(p, r) && inClass(r, grade, section) && to.equals(r.optString("subjectname") + " TEACHER"));
            for (JSONObject t : teachers) receivers.add(user(t.optString("teacherid")));
        } else {
            receivers = rows("users", u -> sameSchool(p, u) && is(u, "5") && !"0".equals(u.optString("status"))
                    && u.optString("grade").equals(grade) && u.optString("section").equals(section));
        }
        int next = 1;
        for (JSONObject r : rows("messages", r -> true)) next = Math.max(next, num(r.optString("unqid"), 0) + 1);
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (JSONObject u : receivers) {
            table("messages").put(obj("unqid", String.valueOf(next++), "schoolid", p.get("webschoolid"), "sendertype", p.get("sendertype"),
                    "sendername", p.get("sendername"), "senderid", p.get("senderid"), "receivername", u.optString("name"),
                    "receiverid", u.optString("userid"), "msgdetails", p.get("msgdetails"), "msgdate", now, "forgrade", grade, "forsection", section));
        }
        return status(receivers.isEmpty() ? 0 : 1);
    }

    /** A row of the class; a row without a section stands for every section of its grade. */
    private static boolean inClass(JSONObject r, String grade, String section) {
        return r.optString("grade").equals(grade) && (r.optString("section").isEmpty() || r.optString("section").equals(section));
    }

    /** Records a class's attendance for a date by a user of the school, replacing an earlier record of that class and date. */
    private JSONObject updateAttendance(Map<String, String> p) {
        JSONObject u = user(p.get("userid"));
        if (u == null || !sameSchool(p, u)) return status(0);
        JSONArray a = table("attendance");
        for (int i = a.length() - 1; i >= 0; i--) {
            JSONObject r = at(a, i);
            if (sameSchool(p, r) && r.optString("attndate").equals(p.get("attndate")) && inClass(r, p.get("usergrade"), p.get("usersection"))) a.remove(i);
        }
        a.put(obj("schoolid", p.get("webschoolid"), "grade", p.get("usergrade"), "section", p.get("usersection"), "attndate", p.get("attndate"),
                "updby", u.optString("userid"), "totalstd", p.get("totalstd"), "presentstd", p.get("presentstd"), "absentstd", p.get("absentstd")));
        return status(1);
    }

    /** Subjects newer than lastsubid: a parent's (usertype 5) those of his grade and section, other users' those they teach. */
    private JSONObject viewSubjects(Map<String, String> p) {
        int after = num(p.get("lastsubid"), 0);
        return reply("webviewsubjects", pick(rows("subjects", r -> visible(p, r) && num(r.optString("webid"), 0) > after
                && ("5".equals(p.get("usertype")) || r.optString("teacherid").equals(p.get("userid")))), "webid subjectname grade"));
    }

    /** Sets the user's new password and clears prstatus, when myuserid and authcode match a user of the school. */
    private JSONObject changePassword(Map<String, String> p) {
        JSONObject u = authUser(p);
        if (u == null || !sameSchool(p, u)) return status(0);
        put(u, "password", p.get("newpassword"));
        put(u, "prstatus", "0");
        return status(1);
    }

    // ---- helpers ----

    private List<JSONObject> rows(String table, Predicate<JSONObject> keep) {
        JSONArray a = table(table);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = at(a, i);
            if (keep.test(r)) out.add(r);
        }
        return out;
    }

    private static JSONObject at(JSONArray a, int i) {
        try {
            return a.getJSONObject(i);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject user(String userid) {
        List<JSONObject> u = rows("users", r -> r.optString("userid").equals(userid));
        return u.isEmpty() ? null : u.get(0);
    }

    private JSONObject school(String id) {
        List<JSONObject> s = rows("schools", r -> r.optString("id").equals(id));
        return s.isEmpty() ? new JSONObject() : s.get(0);
    }

    /** The user named by myuserid, when its stored authcode equals the posted authcode; else null. */
    private JSONObject authUser(Map<String, String> p) {
        JSONObject u = user(p.get("myuserid"));
        return u != null && !u.optString("authcode").isEmpty() && u.optString("authcode").equals(p.get("authcode")) ? u : null;
    }

    /** Removes the row of the user's school whose unqid is contnid, when allowed; success 1 or 0. */
    private JSONObject delete(String table, Map<String, String> p, Predicate<JSONObject> allowed) {
        JSONObject u = user(p.get("myuserid"));
        JSONArray a = table(table);
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = at(a, i);
            if (u != null && r.optString("unqid").equals(p.get("contnid")) && r.optString("schoolid").equals(u.optString("schoolid"))
                    && allowed.test(r)) {
                a.remove(i);
                return status(1);
            }
        }
        return status(0);
    }

    private static boolean is(JSONObject user, String usertype) {
        return user.optString("usertype").equals(usertype);
    }

    private static boolean sameSchool(Map<String, String> p, JSONObject r) {
        return r.optString("schoolid").equals(p.get("webschoolid"));
    }

    /** Staff see every row of the school; a parent/student (usertype 5) only those of his grade and section. */
    private static boolean visible(Map<String, String> p, JSONObject r) {
        String type = p.getOrDefault("usertype", p.getOrDefault("myusertype", ""));
        return sameSchool(p, r) && (!type.equals("5") || r.optString("grade").equals(p.get("usergrade"))
                && r.optString("section").equals(p.get("usersection")));
    }

    private static String search(String text, String none) {
        return text == null || text.equals(none) ? "" : text;
    }

    private static boolean contains(String s, String q) {
        return s.toLowerCase().contains(q.toLowerCase());
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparingInt((JSONObject r) -> num(r.optString("unqid"), 0)).reversed());
        return rows;
    }

    /** Page pageno (from 1) of 20 rows; an empty list for pages out of range. */
    private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> p) {
        int from = (num(p.getOrDefault("pageno", "1"), 1) - 1) * PAGE;
        return from < 0 || from >= rows.size() ? List.of() : rows.subList(from, Math.min(from + PAGE, rows.size()));
    }

    /** Copies of the rows holding only the named fields (space separated), as strings. */
    private static List<JSONObject> pick(List<JSONObject> rows, String fields) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) {
            JSONObject o = new JSONObject();
            for (String f : fields.split(" ")) put(o, f, r.optString(f));
            out.add(o);
        }
        return out;
    }

    private static JSONObject obj(String... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(o, keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject status(int success) {
        return put(new JSONObject(), "success", success);
    }

    /** success 1 with the rows under key, or success 0 (and an empty list) when there are none. */
    private static JSONObject reply(String key, List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(r);
        return put(status(rows.isEmpty() ? 0 : 1), key, a);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("athuploads/") && ex.getRequestMethod().equals("GET")) {
                Path base = dataFile.toAbsolutePath().getParent().resolve("athuploads").normalize();
                Path f = base.resolve(path.substring("athuploads/".length())).normalize();
                if (!f.startsWith(base) || !Files.isRegularFile(f)) {
                    send(ex, 404, "text/plain", "not found");
                } else {
                    String type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
                }
                return;
            }
            Function<Map<String, String>, JSONObject> endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(ex, 404, "text/plain", "not found");
            } else if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, "text/plain", "POST only");
            } else {
                Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String body;
                synchronized (this) {
                    body = endpoint.apply(form).toString();
                }
                send(ex, 200, "application/json; charset=utf-8", body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
