// Stand-in for the voice back end (the HTTP service the library calls under HttpConstant.voiceUrl), which cannot be had
// here. An in-memory server on 127.0.0.1: users, guild / box / team rooms, seats, bans and relations live in maps, every
// answer is computed from what was sent and what is held, in the library's {"code":200,"msg":"success","data":...}.
// Room events are pushed through the IM stand-in (EMChatManager.deliver) when the operation causing them happens.
// Conventions of the library: fromType / roomType 0 = box room (ids are box user ids), 1 = guild room, 2 = team room;
// operateType 0 = do (ban, mute, take seat, shield), 1 = undo; banoperate 2 = kick out; micoperate 2/3 = lock/unlock seat;
// modelType 0 = seat mode, 1 = free mode; roleId 0 = owner / chair, 1 = vice, 2 = member.
// Untyped answers: initentergame -> user id; createroom -> room id; temphandle -> team room id (0 when none);
// guildchange -> guild room id (0 when none); roomheart -> guild room id as text; guildrelatebox -> Boolean (the guild's
// room is related to boxRoomId); giftbagshow -> Boolean (gift bags shown to this user); trackupload / event -> count held.
// Refusals: 98004 not allowed (toast), 98005 kicked out (join), 98008 room closed or banned (join), 98104 relate refused,
// 98108 user unknown (join again after rejoining the game), 98206 enter-game refused.
package server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class VoiceBackend {
    static final int SEATS = 9, MAX_RELATE = 3, KICK_MINUTES = 10;

    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class User {
        int id, gameId, boxUserId, roleId = 2, teamRoleId = 2;
        String name = "", head = "", guildId = "", teamId = "";
        boolean sdk;
    }

    static class Room {
        int id, type, owner, model = 1, relate;
        String imId, name, guildId = "", guildName = "", banMsg;
        boolean allBanned;
        final int[] seats = new int[SEATS];
        final boolean[] locked = new boolean[SEATS];
        final Set<Integer> online = new LinkedHashSet<>(), muted = new HashSet<>(), related = new LinkedHashSet<>(),
                roster = new HashSet<>();
        final Map<Integer, Long> kicked = new HashMap<>();
        final Map<Integer, Set<Integer>> shields = new HashMap<>();
    }

    private final ObjectMapper json = new ObjectMapper();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, Integer> userKeys = new HashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final List<Map<String, String>> tracks = new ArrayList<>(), events = new ArrayList<>();
    private final List<EMMessage> outbox = new ArrayList<>();
    private int nextId = 10000;
    private HttpServer http;

    /** Starts on 127.0.0.1 at the port (0 = any free one) and returns the base URL for HttpConstant.voiceUrl. */
    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    // Stops outside the lock: stop waits for the dispatcher, which may be waiting for the lock in handle.
    public void stop() {
        HttpServer server;
        synchronized (this) {
            server = http;
            http = null;
        }
        if (server != null) server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new VoiceBackend().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /** Host side: the platform bans a room (msg != null) or lifts the ban (msg == null); members are told. */
    public void setRoomBanned(int roomId, String msg) {
        synchronized (this) {
            Room r = room(roomId);
            r.banMsg = msg;
            if (msg != null) push(r, "back_banned", "msg", msg); else push(r, "back_banned_end");
        }
        flush();
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Map<String, String> p = new HashMap<>();
            decode(ex.getRequestURI().getRawQuery(), p);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json") && !body.isEmpty()) {
                Map<?, ?> sent = json.readValue(body, Map.class);
                for (Map.Entry<?, ?> e : sent.entrySet()) p.put((String) e.getKey(), String.valueOf(e.getValue()));
            } else {
                decode(body, p);
            }
            String path = ex.getRequestURI().getPath();
            Object data;
            synchronized (this) {
                data = answer(path.substring(path.lastIndexOf('/') + 1), p);
            }
            answer.put("code", 200);
            answer.put("msg", "success");
            answer.put("data", data);
        } catch (Refused e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
            answer.put("data", null);
        } catch (Exception e) {
            answer.put("code", 500);
            answer.put("msg", String.valueOf(e));
            answer.put("data", null);
        }
        flush();
        byte[] out = json.writeValueAsBytes(answer);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void decode(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> p) {
        int fromType = i(p, "fromType"), op = i(p, "operateType");
        switch (path) {
            case "initentergame": {
                if (i(p, "gameId") <= 0 || s(p, "uniqueId").isEmpty()) throw new Refused(98206, "游戏或角色信息缺失");
                String key = i(p, "gameId") + ":" + s(p, "uniqueId");
                User u = users.get(userKeys.getOrDefault(key, 0));
                if (u == null) {
                    u = newUser(++nextId);
                    userKeys.put(key, u.id);
                }
                u.sdk = true;
                u.gameId = i(p, "gameId");
                u.name = s(p, "userName");
                u.head = s(p, "headImg");
                u.guildId = s(p, "guildId");
                u.roleId = p.containsKey("roleId") ? i(p, "roleId") : u.roleId;
                if (i(p, "boxUserId") > 0) {
                    u.boxUserId = i(p, "boxUserId");
                    User box = boxUser(u.boxUserId);
                    box.sdk = true;
                    box.name = u.name;
                    box.head = u.head;
                }
                return u.id;
            }
            case "createroom": {
                User u = member(fromType, i(p, "userId"));
                Room r = new Room();
                r.type = fromType == 0 ? 0 : 1;
                r.owner = u.id;
                r.model = i(p, "modelType") == 0 ? 0 : 1;
                if (r.type == 0 && rooms.values().stream().anyMatch(o -> o.type == 0 && o.owner == u.id))
                    throw new Refused(98004, "您已有语音房");
                if (r.type == 1) {
                    if (!s(p, "guildId").equals(u.guildId) || u.roleId != 0) throw new Refused(98004, "只有会长可以创建语音房");
                    if (guildRoom(u.guildId) != null) throw new Refused(98004, "该行会已有语音房");
                    r.guildId = u.guildId;
                    r.guildName = s(p, "guildName");
                }
                r.name = (r.type == 1 ? r.guildName : s(p, "nickName")) + "的语音房";
                return add(r).id;
            }
            case "joinroom": {
                Room r = room(i(p, "roomId"));
                User u = member(fromType, i(p, "userId"));
                if (r.banMsg != null) throw new Refused(98008, r.banMsg);
                Long until = r.kicked.get(u.id);
                if (until != null && until > System.currentTimeMillis())
                    throw new Refused(98005, "您已被请出房间，" + ((until - System.currentTimeMillis()) / 60000 + 1) + "分钟后可重新进入");
                if (r.type == 1 && !r.guildId.equals(u.guildId) || r.type == 2 && !r.guildId.equals(u.teamId))
                    throw new Refused(98004, r.type == 1 ? "您不是该行会成员" : "您不在该队伍中");
                for (Room o : new ArrayList<>(rooms.values())) if (o != r && o.type == r.type && o.online.contains(u.id)) leave(o, u.id);
                if (r.online.add(u.id)) push(r, "online_num", "number", "" + r.online.size(), "uid", "" + u.id);
                return details(r, u.id);
            }
            case "roomdetail": {
                int roomId = i(p, "roomId");
                Room r = roomId == 0 && fromType == 0 ? boxRoomOf(i(p, "userId")) : rooms.get(roomId);
                if (r == null) throw new Refused(98008, "暂无语音房间");
                return details(r, i(p, "userId"));
            }
            case "onlineperson": {
                Room r = room(i(p, "roomId"));
                int viewer = member(fromType, i(p, "userId")).id;
                List<Map<String, Object>> list = new ArrayList<>();
                for (int id : r.online) {
                    User u = users.get(id);
                    list.add(map("userId", id, "nickname", u.name, "roleId", roleOf(r, id), "fromBox", r.type == 0 || u.boxUserId > 0,
                            "isSdk", u.sdk, "stayRoomId", r.id, "isSpeaking", false, "micStatus", r.muted.contains(id),
                            "shieldStatus", r.shields.getOrDefault(viewer, Set.of()).contains(id)));
                }
                if (i(p, "needOrder") == 1) list.sort(Comparator.comparingInt(m -> (Integer) m.get("roleId")));
                return map("roomPersonInfoList", list);
            }
            case "micpersonlist":
                member(fromType, i(p, "userId"));
                return seats(room(i(p, "roomId")));
            case "micoperate": {
                Room r = room(i(p, "roomId"));
                User actor = member(fromType, i(p, "operateUserId")), target = member(fromType, i(p, "userId"));
                int index = i(p, "micIndex") - 1, at = seatOf(r, target.id);
                if (index < 0 || index >= SEATS) throw new Refused(98004, "麦位不存在");
                if (op > 1 || actor != target) admin(r, actor.id);
                if (op == 0) {
                    if (!r.online.contains(target.id)) throw new Refused(98004, "请先进入房间");
                    if (r.locked[index]) throw new Refused(98004, "该麦位已被锁");
                    if (r.seats[index] != 0 && r.seats[index] != target.id) throw new Refused(98004, "该麦位已被占用");
                    if (at >= 0) r.seats[at] = 0;
                    r.seats[index] = target.id;
                    push(r, "voice_mic_operate", "operateType", "0", "uid", "" + target.id, "nickname", target.name,
                            "userId", "" + actor.id, "userName", actor.name);
                } else if (op == 1) {
                    if (at < 0) throw new Refused(98004, "该用户不在麦位上");
                    r.seats[at] = 0;
                    push(r, "voice_mic_operate", "operateType", "1", "uid", "" + target.id, "nickname", target.name,
                            "userId", "" + actor.id, "userName", actor.name);
                } else if (op == 2 || op == 3) {
                    r.locked[index] = op == 2;
                    int sitter = r.seats[index];
                    if (op == 2 && sitter != 0) {
                        r.seats[index] = 0;
                        push(r, "voice_mic_operate", "operateType", "1", "uid", "" + sitter, "nickname", users.get(sitter).name,
                                "userId", "" + actor.id, "userName", actor.name);
                    }
                } else {
                    throw new Refused(98004, "操作类型错误");
                }
                return seats(r);
            }
            case "roomallbanned": {
                Room r = room(i(p, "roomId"));
                User actor = member(fromType, i(p, "userId"));
                admin(r, actor.id);
                r.allBanned = op == 0;
                push(r, "all_ban", "operateType", op == 0 ? "0" : "1", "nickname", actor.name, "userId", "" + actor.id,
                        "uid", "" + actor.id, "roomName", r.name);
                return null;
            }
            case "banoperate": {
                Room r = room(i(p, "roomId"));
                User actor = member(fromType, i(p, "operateUserId")), target = member(fromType, i(p, "userId"));
                admin(r, actor.id);
                if (roleOf(r, target.id) <= roleOf(r, actor.id) && actor != target) throw new Refused(98004, "无法操作该成员");
                if (op == 2) {
                    r.kicked.put(target.id, System.currentTimeMillis() + KICK_MINUTES * 60000L);
                    push(r, "voice_kick_out", "uid", "" + target.id, "userName", actor.name, "outTime", "" + KICK_MINUTES,
                            "outMsg", "您已被请出房间，" + KICK_MINUTES + "分钟内不能进入", "nickname", target.name, "roomName", r.name);
                    leave(r, target.id);
                } else {
                    if (op == 0) r.muted.add(target.id); else r.muted.remove(target.id);
                    push(r, "close_mic", "operateType", op == 0 ? "0" : "1", "uid", "" + target.id, "userName", target.name,
                            "nickname", actor.name, "userId", "" + actor.id);
                }
                return null;
            }
            case "shieldmicoperate": {
                Room r = room(i(p, "roomId"));
                // in a box room an SDK player may act by the game user id: shields are kept under its box user id
                User actor = member(fromType, i(p, "operateUserId"));
                int viewer = fromType == 0 && actor.boxUserId > 0 ? actor.boxUserId : actor.id, target = i(p, "userId");
                Set<Integer> shielded = r.shields.computeIfAbsent(viewer, k -> new HashSet<>());
                if (op == 0) shielded.add(target); else shielded.remove(target);
                return null;
            }
            case "changeroommodel": {
                Room r = room(i(p, "roomId"));
                User actor = member(fromType, i(p, "userId"));
                admin(r, actor.id);
                int model = i(p, "modelType");
                if (model != 0 && model != 1) throw new Refused(98004, "模式错误");
                r.model = model;
                push(r, "change_model", "modelType", "" + model, "userId", "" + actor.id, "userName", actor.name);
                return null;
            }
            case "relatebox": {
                Room box = rooms.get(i(p, "boxRoomId")), guild = rooms.get(i(p, "sdkRoomId"));
                if (box == null || box.type != 0 || guild == null || guild.type != 1) throw new Refused(98104, "语音房间不存在");
                if (op == 0) {
                    if (box.banMsg != null) throw new Refused(98104, "语音房间封禁中，无法进行关联");
                    if (guild.relate != 0 && guild.relate != box.id) throw new Refused(98104, "该行会语音房已关联其他语音房");
                    if (!box.related.contains(guild.id) && box.related.size() >= MAX_RELATE)
                        throw new Refused(98104, "该语音房关联数量已达上限");
                    relate(guild, box);
                } else {
                    if (guild.relate != box.id) throw new Refused(98104, "未关联该语音房");
                    relate(guild, null);
                }
                return null;
            }
            case "checkboxroom": {
                Room r = boxRoomOf(i(p, "boxUserId"));
                return map("roomId", r == null ? 0 : r.id, "status", r == null ? 0 : r.banMsg != null ? 3 : 1);
            }
            case "queryrelatedguildlist": {
                Room box = room(i(p, "boxRoomId"));
                List<Map<String, Object>> all = new ArrayList<>();
                for (int id : box.related) {
                    Room g = rooms.get(id);
                    all.add(map("guildId", g.guildId, "guildName", g.guildName, "logoUrl", head(g.owner),
                            "roomId", g.id, "showRoomId", g.id));
                }
                int size = i(p, "size") > 0 ? i(p, "size") : Math.max(all.size(), 1), from = (Math.max(i(p, "page"), 1) - 1) * size;
                return map("total", all.size(), "list", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
            }
            case "guildrelatebox": {
                Room g = guildRoom(s(p, "guildId"));
                return g != null && g.relate != 0 && g.relate == i(p, "boxRoomId");
            }
            case "roomheart": {
                Room g = guildRoom(s(p, "guildId"));
                return String.valueOf(g == null ? 0 : g.id);
            }
            case "guildchange": {
                User u = byKey(p);
                String guildId = s(p, "guildId");
                int kind = i(p, "operatorType");
                if (kind == 0) {
                    Room g = guildRoom(guildId);
                    if (g != null) dissolve(g);
                    for (User m : users.values()) if (guildId.equals(m.guildId)) {
                        m.guildId = "";
                        m.roleId = 2;
                    }
                } else if (kind == 2) {
                    Room g = guildRoom(u.guildId);
                    if (g != null) leave(g, u.id);
                    u.guildId = "";
                    u.roleId = 2;
                } else {
                    u.guildId = guildId;
                    u.roleId = kind == 3 ? 0 : 2;
                }
                Room g = guildRoom(u.guildId);
                return g == null ? 0 : g.id;
            }
            case "rolechange": {
                User u = byKey(p);
                if (!s(p, "guildId").equals(u.guildId)) throw new Refused(98004, "您不是该行会成员");
                u.roleId = i(p, "roleId");
                Room g = guildRoom(u.guildId);
                if (g != null) push(g, "role_change", "roleId", "" + u.roleId, "uid", "" + u.id);
                return null;
            }
            case "temphandle": {
                User u = byKey(p);
                String teamId = s(p, "guildId");
                Room t = null;
                for (Room r : rooms.values()) if (r.type == 2 && r.guildId.equals(teamId)) t = r;
                if (op == 1 || op == 2) {
                    if (t == null) {
                        t = new Room();
                        t.type = 2;
                        t.owner = u.id;
                        t.guildId = teamId;
                        t.name = teamId + "队伍语音房";
                        add(t);
                    }
                    boolean changed = t.roster.contains(u.id) && u.teamRoleId != i(p, "roleId");
                    t.roster.add(u.id);
                    u.teamId = teamId;
                    u.teamRoleId = i(p, "roleId");
                    if (changed) push(t, "role_change", "roleId", "" + u.teamRoleId, "uid", "" + u.id);
                    return t.id;
                }
                if (t != null && op == 0) {
                    t.roster.remove(u.id);
                    leave(t, u.id);
                }
                if (t != null && (op == 3 || t.roster.isEmpty())) dissolve(t);
                u.teamId = "";
                return 0;
            }
            case "exitgame": {
                User u = users.get(i(p, "userId"));
                if (u != null) {
                    for (Room r : new ArrayList<>(rooms.values())) if (r.online.contains(u.id)) leave(r, u.id);
                    users.remove(u.id);
                    userKeys.values().remove(u.id);
                }
                return null;
            }
            case "giftbagshow": {
                User u = users.get(i(p, "userId"));
                return u != null && u.gameId == i(p, "gameId");
            }
            case "roominstructions":
                return "每个语音房可关联" + MAX_RELATE + "个行会语音房；关联后两个房间使用同一个语音频道。"
                        + "娱乐模式下只有麦位上的用户可以说话，共" + SEATS + "个麦位；被请出房间的用户" + KICK_MINUTES + "分钟内不能进入。";
            case "trackupload":
                tracks.add(p);
                return tracks.size();
            case "event":
                events.add(p);
                return events.size();
            default:
                throw new Refused(404, "unknown path " + path);
        }
    }

    private static int i(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(s(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.equals("null") ? "" : v;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private User newUser(int id) {
        User u = new User();
        u.id = id;
        users.put(id, u);
        return u;
    }

    // Box users come from the box app: known by their box user id, made on first sight.
    private User boxUser(int id) {
        User u = users.get(id);
        if (u == null) {
            u = newUser(id);
            u.name = "盒子用户" + id;
        }
        return u;
    }

    private User member(int fromType, int id) {
        User u = fromType == 0 && id > 0 ? boxUser(id) : users.get(id);
        if (u == null) throw new Refused(98108, "用户信息已失效，请重新进入游戏");
        return u;
    }

    private User byKey(Map<String, String> p) {
        return member(1, userKeys.getOrDefault(i(p, "gameId") + ":" + s(p, "uniqueId"), 0));
    }

    private Room room(int id) {
        Room r = rooms.get(id);
        if (r == null) throw new Refused(98008, "该语音房间不存在或已解散");
        return r;
    }

    private Room add(Room r) {
        r.id = ++nextId;
        r.imId = "group" + r.id;
        rooms.put(r.id, r);
        return r;
    }

    private Room guildRoom(String guildId) {
        for (Room r : rooms.values()) if (r.type == 1 && !guildId.isEmpty() && r.guildId.equals(guildId)) return r;
        return null;
    }

    private Room boxRoomOf(int boxUserId) {
        Room in = null;
        for (Room r : rooms.values()) {
            if (r.type == 0 && r.owner == boxUserId) return r;
            if (r.type == 0 && r.online.contains(boxUserId)) in = r;
        }
        return in;
    }

    private String head(int id) {
        User u = users.get(id);
        return u == null ? "" : u.head;
    }

    private int roleOf(Room r, int id) {
        User u = users.get(id);
        if (u == null) return 2;
        return r.type == 1 ? u.roleId : r.type == 2 ? u.teamRoleId : r.owner == id ? 0 : 2;
    }

    private void admin(Room r, int id) {
        if (roleOf(r, id) > 1) throw new Refused(98004, "您没有该操作的权限");
    }

    private int seatOf(Room r, int id) {
        for (int k = 0; k < SEATS; k++) if (r.seats[k] == id) return k;
        return -1;
    }

    private Map<String, Object> details(Room r, int viewer) {
        Room box = r.type == 0 ? r : rooms.get(r.relate);
        Map<String, Object> d = map("imId", r.relate != 0 ? box.imId : r.imId, "relateRoomId", r.relate, "showRoomId", r.id,
                "audienceNum", r.online.size(), "modelType", r.model, "onMic", seatOf(r, viewer) >= 0, "roomName", r.name,
                // the window reads allBanned 0 (and 1) as "all muted", any other value as not
                "allBanned", r.allBanned ? 0 : 2, "micStatus", r.muted.contains(viewer), "agoraToken", "rtc-" + r.id + "-" + viewer);
        if (box != null) d.put("boxRoomDetail", map("roomId", box.id, "showRoomId", box.id, "roomName", box.name,
                "logoUrl", head(box.owner), "relateSdkNum", box.related.size(), "relateMaxSdkNum", MAX_RELATE));
        return d;
    }

    private List<Map<String, Object>> seats(Room r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int k = 0; k < SEATS; k++) {
            int id = r.seats[k];
            User u = users.get(id);
            list.add(map("micIndex", k + 1, "micStatus", r.locked[k] ? 12 : id != 0 ? 11 : 10, "userId", id,
                    "userName", u == null ? "" : u.name, "userUrl", u == null ? "" : u.head, "closeMicStatus", r.muted.contains(id),
                    "stayRoomId", r.id, "roleId", u == null ? 2 : roleOf(r, id), "isSdk", u != null && u.sdk, "agoraToken", ""));
        }
        return list;
    }

    private void leave(Room r, int id) {
        if (!r.online.remove(id)) return;
        int at = seatOf(r, id);
        if (at >= 0) r.seats[at] = 0;
        push(r, "online_num", "number", "" + r.online.size(), "uid", "" + id);
    }

    private void relate(Room guild, Room box) {
        if (guild.relate != 0) rooms.get(guild.relate).related.remove(guild.id);
        guild.relate = box == null ? 0 : box.id;
        if (box != null) box.related.add(guild.id);
        push(guild, "change_room_im");
    }

    private void dissolve(Room r) {
        push(r, "dissolve_room");
        if (r.relate != 0) rooms.get(r.relate).related.remove(r.id);
        for (int g : r.related) relate(rooms.get(g), null);
        rooms.remove(r.id);
    }

    private void push(Room r, String event, String... kv) {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", "" + r.id);
        params.put("imId", r.imId);
        for (int k = 0; k < kv.length; k += 2) params.put(kv[k], kv[k + 1]);
        EMCustomMessageBody body = new EMCustomMessageBody(event);
        body.setParams(params);
        outbox.add(EMMessage.createReceiveMessage(body));
    }

    // Delivers the queued events outside the lock, before the answer is written.
    private void flush() {
        List<EMMessage> batch;
        synchronized (this) {
            batch = new ArrayList<>(outbox);
            outbox.clear();
        }
        for (EMMessage message : batch) EMClient.getInstance().chatManager().deliver(Collections.singletonList(message));
    }
}
