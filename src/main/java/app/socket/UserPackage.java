/*
 * Authorization package sent on connect, with type 1, command 1, and the arguments type "user" and
 * the access key.
 */
package app.socket;

import java.util.HashMap;

import app.json.MapUtils;

/** Pakiet komunikatu "user" autoryzacji */
public class UserPackage extends SocketPackage {

    public UserPackage(String key) {
        super(1, 1, null, createArguments(key), null);
    }

    private static HashMap<String,Object> createArguments(String key) {
        HashMap<String,Object> args = MapUtils.singletonMap("type", "user");
        // String.valueOf turns a null key into the text "null".
        args.put("key", String.valueOf(key));
        return args;
    }

}
