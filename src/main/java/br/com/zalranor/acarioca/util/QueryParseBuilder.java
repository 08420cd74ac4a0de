package br.com.zalranor.acarioca.util;

import android.content.Context;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.managers.StringsManager;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Parse queries. Atividade rows link a user ("usuario") to a friend ("amigo") or a place
 * ("estabelecimento"); tipo says which: "amizade" (conteudo "pedido" while pending, "" once
 * accepted), "favorito" or "checkin".
 */
public class QueryParseBuilder implements StringsManager {

	public ParseQuery<ParseObject> getCategories() {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Categoria");
		query.orderByAscending("ordem");
		return query;
	}

	private ParseQuery<ParseObject> getAtividades(String tipo) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery(ATIVIDADE);
		query.whereEqualTo(TIPO, tipo);
		query.include(USUARIO);
		query.include(AMIGO);
		query.include(ESTABELECIMENTO);
		query.orderByDescending("createdAt");
		return query;
	}

	public ParseQuery<ParseObject> getEstabsFavoriteByUser(ParseUser user) {
		ParseQuery<ParseObject> query = getAtividades("favorito");
		query.whereEqualTo(USUARIO, user);
		return query;
	}

	public ParseQuery<ParseObject> getEstabsChecksByUser(ParseUser user) {
		ParseQuery<ParseObject> query = getAtividades("checkin");
		query.whereEqualTo(USUARIO, user);
		return query;
	}

	public ParseQuery<ParseObject> getEstabsFavoriteById(ParseUser user, ParseObject estabelecimento) {
		ParseQuery<ParseObject> query = getEstabsFavoriteByUser(user);
		query.whereEqualTo(ESTABELECIMENTO, estabelecimento);
		return query;
	}

	/** The favourites of this place by the users the given user follows. */
	public ParseQuery<ParseObject> getFavoriteByMyFollowers(ParseUser user, ParseObject estabelecimento) {
		ParseQuery<ParseObject> query = getAtividades("favorito");
		query.whereEqualTo(ESTABELECIMENTO, estabelecimento);
		query.whereMatchesKeyInQuery(USUARIO, AMIGO, acceptedFollowsBy(user));
		return query;
	}

	/** Every follow request the user made, pending or accepted. */
	public ParseQuery<ParseObject> getFollowedByMe(ParseUser user) {
		ParseQuery<ParseObject> query = getAtividades(AMIZADE);
		query.whereEqualTo(USUARIO, user);
		return query;
	}

	/** The accepted followers of the user. */
	public ParseQuery<ParseObject> getMyFollowers(ParseUser user) {
		ParseQuery<ParseObject> query = getAtividades(AMIZADE);
		query.whereEqualTo(AMIGO, user);
		query.whereEqualTo(CONTEUDO, "");
		return query;
	}

	/** The followers of the user whom the current user follows too. */
	public ParseQuery<ParseObject> getFollowersFollowedByMe(ParseUser user) {
		ParseQuery<ParseObject> query = getMyFollowers(user);
		query.whereMatchesKeyInQuery(USUARIO, AMIGO, acceptedFollowsBy(ParseUser.getCurrentUser()));
		return query;
	}

	/** The followers of the user whom the current user does not follow. */
	public ParseQuery<ParseObject> getFollowersNotFollowedByMe(ParseUser user) {
		ParseQuery<ParseObject> query = getMyFollowers(user);
		query.whereDoesNotMatchKeyInQuery(USUARIO, AMIGO, acceptedFollowsBy(ParseUser.getCurrentUser()));
		return query;
	}

	/** The user's accepted follows, for matching their "amigo" (no includes). */
	private ParseQuery<ParseObject> acceptedFollowsBy(ParseUser user) {
		ParseQuery<ParseObject> followed = ParseQuery.getQuery(ATIVIDADE);
		followed.whereEqualTo(TIPO, AMIZADE);
		followed.whereEqualTo(USUARIO, user);
		followed.whereEqualTo(CONTEUDO, "");
		return followed;
	}

	/** The follow requests to the user still waiting for an answer. */
	public ParseQuery<ParseObject> getMyInvitations(ParseUser user) {
		ParseQuery<ParseObject> query = getAtividades(AMIZADE);
		query.whereEqualTo(AMIGO, user);
		query.whereEqualTo(CONTEUDO, PEDIDO);
		return query;
	}

	/** The accepted follow of the given user by the current user, if there is one. */
	public ParseQuery<ParseObject> isMyFriend(ParseUser user) {
		ParseQuery<ParseObject> query = getAtividades(AMIZADE);
		query.whereEqualTo(USUARIO, ParseUser.getCurrentUser());
		query.whereEqualTo(AMIGO, user);
		query.whereEqualTo(CONTEUDO, "");
		return query;
	}

	/** Tells the requested user's devices about the follow request. */
	public void sendPushFollowRequest(ParseUser from, ParseUser to, Context context) {
		ParseQuery<ParseInstallation> installations = ParseInstallation.getQuery();
		installations.whereEqualTo("user", to);
		JSONObject data = new JSONObject();
		try {
			data.put("alert", from.getString("nome") + " - " + context.getString(R.string.solicitacao_de_amizade));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ParsePush push = new ParsePush();
		push.setQuery(installations);
		push.setData(data);
		push.sendInBackground();
	}

	public void setUserToCurrentInstallation() {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("user", ParseUser.getCurrentUser());
		installation.saveInBackground();
	}

	public void setLanguageToCurrentUser(String language) {
		ParseUser user = ParseUser.getCurrentUser();
		user.put("language", language);
		user.saveInBackground();
	}
}
