/*
 * Declares a single Retrofit endpoint: a form-encoded POST whose full URL, headers and form fields
 * all come from the caller, with the reply parsed into a Gson JsonObject.
 */
package com.galdarex.home.utils.ApiClient;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface TVAPI {

	@FormUrlEncoded
	@POST
	Call<JsonObject> generalPostCall(@HeaderMap HashMap<String, String> headerParams,
									 @Url String url, @FieldMap Map<String, String> fieldMap);


}
