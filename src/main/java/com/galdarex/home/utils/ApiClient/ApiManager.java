/*
 * Sends form-encoded POST requests to the backend through one shared Retrofit client and passes
 * each reply, as an org.json object, to a listener. get() builds the instance on first use, and
 * the constructor wires an OkHttp client into Retrofit. That client has 60-second read and write
 * timeouts and a TLS socket factory, and Retrofit uses a lenient Gson converter. post() builds the
 * URL and headers, enqueues the call, and reports success as onResult(true, json) and any failure
 * as onResult(null, null).
 */
package com.galdarex.home.utils.ApiClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.galdarex.home.utils.TLSSocketFactory;
import com.galdarex.home.utils.webservice.RequestResponseListener;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

	/**
	 * Created on the first get() call and reused afterwards.
	 */
	private static ApiManager apiManager = null;
	/**
	 * The backend's base URL: the system property "tvapi.base.url", else the production URL. Runs
	 * and tests point it at the local stand-in server.
	 */
	public static String baseUrl() {
		return System.getProperty("tvapi.base.url", "https://tvapi.example/tv/");
	}
	private TVAPI tvapi;
	private String tag;

	private ApiManager() {
		Gson gson = new GsonBuilder().setLenient().create();

		try {
			TLSSocketFactory socketFactory = new TLSSocketFactory();
			OkHttpClient httpclient = new OkHttpClient.Builder()
					.readTimeout(60, TimeUnit.SECONDS)
					.writeTimeout(60, TimeUnit.SECONDS)
					.retryOnConnectionFailure(true)
					.sslSocketFactory(socketFactory, socketFactory.getX509TrustManager())
					.addInterceptor(
							new Interceptor() {
								@Override
								public Response intercept(Chain chain) throws IOException {
									Request request = chain.request();
									request = request.newBuilder().build();
									return chain.proceed(request);
								}
							}
					).build();

			Retrofit retrofit = new Retrofit.Builder().client(httpclient)
					.baseUrl(baseUrl())
					.addConverterFactory(GsonConverterFactory.create(gson))
					.build();

			tvapi = retrofit.create(TVAPI.class);
		} catch (KeyManagementException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (KeyStoreException e) {
		}
	}

	/**
	 * Synchronized so two threads racing on the null check cannot build two clients.
	 */
	public static synchronized ApiManager get() {
		if (apiManager == null)
			apiManager = new ApiManager();
		return apiManager;
	}

	public void post(String action_id,
					 String tag,
					 Map parameters,
					 final RequestResponseListener<JSONObject> listener) {
		HashMap<String,String> headers = new HashMap<>();
		// TVAPI takes the full URL through @Url, so it is assembled here; e.g. action id 7 gives
		// baseUrl() followed by index.php?case=7.
		String url = baseUrl() + "index.php?case="+action_id;

		headers.put("Content-Type", "application/x-www-form-urlencoded");
		// The tag parameter, not the field of the same name, becomes the app-token header.
		headers.put("app-token",tag);
		headers.put("User-Agent", "USER-AGENT-tvtap-APP-V2");


		Call<JsonObject> callGet = tvapi.generalPostCall(headers,url,parameters);

		callGet.enqueue(new Callback<JsonObject>() {

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				t.printStackTrace();
				listener.onResult(null,null);

			}

			@Override
			public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
				// Only status 200 with a body counts as success; any other code or an empty body
				// goes to the null result.
				if (response.code()==200 && response.body()!=null) {
					JSONObject jsonObjectResult;
					try {
						// The Gson tree is printed and reparsed because the listener takes an
						// org.json JSONObject.
						jsonObjectResult = new JSONObject(response.body().toString());
						listener.onResult(true, jsonObjectResult);


					} catch (JSONException e) {
						e.printStackTrace();
						listener.onResult(null,null);
					}
				}
				else {
					listener.onResult(null,null);

				}
			}
		});
	}

}
