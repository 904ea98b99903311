/*
 * Builds a Retrofit client for PlexussService against the company base URL. JSON is handled by the
 * app's Gson setup, and an OkHttp interceptor adds fixed headers and identity headers to every
 * request. Each create call builds a new OkHttpClient and Retrofit instance.
 */
package lct.vdispatch.appBase.busServices.plexsuss;

import android.text.TextUtils;

import java.io.IOException;

import lct.vdispatch.appBase.CompanyConfig;
import lct.vdispatch.appBase.busServices.GsonFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlexsussServiceFactory {
	public static PlexussService create(final Principal principal) {
	    // Reads the principal's fields on each request, not at creation, so later changes to the
	    // same Principal object show up in later calls.
	    Interceptor headerInterceptor = new Interceptor() {
		    @Override
		    public Response intercept(Chain chain) throws IOException {
			    Request.Builder builder = chain.request()
                    .newBuilder()
                    .header("Content-type", "application/json")
                    .header("Cache-control", "no-cache");

                // A null principal sends only the two fixed headers, and each identity header is
                // sent only when its value is set.
                if (principal != null) {
                    if (!TextUtils.isEmpty(principal.device_id))
                        builder.header("device_id", principal.device_id);

                    if (!TextUtils.isEmpty(principal.access_token))
                        builder.header("access_token", principal.access_token);

                    // A user_id of 0 is treated as unset and the header is omitted.
                    if (principal.user_id != 0)
                        builder.header("user_id", String.valueOf(principal.user_id));

                    if (!TextUtils.isEmpty(principal.client_id))
                        builder.header("client_id", principal.client_id);
                }

			    return chain.proceed(builder.build());
		    }
	    };

        Retrofit retrofit = new Retrofit.Builder()
			    .baseUrl(CompanyConfig.BASE_URL_COMPANY)
				.addConverterFactory(GsonConverterFactory.create(GsonFactory.create()))
				.client(new OkHttpClient.Builder().addInterceptor(headerInterceptor).build())
				.build();

		return retrofit.create(PlexussService.class);
	}
}
