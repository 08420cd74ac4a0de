package br.com.zalranor.acarioca.map;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import br.com.zalranor.acarioca.fragment.MapaEstabelecimentoFragment;
import br.com.zalranor.acarioca.managers.StringsManager;

import com.google.android.gms.maps.model.LatLng;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * Fetches the route between the user's position and the destination from the directions service
 * (answers in the Google Directions API format) and hands its points to the map fragment. The
 * service is on the Parse server's host (the manifest's com.parse.SERVER_URL meta-data), at
 * /stub/directions/json.
 */
public class GetDirectionsAsyncTask extends AsyncTask<Map<String, String>, Object, ArrayList<LatLng>> {

	private MapaEstabelecimentoFragment fragment;
	private String baseUrl;

	public GetDirectionsAsyncTask(MapaEstabelecimentoFragment fragment) {
		this.fragment = fragment;
		this.baseUrl = getBaseUrl(fragment.getActivity());
	}

	@Override
	protected ArrayList<LatLng> doInBackground(Map<String, String>... params) {
		Map<String, String> paramMap = params[0];
		try {
			String url = baseUrl + "?origin=" + paramMap.get("user_current_lat") + "," + paramMap.get("user_current_long")
					+ "&destination=" + paramMap.get("destination_lat") + "," + paramMap.get("destination_long")
					+ "&sensor=false&units=metric&mode=" + paramMap.get("directions_mode");

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			String data = IOUtils.toString(in, "UTF-8");
			in.close();

			// The points of the first route's line, in order
			return decodePoly(new JSONObject(data).getJSONArray("routes")
					.getJSONObject(0).getJSONObject("overview_polyline").getString("points"));
		} catch (Exception e) {
			Log.e("GetDirectionsAsyncTask", "Erro ao buscar a rota", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<LatLng> result) {
		if (result != null) {
			fragment.handleGetDirectionsResult(result);
		}
	}

	/** http://HOST:PORT/stub/directions/json, from the Parse server address in the manifest. */
	private static String getBaseUrl(Context context) {
		String server = StringsManager.BASE_URL;
		try {
			server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.parse.SERVER_URL");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("GetDirectionsAsyncTask", e.getMessage());
		}
		Uri uri = Uri.parse(server);
		return uri.getScheme() + "://" + uri.getEncodedAuthority() + "/stub/directions/json";
	}

	/** Decodes an encoded polyline (the Directions API format). */
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
