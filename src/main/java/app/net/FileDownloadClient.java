/*
 * Runs form-encoded POST requests on AsyncTask threads and streams each successful response body
 * into a file given with the request. RequestTask calls executeRequest once, or once per batch
 * entry, then reports on the main thread to a ResultHandler and drops its references.
 * executeRequest follows up to five redirects itself and rejects responses that lack the expected
 * server header. It turns every caught failure into a Response carrying the exception and deletes
 * the partial file. tasks holds running tasks; each task removes itself when it finishes or is
 * cancelled, and cancelAll stops the rest.
 */
package app.net;

import android.content.Context;
import android.os.AsyncTask;

import app.tls.TlsSocketFactory;

import app.io.IoUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadClient {
	public Context context;
	/**
	 * Running tasks. Entries are removed by each task's onPostExecute or onCancelled, and
	 * cancelAll clears the list.
	 */
	public ArrayList<RequestTask> tasks;
	public String userAgent;
	public TlsSocketFactory sslSocketFactory;
	
	/**
	 * Runs in one of two modes set by the constructor: single mode uses request and
	 * singleCallback, batch mode uses requests and batchCallback.
	 */
	public static class RequestTask extends AsyncTask<String, Void, ArrayList<Response> > {
		public ArrayList<RequestData> requests;
		public ResultHandler batchCallback;
		public RequestData request;
		public ResultHandler singleCallback;
		public boolean isSingle;
		public FileDownloadClient client;
		
		public RequestTask(RequestData request, ResultHandler resultHandler, FileDownloadClient aParentClient) {
			this.request = request;
			this.singleCallback = resultHandler;
			isSingle = true;
			client = aParentClient;
		}
		
		public RequestTask(ArrayList<RequestData> aRequests, ResultHandler aResultHandler, FileDownloadClient aParentClient) {
			this.requests = aRequests;
			this.batchCallback = aResultHandler;
			isSingle = false;
			client = aParentClient;
		}
		
		@Override
		public void onPostExecute(ArrayList<Response> responses) {
			// The task removes itself first, so the client's list stays current even if a callback
			// throws.
			client.tasks.remove(this);
			
			if (isSingle) {
				// A single task normally has one response; an empty list is reported as status 1.
				// A response counts as failed when success is false or an error is set.
				if (responses.size() >= 1) {
					Response response = responses.get(0);
	
					if (!response.success || response.error != null) {
						if (singleCallback != null && singleCallback.isReady())
							singleCallback.onError(response.error);
					} else {
						if (singleCallback != null && singleCallback.isReady())
							singleCallback.onItem(response);
					}
				} else {
					if (singleCallback != null && singleCallback.isReady())
						singleCallback.onStatus(1);
				}
			} else {
				if (batchCallback != null && batchCallback.isReady())
					batchCallback.onBatch(responses);
			}
			
			// Clearing the fields releases the callbacks, requests and client; any later call on
			// this task would find client null.
			requests = null;
			batchCallback = null;
			request = null;
			singleCallback = null;
			client = null;
		}
		
		@Override
		public void onCancelled(ArrayList<Response> responses) {
			client.tasks.remove(this);
			
			// A cancelled single task reports status 2. A cancelled batch calls start on its
			// handler instead of onBatch, and no responses are delivered.
			if (isSingle) {
				if (singleCallback != null && singleCallback.isReady())
					singleCallback.onStatus(2);
			} else {
				if (batchCallback != null && batchCallback.isReady())
					batchCallback.start();
			}
			
			requests = null;
			batchCallback = null;
			request = null;
			singleCallback = null;
			client = null;
		}
		
		@Override
		public ArrayList<Response> doInBackground(String... params) {
			ArrayList<Response> responses = new ArrayList<Response>();

			// params[0] picks the mode and must match the constructor used: "single" reads
			// request, and any other value reads requests. Batch requests run one after another,
			// and each response lands at the same index as its request.
			if ("single".equals(params[0])) {
				responses.add(FileDownloadClient.executeRequest(client, "POST", request.url, request.params, null, request.file));
			} else {
				for (int i = 0; i < requests.size(); i++) {
					RequestData rData = requests.get(i);
					
					Response result = FileDownloadClient.executeRequest(client, "POST", rData.url, rData.params, null, rData.file);
					responses.add(result);
				}
			}
			
			return responses;
		}
	}
	
	public interface RequestListener {
		
	}
    
	/**
	 * Returns a Response on success and on any caught failure. On failure, error holds the
	 * exception and requestFile is deleted if it exists.
	 */
	public static Response executeRequest(FileDownloadClient client, String method, String url, HashMap<String, String> params, RequestListener listener, File requestFile) {
		Response result = null;
		InputStream inputStream = null;
		OutputStream outStream = null;
		HttpURLConnection conn = null;
		JSONObject resultObject = null;
		int redirCnt = 0;
		
		try {
            // The same encoded params are sent as the body on the first connection and on each
            // redirect, because openConnection writes them whenever they are non-empty.
            String encodedParams = ApiRequest.encodeParams(params);
            
            String GETurl = "";
           
            if ("GET".equals(method))
            	GETurl = encodedParams;
            
			// The params go into the query only for GET; for other methods the URL ends with a
			// bare '?'.
			URL requestUrl = new URL(url + "?" + GETurl);
			
			conn = client.openConnection(requestUrl, encodedParams);
            
            while (true)
            {
                // Reading the status sends the request. Only 301, 302 and 303 count as redirects.
                int status = conn.getResponseCode();

                boolean redirect = status != HttpURLConnection.HTTP_OK && (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER);
                
                if (!redirect)
                	break;
                
            	// redirCnt counts the redirects followed. Five are allowed; a sixth redirect
            	// status throws, and the outer catch turns that into an error Response.
            	if (redirCnt >= 5) {
            		throw new Exception("Too many redirects!");
            	}
            	
            	redirCnt++;
            	
            	// The original query is appended to the Location value as well.
            	String newUrl = conn.getHeaderField("Location") + "?" + GETurl;
            	
            	try {
            		requestUrl = new URL(newUrl);
                } catch (MalformedURLException me) {
                	// A relative Location is used as the path on the previous protocol, host and port.
                	requestUrl = new URL(requestUrl.getProtocol(), requestUrl.getHost(), requestUrl.getPort(), newUrl);
                }
                
                // The old connection is closed before the next one opens, so only one is held at a
                // time.
                conn.disconnect();
                conn = client.openConnection(requestUrl, encodedParams);
            }
			
			boolean isErrStatus = conn.getResponseCode() >= 400;
			
			if (isErrStatus)
				inputStream = conn.getErrorStream();
			else
				inputStream = conn.getInputStream();
			
			// The server header is checked for error responses too, before the body is read; a
			// miss throws UnauthorizedException.
			if (!isFromServer(conn))
			    throw new UnauthorizedException();
			
			String jsonResult;
			
			// Successful responses are written to the request file, error responses are read as JSON
			if (!isErrStatus) {
				// The body is copied in 64 KiB chunks until read returns 0 or less. On any failure
				// both streams are closed before rethrowing, and the outer catch deletes the
				// partial file.
				try {
					outStream = new FileOutputStream(requestFile);
			        byte[] buffer = new byte[65536];
			        int bufferLength = 0;
			        while ( (bufferLength = inputStream.read(buffer)) > 0 ) {                      
			        	outStream.write(buffer, 0, bufferLength);
			        }
			        
			        outStream.flush();
				} catch (Throwable t) {
					if (outStream != null)
						outStream.close();
					if (inputStream != null)
						inputStream.close();
					throw t;
				}
		        
		        outStream.close();
		        inputStream.close();
		        
		        // A fixed JSON with result true is used here, so a completed download always
		        // reaches the success branch below.
		        jsonResult = "{\"result\": true, \"data\": true}";
			} else {
				// Error bodies are read whole as UTF-8 text so they can be parsed as JSON.
				StringWriter sw = new StringWriter();
				IoUtils.copy(inputStream, sw, "UTF-8");
				jsonResult = sw.toString();
		        sw.close();
		        inputStream.close();
			}
			
			try {
				resultObject = new JSONObject(jsonResult);
			} catch (JSONException e) {
			}
			
			if (resultObject != null) {
				// A JSON body with result true gives a Response bound to requestFile. Otherwise
				// parseException reads data.exception. If that structure is missing, an
				// HttpStatusException carrying the full body, status and URL is thrown instead.
				if (resultObject.optBoolean("result"))
					result = new Response(resultObject, requestFile);
				else {
					ApiException apiException;
					
					try {
						apiException = client.parseException(resultObject, requestUrl.toExternalForm());
					} catch (Exception e) {
						throw new HttpStatusException(jsonResult, conn.getResponseCode(), requestUrl.toExternalForm(), encodedParams);
					}
					
					throw apiException;
				}
			} else {
                String responseError = jsonResult;

                // A body that is not JSON is cut to its first 255 characters for the exception
                // message. For example, a 1000-character page keeps characters 0 to 254.
                if (responseError.length() > 255)
                    responseError = responseError.substring(0, 255);

				throw new HttpStatusException(responseError, conn.getResponseCode(), requestUrl.toExternalForm(), encodedParams);
			}
		} catch (Exception e) {
			// resultObject is kept when it parsed, so a server-reported error still carries its
			// JSON alongside the exception.
			result = new Response(resultObject, null);
			result.error = e;
			
			if (requestFile != null && requestFile.exists())
				try {
					requestFile.delete();
				} catch (Exception e2) {}
		} finally {
			// The connection is closed on every path, including after a caught failure.
			if (conn != null)
				conn.disconnect();
		}
		
		return result;
	}
	
	/**
	 * Header names are matched ignoring case. The null key of the status line never
	 * matches.
	 */
	public static boolean isFromServer(HttpURLConnection conn) {
	    // Any one matching value among repeated headers is enough, and the value must match
	    // exactly, including case.
	    for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet())
	        if ("X-Powered-By".equalsIgnoreCase(header.getKey()))
	            for (String field : header.getValue())
	                if ("TapOn".equals(field))
	                    return true;

        return false;
	}

	public FileDownloadClient(Context aContext, ApiListener locationParams) {
		context = aContext;
		tasks = new ArrayList<RequestTask>();
		userAgent = ApiClient.buildUserAgent(context);
		
		try {
			// If the TLS factory cannot be built, sslSocketFactory stays null and openConnection
			// keeps the platform's default socket factory.
			sslSocketFactory = new TlsSocketFactory();
		} catch (Exception e1) {
		}
	}
	
	public void cancelAll() {
		// Only tasks that have not finished are cancelled. The list is cleared at once, so the
		// tasks' own later removals in onCancelled find nothing to remove.
		ArrayList<RequestTask> localNetworkTasks = new ArrayList<RequestTask>(tasks);
		for (int i = 0; i < localNetworkTasks.size(); i++) {
			if (localNetworkTasks.get(i).getStatus() != AsyncTask.Status.FINISHED)
				localNetworkTasks.get(i).cancel(true);
		}
		tasks.clear();
	}
	
	/**
	 * Configures the request and sends it when params are present; it always uses POST with form
	 * encoding. Redirects are turned off here so executeRequest can follow them with its own count
	 * and query handling.
	 */
	public final HttpURLConnection openConnection(URL requestUrl, String encodedParams) throws IOException {
		OutputStream os = null;
    	
		HttpURLConnection conn = (HttpURLConnection)requestUrl.openConnection();
    	
		if (conn instanceof HttpsURLConnection && sslSocketFactory != null)
			((HttpsURLConnection)conn).setSSLSocketFactory(sslSocketFactory);
	    
		// Timeouts are in milliseconds: 20 s to connect and 18 s per read.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(18000);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Accept", "application/json");
		conn.setRequestProperty("Accept-Language", Locale.getDefault().toString());
		
		if (userAgent != null)
			conn.setRequestProperty("User-Agent", userAgent);
		
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setInstanceFollowRedirects(false);
		
		// Writing the body opens the connection; with empty params, nothing is sent until the
		// status is read.
		if (encodedParams != null && encodedParams.length() > 0) {
	        conn.setDoOutput(true);
	        os = conn.getOutputStream();
	        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	        writer.write(encodedParams);
	        writer.flush();
	        writer.close();
	        os.close();
	    }
		
		return conn;
    }
	
	/**
	 * Expects data.exception with a message and a code. A missing key or wrong type throws
	 * JSONException, which executeRequest turns into an HttpStatusException. file defaults to
	 * empty, and data may be absent.
	 */
	public final ApiException parseException(JSONObject root, String url) throws JSONException {
		JSONObject data = root.getJSONObject("data");
		JSONObject exception = data.getJSONObject("exception");
		return new ApiException(exception.getString("message"), exception.getInt("code"), exception.optString("file", ""), url, exception.opt("data"));
	}
}
