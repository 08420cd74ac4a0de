/*
 * Talks to a Parse-style REST server for one model type T. Reads and deletes go through a fresh
 * HttpURLConnection built by one of three private helpers, while creates and user updates go
 * through the static shared client, whose callbacks fill the result. Each reading method turns the
 * raw body into T or List<T> with the shared Gson, stripping the {"results":...} wrapper for
 * lists, and wraps the outcome in a ResultObject with status 1 on success or 3 when conversion
 * throws. Every public call returns the instance field resultObject, so one DAO instance carries
 * one call's outcome at a time.
 */
package br.com.zalranor.acarioca.parse.dao;

import android.util.Log;

import br.com.zalranor.acarioca.managers.StringsManager;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GenericParseDAO<T> implements StringsManager {

	/**
	 * Replaced by the constructor arguments. The HttpURLConnection helpers read these on every
	 * request, whereas the shared client only receives them as headers when a DAO is constructed.
	 */
	private String APP_ID = "client-id";
	private String REST_KEY = "js-api";

	private static Gson gson = new Gson();

	/**
	 * Holds the outcome each public method builds and returns. Most methods null it first, so a
	 * put or updateUser whose callbacks never run returns null.
	 */
	private ResultObject<T> resultObject;

	HttpURLConnection conn;

	/**
	 * Static, so one client and its headers are shared by every DAO instance; each constructor
	 * writes the keys it was given into that shared client. It runs each request and its callback
	 * on the calling thread, so put and updateUser return the status their callbacks set.
	 */
	private static AsyncHttpClient client = new SyncHttpClient();

	/**
	 * Headers added here go to the static client shared by every instance, which put and
	 * updateUser send. The GET and DELETE helpers set their own headers per connection from APP_ID
	 * and REST_KEY.
	 */
	public GenericParseDAO(String clientId, String restapi) {
		APP_ID = clientId;
		REST_KEY = restapi;
		client.addHeader("X-Parse-Application-Id", APP_ID);
		client.addHeader("X-Parse-REST-API-Key", REST_KEY);
	}

	public ResultObject<T> getListByOrder(Class<T>  clazz,
			Type listType, String field) {

		resultObject = null;

		// A network error leaves sb empty because the helper only prints it. A non-200 reply
		// throws a RuntimeException outside this try, so it escapes the method.
		StringBuffer sb = getCallRestTemplateWithOrder(clazz, "GET", field);

		String results = sb.toString();
		try {
			// Trace: the body {"results":[{...}]} becomes [{...}]} here, and the substring below
			// drops the final brace, leaving a JSON array Gson reads into List<T>.
			results = results.replace("{\"results\":", "");
			// An empty body makes substring(0, -1) throw, which the catch turns into status 3.
			// This relies on readLine having stripped line breaks, so the last char is the brace.
			results = results.substring(0, results.length() - 1);
			List<T> o = gson.fromJson(results, listType);
			resultObject = new ResultObject<T>(o, 1);
			Log.d("Sucess", "1");
		} catch (Exception e) {
			resultObject = new ResultObject<T>(
					3, e,
					"Problemas ao converter objeto");
			Log.e("EQ", "Cant convert Json : " + results + " - "
					+ e.getMessage());
		}

		return resultObject;

	} 
	
	public ResultObject<T> getList(Class<T>  clazz,
			Type listType) {

		resultObject = null;

		// getCallRestTemplate always orders by the fixed field ordem, so this behaves like
		// getListByOrder with that field.
		StringBuffer sb = getCallRestTemplate(clazz, "GET");

		String results = sb.toString();
		try {
			results = results.replace("{\"results\":", "");
			results = results.substring(0, results.length() - 1);
			List<T> o = gson.fromJson(results, listType);
			resultObject = new ResultObject<T>(o, 1);
			Log.d("Sucess", "1");
		} catch (Exception e) {
			resultObject = new ResultObject<T>(
					3, e,
					"Problemas ao converter objeto");
			Log.e("EQ", "Cant convert Json : " + results + " - "
					+ e.getMessage());
		}

		return resultObject;

	}

	/**
	 * Reads the object with that id and parses the body as one clazz object, so the result lands
	 * in resultObject rather than listResultObject.
	 */
	public ResultObject<T> getById(Class<T>  clazz, String id) {

		resultObject = null;

		// No wrapper stripping happens here, unlike the list methods: the whole body must be one
		// object of clazz.
		StringBuffer sb = getRestTemplate(clazz, "GET", getClassUrl(clazz.getSimpleName(), id));

		String results = sb.toString();
		try {
			T o = gson.fromJson(results, clazz);
			resultObject = new ResultObject<T>(o, 1);
			Log.d("Sucess", "1");
		} catch (Exception e) {
			resultObject = new ResultObject<T>(
					3, e,
					"Problemas ao converter objeto");
			Log.e("EQ", "Cant convert Json : " + results + " - "
					+ e.getMessage());
		}

		return resultObject;

	}

	/**
	 * POSTs parameters to the class URL, which creates an object of that class. Only the callbacks
	 * below assign a status.
	 */
	public ResultObject put(Class<T>  clazz,
			Map<String, String> parameters) {
		resultObject = null;
		RequestParams params = new RequestParams(parameters);
		client.post(getClassUrl(clazz.getSimpleName()), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {

				try {
					// The response body is only logged, not parsed, so success carries no object.
					// The bare null picks the List<T> constructor.
					resultObject = new ResultObject<T>(null,
							1);
					Log.d("Sucess", response);
				} catch (Exception e) {
					resultObject = new ResultObject<T>(
							3, e,
							"Problemas ao criar objeto");
					Log.e("EQ", "Cant convert Json : " + response + " - "
							+ e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error, String errorMsg) {
				// The result holds status 0, the error and the message.
				resultObject = new ResultObject<T>(
						0, error,
						"Ops! Ocorreu um erro ao requisitar o serivdor", null);
				Log.e("EQ", "i cant call  : " + error + " - " + errorMsg);
			}
		});

		// Null when neither callback ran, since resultObject was cleared at the start.
		return resultObject;
	}

	public ResultObject<T> updateUser(String id,
			Map<String, String> parameters) {

		resultObject = null;
		RequestParams params = new RequestParams(parameters);
		// The null first argument fills the Context slot of this client put overload. The URL is
		// users/id rather than a class path, and the form params form the request body.
		client.put(null, getClassUrlUser(id), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {

						try {
							resultObject = new ResultObject<T>(null,
									1);
							Log.d("Sucess", response);
						} catch (Exception e) {
							resultObject = new ResultObject<T>(
									3, e,
									"Problemas ao criar objeto");
							Log.e("EQ", "Cant convert Json : " + response
									+ " - " + e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable error, String errorMsg) {
						resultObject = new ResultObject<T>(
								0, error,
								"Ops! Ocorreu um erro ao requisitar o serivdor",
								null);
						Log.e("EQ", "i cant call  : " + error + " - "
								+ errorMsg);
					}
				});

		return resultObject;
	}

	/**
	 * Sends DELETE for the object with that id and parses the body as one clazz object.
	 */
	public ResultObject<T> del(Class<T>  clazz, String id) {

		// Unlike most calls, this does not clear resultObject first. Both try branches assign it,
		// but a non-200 reply throws before either does.
		StringBuffer sb = getRestTemplate(clazz, "DELETE", getClassUrl(clazz.getSimpleName(), id));

		String results = sb.toString();
		try {
			T o = gson.fromJson(results, clazz);
			resultObject = new ResultObject<T>(o, 1);
			Log.d("Sucess", "1");
		} catch (Exception e) {
			resultObject = new ResultObject<T>(
					3, e,
					"Problemas ao converter objeto");
			Log.e("EQ", "Cant convert Json : " + results + " - "
					+ e.getMessage());
		}

		return resultObject;
	}

	
	/**
	 * Builds the query string by hand from params and then parses the reply exactly as getList
	 * does. The map's key iteration order sets the parameter order.
	 */
	public ResultObject<T> getByQueryParams(Class<T>  clazz, Map<String, String> params,
			Type listType) {

		Set<String> keys = params.keySet();

		StringBuffer paramsHttp = new StringBuffer();

		for (String key : keys) {
			// Each entry adds key=value& with the value as given, so the last & stays. For
			// example, {where -> {"bairro":"x",}} gives where={"bairro":"x",}&.
			paramsHttp.append(key + "=" + params.get(key) + "&");
		}

		String uriCall = getClassUrl(clazz.getSimpleName());

		// Only the quote directly before a closing brace is dropped: {'a':'b'} becomes {'a':'b}.
		uriCall += "?" + paramsHttp.toString().replace("'}", "}");

		// Applied to the whole URL, this removes a comma right before a brace, so the example
		// above becomes where={"bairro":"x"}&.
		uriCall = uriCall.replace(",}", "}");

		StringBuffer result = getRestTemplate(clazz, "GET", uriCall);

		String results = result.toString();
		try {
			results = results.replace("{\"results\":", "");
			results = results.substring(0, results.length() - 1);
			List<T> o = gson.fromJson(results, listType);
			resultObject = new ResultObject<T>(o, 1);
			Log.d("Sucess", "1");
		} catch (Exception e) {
			resultObject = new ResultObject<T>(
					3, e,
					"Problemas ao converter objeto");
			Log.e("EQ", "Cant convert Json : " + results + " - "
					+ e.getMessage());
		}

		return resultObject;

	}

	/**
	 * Shared GET/DELETE helper. A null urlfull falls back to the bare class URL. Body lines are
	 * concatenated without separators, and a malformed URL or IO error is only printed, returning
	 * whatever was read so far, possibly nothing.
	 */
	private StringBuffer getRestTemplate(Class<T>  clazz, String methodType,
			String urlfull) {
		URL url;
		StringBuffer sb = new StringBuffer();
		try {
			if (urlfull != null) {
				url = new URL(urlfull);
			} else {
				String uri = getClassUrl(clazz.getSimpleName());
				url = new URL(uri);
			}

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.addRequestProperty("X-Parse-Application-Id", APP_ID);
			conn.addRequestProperty("X-Parse-REST-API-Key", REST_KEY);
			conn.setRequestMethod(methodType);
			conn.setRequestProperty("Accept", "application/json");

			// Neither catch below handles this unchecked exception, so any status other than 200
			// propagates to the public caller.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("Failed : HTTP error code : "
						+ conn.getResponseCode());
			}

			BufferedReader br1 = new BufferedReader(new InputStreamReader(
					(conn.getInputStream())));
			String output;
			while ((output = br1.readLine()) != null) {
				sb.append(output);
			}

			conn.disconnect();

		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb;
	}

	
	/**
	 * Same request flow as getRestTemplate, but it always targets the class URL with order=ordem.
	 * clazz supplies the class name and methodType the verb.
	 */
	private StringBuffer getCallRestTemplate( Class<T>  clazz, String methodType) {
		StringBuffer sb = new StringBuffer();
		try {

			URL url = new URL(getClassUrl(clazz.getSimpleName())+
					"?order=" + "ordem");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.addRequestProperty("X-Parse-Application-Id", APP_ID);
			conn.addRequestProperty("X-Parse-REST-API-Key", REST_KEY);
			conn.setRequestMethod(methodType);
			conn.setRequestProperty("Accept", "application/json");

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("Failed : HTTP error code : "
						+ conn.getResponseCode());
			}

			BufferedReader br1 = new BufferedReader(new InputStreamReader(
					(conn.getInputStream())));
			String output;
			while ((output = br1.readLine()) != null) {
				sb.append(output);
			}

			conn.disconnect();

		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb;
	}
	
	
	private StringBuffer getCallRestTemplateWithOrder(Class<T> clazz,
			String methodType, String field) {
		StringBuffer sb = new StringBuffer();
		try {

			// The caller's field is appended as given as the order value, so the server decides
			// how a missing or unknown field sorts.
			URL url = new URL(getClassUrl(clazz.getSimpleName())+
					"?order=" + field);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.addRequestProperty("X-Parse-Application-Id", APP_ID);
			conn.addRequestProperty("X-Parse-REST-API-Key", REST_KEY);
			conn.setRequestMethod(methodType);
			conn.setRequestProperty("Accept", "application/json");

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("Failed : HTTP error code : "
						+ conn.getResponseCode());
			}

			BufferedReader br1 = new BufferedReader(new InputStreamReader(
					(conn.getInputStream())));
			String output;
			while ((output = br1.readLine()) != null) {
				sb.append(output);
			}

			conn.disconnect();

		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb;
	}

	@SuppressWarnings("unused")
	private StringBuffer getCallRestJerseyTemplate() {

		HttpClient client = new DefaultHttpClient();

		HttpGet get = new HttpGet(getClassUrl("Estabelecimento"));
		get.addHeader("X-Parse-Application-Id", APP_ID);
		get.addHeader("X-Parse-REST-API-Key", REST_KEY);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("where", "{\"bairro\":\"recreio dos bandeirantes\"}"));

			HttpResponse response = client.execute(get);

			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			while (rd.readLine() != null) {
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	// MANO ESSE METODO EH DIFERENTE CHAMA O REST PARA O USUARIO
	public static String getClassUrlUser(String id) {
		// Static and built without CLASSES, so user URLs are the base followed by users/ and the
		// id.
		return System.getProperty("parse.server", BASE_URL) + "users/" + id;
	}

	public String getClassUrl(String classe) {
		// The parse.server system property is read on every call, so setting it at runtime
		// redirects later requests. BASE_URL, CLASSES and PIPE come from the StringsManager
		// interface.
		return System.getProperty("parse.server", BASE_URL) + CLASSES + PIPE + classe;
	}

	public String getClassUrl(String classe, String id) {
		// Appends PIPE and the object id to the class URL, the form getById and del request.
		return getClassUrl(classe) + PIPE + id;
	}

}
