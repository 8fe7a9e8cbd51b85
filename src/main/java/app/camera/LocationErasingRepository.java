/*
 * Extends ResponseCache so that each cached request is also stored and looked up under a copy
 * whose longitude and latitude params are both "ERASED". put writes under the real request and
 * then, for cached requests with params, under the erased copy. loadResponse tries the real
 * request first and falls back to the erased copy only on a miss. Both copies get new Settings
 * that keep mode and silent but take the fixed 1209600000L and true, so the erased key is built
 * the same way in both methods and a lookup can hit.
 */
package app.camera;

import android.content.Context;

import java.util.HashMap;

import app.net.ApiRequest;
import app.net.ApiResult;
import app.net.Settings;

/**
 * A response cache that also looks up and stores responses under the request with its location erased
 */
public class LocationErasingRepository extends ResponseCache {


    // Find the latest value for a request
    @Override
    public ApiResult loadResponse(ApiRequest request) {
        ApiResult res = super.loadResponse(request);

        // If response is missing, then erase the location information from the request
        if (request.task.cached && res == null && request.params != null)
        {
            // A new HashMap is built so the caller's params stay unchanged. Both keys are then set
            // even when the request had neither, e.g. {q=x} becomes {q=x, longitude=ERASED,
            // latitude=ERASED}.
            HashMap<String, String> params = new HashMap<>(request.params);

            if (params.containsKey("longitude"))
                params.remove("longitude");
            params.put("longitude", "ERASED");

            if (params.containsKey("latitude"))
                params.remove("latitude");
            params.put("latitude", "ERASED");

            ApiRequest req = new ApiRequest(request);
            Settings newSettings = new Settings(
                    request.task.mode,
                    1209600000L,
                    true,
                    request.task.silent);
            req.params = params;
            req.task = newSettings;
            res = super.loadResponse(req);
        }

        return res;
    }

    // Save response. Mask latitude and longitude.
    @Override
    public boolean put(ApiRequest req, ApiResult res, boolean current)
    {
        boolean ret = super.put(req, res, current);
        if (req.task.cached && req.params != null)
        {
            HashMap<String, String> params = new HashMap<>(req.params);
            if (params.containsKey("longitude"))
                params.remove("longitude");
            params.put("longitude", "ERASED");

            if (params.containsKey("latitude"))
                params.remove("latitude");
            params.put("latitude", "ERASED");

            ApiRequest maskedReq = new ApiRequest(req);
            Settings newSettings = new Settings(
                    req.task.mode,
                    1209600000L,
                    true,
                    req.task.silent);
            maskedReq.params = params;
            maskedReq.task = newSettings;
            // ret now reflects only the erased-copy write, because the result of the first put is
            // overwritten here.
            ret = super.put(maskedReq, res, current);
        }
        return ret;
    }

    public LocationErasingRepository(Context context) {
        super(context);
    }
}
