/*
 * Message envelope for the server logic protocol, holding numeric package type and command codes,
 * a uuid, an argument map, an optional response and an optional data payload. The string
 * constructor parses incoming text, and toJson and toString build outgoing text; both map codes to
 * and from names through EnumTables. Names with no match fall back to type 6 and command 5, which
 * are also the field defaults.
 */
package app.socket;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.EnumTables;
import app.util.JsonSerializable;

/** Pakiet komunikatu logiki serwera */
public class SocketPackage implements JsonSerializable {

    public int packageType = 6;
    public int commandName = 5;
    public String uuid = null;
    public HashMap<String,Object> arguments = new HashMap<>();

    /** Ubliczniony pakiet odpowiedzi (może być null) */
    public Object response = null;
    /** Ewentualna treść pakietu komunikatu */
    public Object payload = null;

    /**
     * Constructor for outgoing packages; a null argument map becomes an empty one, so toJson can
     * call isEmpty on it.
     */
    public SocketPackage(int packageType, int commandName, String uuid, HashMap<String, Object> arguments, Object payload) {
        this.packageType = packageType;
        this.commandName = commandName;
        this.uuid = uuid;
        this.arguments = arguments != null ? arguments : new HashMap<String,Object>();
        this.response = null;
        this.payload = payload;
    }

    @SuppressWarnings("ThrowableInstanceNeverThrown")
    public SocketPackage(String json) throws Exception {

        // Null or empty text is rejected before any JSON parsing.
        if (TextUtils.isEmpty(json)) throw new Exception("Parse error: package is empty!");

        try {
            JSONObject packageJson = new JSONObject(json);

            // konwertuj typ pakietu
            String packageTypeName = packageJson.getString("type");
            // getString above throws on a missing "type", which ends in a parse error; the loop
            // takes the first value whose name matches, else keeps 6.
            int i = 0;
            int packageType = 6;
            while (true) {
                if (i >= EnumTables.packageTypeValues().length) {
                    break;
                } else if (EnumTables.packageTypeName(EnumTables.packageTypeValues()[i]).equals(packageTypeName)) {
                    packageType = EnumTables.packageTypeValues()[i];
                    break;
                }
                i++;
            }
            this.packageType = packageType;

            // konwertuj typ polecenia
            String commandName = packageJson.getString("name");
            // Same search for "name": a missing key fails getString, and an unknown name keeps 5.
            i = 0;
            int c = 5;
            while (true){
                if (i >= EnumTables.commandNameValues().length) {
                    break;
                } else if (EnumTables.commandName(EnumTables.commandNameValues()[i]).equals(commandName)) {
                    c = EnumTables.commandNameValues()[i];
                    break;
                }
                i++;
            }
            this.commandName = c;

            this.uuid = packageJson.optString("uuid");

            // konwersja argumentów
            HashMap<String,Object> arguments = new HashMap<>();
            JSONObject argsJson = packageJson.optJSONObject("arguments");
            if (argsJson != null) {
                for (Iterator<String> it = argsJson.keys(); it.hasNext();) {
                    String key = it.next();
                    // A key whose value comes back null from opt aborts the whole parse with an
                    // exception.
                    Object value = argsJson.opt(key);
                    if (value != null)
                        arguments.put(key, value);
                    else
                        throw new Exception("Parse error: For key: " + key + " value is null");
                }
            }
            this.arguments = arguments;

            // response and data keep whatever JSON type they hold.
            this.response = packageJson.opt("response");

            this.payload = packageJson.opt("data");

        } catch (JSONException e) {
            // JSON errors are wrapped in a plain Exception, so callers handle a single exception
            // type.
            throw new Exception("Parse error: " + e.getMessage());
        }

    }

    /**
     * Returns null when data is absent or not an object, for example an array or a string.
     */
    public JSONObject getPayloadJson() {
        if (payload instanceof JSONObject) return (JSONObject) payload;
        else return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", EnumTables.packageTypeName(packageType));
            json.put("name", EnumTables.commandName(commandName));
            // Optional fields are written only when set: uuid when non-empty, arguments when the
            // map has entries, and response and data when non-null.
            if (!TextUtils.isEmpty(uuid)) json.put("uuid", uuid);
            if (!arguments.isEmpty()) {
                JSONObject argsJson = new JSONObject();
                for (Map.Entry<String,Object> entry : arguments.entrySet()) {
                    argsJson.put(entry.getKey(), entry.getValue());
                }
                json.put("arguments", argsJson);
            }
            if (response!=null) json.put("response", response);
            if (payload!=null) json.put("data", payload);
        } catch (JSONException ignored) { }
        return json;
    }

    @Override
    public String toString() {
        // This text is what SocketClient sends over the socket for an outgoing package.
        return toJson().toString();
    }

}
