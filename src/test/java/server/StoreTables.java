package server;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Json.Obj;

/** Lets the job tests read and set the stand-in's tables, as the running stand-in holds them. */
public final class StoreTables {
    private StoreTables() {
    }

    /** The running stand-in's store; the tests lock it while they read or change it over several calls. */
    public static Store store() {
        return StandInServer.store;
    }

    /** A copy of the table's rows (the rows themselves are the store's). */
    public static List<Obj> rows(String table) {
        synchronized (store()) {
            return new ArrayList<>(store().t(table));
        }
    }

    /** The first row of the table whose field holds the value, or null. */
    public static Obj row(String table, String field, Object value) {
        for (Obj o : rows(table)) {
            if (value.equals(o.get(field))) {
                return o;
            }
        }
        return null;
    }

    /** The row of that id, or null. */
    public static Obj find(String table, long id) {
        synchronized (store()) {
            return store().find(table, id);
        }
    }

    public static Obj add(String table, Obj row) {
        synchronized (store()) {
            return store().add(table, row);
        }
    }

    /** The user whose e-mail address or telephone is the login, as the stand-in finds them at log-in, or null. */
    public static Obj user(String login) {
        synchronized (store()) {
            return store().userByLogin(login);
        }
    }

    public static Obj seedUser() {
        return user(Store.SEED_EMAIL);
    }

    /** A second account in the stand-in, as if another person had registered. */
    public static Obj newUser(String email) {
        synchronized (store()) {
            return store().newUser(email, null, Store.SEED_PASSWORD, true);
        }
    }

    /** An operation on the user's account at the company, as the stand-in books it. */
    public static Obj op(long user, long company, long shop, String type, long points, double value, String comment) {
        synchronized (store()) {
            return store().op(user, company, shop, type, points, value, comment);
        }
    }

    /** The shop as the stand-in hands it to that user. */
    public static Obj place(Obj shop, Obj user) {
        synchronized (store()) {
            return store().place(shop, user, null, 0);
        }
    }

    /** Calls the stand-in over HTTP as another person's phone would: form fields in, the answer's data out (fails on an error). */
    public static Object call(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(StandInServer.ADDRESS_PROPERTY) + "/JSON/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            Map<?, ?> envelope = (Map<?, ?>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!Boolean.TRUE.equals(envelope.get("result"))) {
                throw new AssertionError(path + ": " + envelope);
            }
            return envelope.get("data");
        }
    }

    /** The open sessions by token. */
    public static Map<String, Obj> sessions() {
        return store().sessions;
    }
}
