package server;

import java.util.List;

import server.Json.Obj;

/** Lets the receipts and budget tests read the stand-in's tables. */
public final class ReceiptsTables {
    private ReceiptsTables() {
    }

    public static List<Obj> rows(String table) {
        return StandInServer.store.t(table);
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
}
