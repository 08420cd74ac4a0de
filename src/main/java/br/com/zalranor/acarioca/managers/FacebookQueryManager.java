package br.com.zalranor.acarioca.managers;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook friends request, with the "installed" field set for friends who use the app.
 */
public class FacebookQueryManager {

	public static Request createRequest(Session session, Activity activity) {
		Request request = Request.newMyFriendsRequest(session, null);
		Bundle parameters = request.getParameters();
		parameters.putString("fields", "id,name,installed");
		request.setParameters(parameters);
		return request;
	}

	/** The friends in the response; none when the request failed. */
	public static List<GraphUser> getResults(Response response) {
		GraphMultiResult result = response.getGraphObjectAs(GraphMultiResult.class);
		if (result == null || result.getData() == null) {
			return new ArrayList<GraphUser>();
		}
		return result.getData().castToListOf(GraphUser.class);
	}
}
