/*
 * Part of the stand-in back end (see StandInServer): per-user stored watch history and the
 * summaries computed from it. Steps and heart rate count on the calendar day of their time; a
 * sleep record counts for the day that starts 6 hours after it (18:00 the evening before, as the
 * app counts a night).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.TreeMap;
import java.util.TreeSet;

import static standin.server.StandInServer.map;

final class History {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long HOUR = 3600_000L, SLEEP_SHIFT = 6 * HOUR, TEN_MINUTES = 600_000L;
    private static final int PAGE = 10;

    static class User {
        String password = "", area_code = "", user_type = "1", verif_code;
        Map<String, String> info = new LinkedHashMap<>();
        Map<String, String> sedentary, heart;
        List<Map<String, String>> alarms = new ArrayList<>();
        /** Records by their time "yyyy-MM-dd HH:mm:ss" (text order is time order). */
        TreeMap<String, Rec> steps = new TreeMap<>(), sleep = new TreeMap<>(), rates = new TreeMap<>();
    }

    /** One uploaded record, as the app's HistoryData serialises it. */
    static class Rec {
        int datatype, bushu, Heart_rate_avg, Heart_rate_min, Heart_rate_max, avg_rate, sleepStatus;
        String rec_time;

        int avg() {
            return Heart_rate_avg > 0 ? Heart_rate_avg : avg_rate;
        }

        int min() {
            return Heart_rate_min > 0 ? Heart_rate_min : avg();
        }

        int max() {
            return Heart_rate_max > 0 ? Heart_rate_max : avg();
        }
    }

    /** Stores a JSON array of records (or an object holding such arrays); returns how many were kept. */
    static int upload(StandInServer s, StandInServer.Req r) throws StandInServer.Fail {
        String text = s.readUpload(r);
        JsonElement root;
        try {
            root = text == null ? null : JsonParser.parseString(text);
        } catch (JsonParseException e) {
            root = null;
        }
        if (root == null || !(root.isJsonArray() || root.isJsonObject())) throw new StandInServer.Fail(1, "数据格式错误");
        List<JsonElement> items = new ArrayList<>();
        String code = r.get("user_code");
        if (root.isJsonArray()) {
            root.getAsJsonArray().forEach(items::add);
        } else {
            JsonObject o = root.getAsJsonObject();
            if (code.isEmpty() && o.has("user_code")) code = o.get("user_code").getAsString();
            for (String k : new String[]{"dataList", "historyListData", "historyXinlvListData"}) {
                if (o.has(k) && o.get(k).isJsonArray()) o.getAsJsonArray(k).forEach(items::add);
            }
        }
        User u = s.user(code);
        int kept = 0;
        for (JsonElement e : items) {
            Rec rec;
            try {
                rec = StandInServer.GSON.fromJson(e, Rec.class);
            } catch (RuntimeException ex) {
                continue;
            }
            Long ms = rec == null ? null : time(rec.rec_time);
            if (ms == null) continue;
            String t = format(ms);
            if (rec.datatype == 0 && rec.bushu >= 0) u.steps.put(t, rec);
            else if (rec.datatype == 1 && rec.sleepStatus >= 0 && rec.sleepStatus <= 2) u.sleep.put(t, rec);
            else if (rec.datatype == 2 && rec.avg() > 0) u.rates.put(t, rec);
            else continue;
            kept++;
        }
        if (kept > 0) s.changed();
        StandInServer.log("history upload for " + code + ": " + kept + " of " + items.size() + " records kept");
        return kept;
    }

    static Map<String, Object> sport(User u, StandInServer.Req r) throws StandInServer.Fail {
        long from = bound(r.get("start_time"), false), to = bound(r.get("end_time"), true);
        LocalDate firstDay = day(from), lastDay = day(to);
        int total = steps(u, from, to), plan = plan(u);
        List<Object> list = new ArrayList<>();
        if (!sub(u.steps, from, to).isEmpty()) {
            if (firstDay.equals(lastDay)) {
                for (int h = 0; h < 24; h++) {
                    long a = firstDay.atStartOfDay(ZoneId.systemDefault()).plusHours(h).toInstant().toEpochMilli();
                    list.add(map("sport_datetime", a / 1000, "bushu", steps(u, a, a + HOUR - 1), "xplan", plan));
                }
            } else {
                for (LocalDate d = firstDay; !d.isAfter(lastDay); d = d.plusDays(1)) {
                    list.add(map("sport_datetime", start(d) / 1000, "bushu", steps(u, start(d), start(d.plusDays(1)) - 1), "xplan", plan));
                }
            }
        }
        long days = lastDay.toEpochDay() - firstDay.toEpochDay() + 1;
        double distance = total * stride(u);
        return map("bushu", String.valueOf(total), "cal", round2(calories(u, distance)), "distance", round2(distance),
                "done_rate", round2(total * 100.0 / (plan * days)), "data", list);
    }

    static Map<String, Object> sleep(User u, StandInServer.Req r) throws StandInServer.Fail {
        long from = bound(r.get("start_time"), false), to = bound(r.get("end_time"), true);
        LocalDate firstDay = day(from), lastDay = day(to);
        NavigableMap<String, Rec> recs = sub(u.sleep, from - SLEEP_SHIFT, to - SLEEP_SHIFT);
        double[] hours = sleepHours(recs.values());
        int awakenings = 0, prevStatus = -1;
        long prev = 0;
        TreeSet<LocalDate> days = new TreeSet<>();
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Rec> e : recs.entrySet()) {
            int st = e.getValue().sleepStatus;
            long t = time(e.getKey());
            if (st == 0 && !(prevStatus == 0 && t - prev == TEN_MINUTES)) awakenings++;
            prev = t;
            prevStatus = st;
            days.add(day(t + SLEEP_SHIFT));
            if (firstDay.equals(lastDay)) list.add(sleepEntry(st, t, sleepHours(List.of(e.getValue()))));
        }
        if (!firstDay.equals(lastDay) && !recs.isEmpty()) {
            for (LocalDate d = firstDay; !d.isAfter(lastDay); d = d.plusDays(1)) {
                long a = start(d) - SLEEP_SHIFT, b = start(d.plusDays(1)) - SLEEP_SHIFT - 1;
                list.add(sleepEntry(0, start(d), sleepHours(sub(u.sleep, a, b).values())));
            }
        }
        double sum = hours[0] + hours[1] + hours[2];
        return map("sum_hour", round2(sum), "avg_hour", round2(days.isEmpty() ? 0 : sum / days.size()), "qxcs", awakenings,
                "sleep_short", round2(hours[1]), "sleep_long", round2(hours[2]), "data", list);
    }

    private static Map<String, Object> sleepEntry(int status, long time, double[] h) {
        return map("sleep_status", status, "sleep_datetime", time / 1000, "sleep_short", round2(h[1]), "sleep_long", round2(h[2]), "qx_hour", round2(h[0]));
    }

    /** Hours awake, light, deep: each record stands for 10 minutes. */
    private static double[] sleepHours(Collection<Rec> recs) {
        double[] h = new double[3];
        for (Rec r : recs) h[r.sleepStatus] += 1 / 6.0;
        return h;
    }

    static Map<String, Object> heart(User u, StandInServer.Req r) throws StandInServer.Fail {
        long from = bound(r.get("start_time"), false), to = bound(r.get("end_time"), true);
        LocalDate firstDay = day(from), lastDay = day(to);
        NavigableMap<String, Rec> recs = sub(u.rates, from, to);
        List<Object> list = new ArrayList<>();
        if (firstDay.equals(lastDay)) {
            for (Map.Entry<String, Rec> e : recs.entrySet()) {
                Rec x = e.getValue();
                list.add(map("hearth_datetime", time(e.getKey()) / 1000, "min_rate", x.min(), "max_rate", x.max(), "avg_rate", x.avg()));
            }
        } else if (!recs.isEmpty()) {
            for (LocalDate d = firstDay; !d.isAfter(lastDay); d = d.plusDays(1)) {
                int[] a = rates(sub(u.rates, start(d), start(d.plusDays(1)) - 1).values());
                list.add(map("hearth_datetime", start(d) / 1000, "min_rate", a[1], "max_rate", a[0], "avg_rate", a[2]));
            }
        }
        int[] all = rates(recs.values());
        return map("max_rate", all[0], "min_rate", all[1], "avg_rate", all[2], "data", list);
    }

    /** Max, min, average (integer division) of the records' rates; zeros without records. */
    private static int[] rates(Collection<Rec> recs) {
        if (recs.isEmpty()) return new int[3];
        int max = 0, min = Integer.MAX_VALUE, sum = 0;
        for (Rec r : recs) {
            max = Math.max(max, r.max());
            min = Math.min(min, r.min());
            sum += r.avg();
        }
        return new int[]{max, min, sum / recs.size()};
    }

    static Map<String, Object> today(User u) {
        LocalDate d = LocalDate.now();
        long a = start(d), b = start(d.plusDays(1)) - 1;
        double[] h = sleepHours(sub(u.sleep, a - SLEEP_SHIFT, b - SLEEP_SHIFT).values());
        return map("bushu", String.valueOf(steps(u, a, b)), "sleep_hour", String.valueOf(round2(h[0] + h[1] + h[2])),
                "avg_rate", String.valueOf(rates(sub(u.rates, a, b).values())[2]));
    }

    /** Daily summaries, newest first, PAGE days a page; a next page starts after lastid (a day). */
    static Map<String, Object> timeline(User u, String pageflag, String lastid) throws StandInServer.Fail {
        NavigableSet<LocalDate> days = new TreeSet<>(Comparator.reverseOrder());
        for (String t : u.steps.keySet()) days.add(day(time(t)));
        for (String t : u.rates.keySet()) days.add(day(time(t)));
        for (String t : u.sleep.keySet()) days.add(day(time(t) + SLEEP_SHIFT));
        if ("1".equals(pageflag) && !lastid.isEmpty() && !"0".equals(lastid)) {
            try {
                days = days.tailSet(LocalDate.parse(lastid), false);
            } catch (RuntimeException e) {
                throw new StandInServer.Fail(1, "参数错误: lastid");
            }
        }
        List<Object> list = new ArrayList<>();
        LocalDate last = null;
        for (LocalDate d : days) {
            if (list.size() == PAGE) break;
            long a = start(d), b = start(d.plusDays(1)) - 1;
            int steps = steps(u, a, b), plan = plan(u);
            int[] hr = rates(sub(u.rates, a, b).values());
            double[] sl = sleepHours(sub(u.sleep, a - SLEEP_SHIFT, b - SLEEP_SHIFT).values());
            list.add(map("bushu", String.valueOf(steps), "plan", String.valueOf(plan), "done_rate", String.valueOf(round2(steps * 100.0 / plan)),
                    "avg_rate", hr[2], "max_rate", hr[0], "min_rate", hr[1],
                    "qx_hour", round2(sl[0]), "sleep_short", round2(sl[1]), "sleep_long", round2(sl[2]), "today", a / 1000));
            last = d;
        }
        return map("code", 0, "msg", "ok", "hasnext", days.size() > PAGE ? 1 : 0, "lastid", last == null ? "0" : last.toString(), "data", list);
    }

    /** The user object's computed fields: all-time steps, distance (m), days with steps, step length (cm), calories. */
    static Map<String, String> totals(User u) {
        int total = 0;
        TreeSet<String> days = new TreeSet<>();
        for (Map.Entry<String, Rec> e : u.steps.entrySet()) {
            total += e.getValue().bushu;
            days.add(e.getKey().substring(0, 10));
        }
        double distance = total * stride(u);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("spacing", String.valueOf(Math.round(stride(u) * 100)));
        m.put("cal", String.valueOf(round2(calories(u, distance))));
        m.put("bushu", String.valueOf(total));
        m.put("distance", String.valueOf(Math.round(distance)));
        m.put("days", String.valueOf(days.size()));
        return m;
    }

    private static int steps(User u, long from, long to) {
        int sum = 0;
        for (Rec r : sub(u.steps, from, to).values()) sum += r.bushu;
        return sum;
    }

    private static NavigableMap<String, Rec> sub(TreeMap<String, Rec> recs, long from, long to) {
        return recs.subMap(format(from), true, format(to), true);
    }

    private static double number(User u, String key, double fallback) {
        try {
            double v = Double.parseDouble(u.info.get(key));
            return v > 0 ? v : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int plan(User u) {
        return (int) number(u, "plan", 10000);
    }

    /** Step length in metres from the height in cm, as the app reckons it (35 + 0.15 * height). */
    private static double stride(User u) {
        return (35 + 0.15 * number(u, "tall", 170)) / 100;
    }

    /** Calories (cal, shown by the app divided by 1000): 1.036 kcal per kg per km walked. */
    private static double calories(User u, double metres) {
        return number(u, "weight", 60) * metres * 1.036;
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static Long time(String s) {
        try {
            return LocalDateTime.parse(s.trim(), TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" or a date alone (its whole day). */
    private static long bound(String s, boolean end) throws StandInServer.Fail {
        Long t = time(s);
        if (t != null) return end ? t + 999 : t;
        try {
            LocalDate d = LocalDate.parse(s.trim());
            return end ? start(d.plusDays(1)) - 1 : start(d);
        } catch (RuntimeException e) {
            throw new StandInServer.Fail(1, "时间格式错误");
        }
    }

    private static LocalDate day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static long start(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String format(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).format(TIME);
    }
}
