/*
 * Holds shared constants for talking to a Parse server over REST: base URL, path pieces, HTTP
 * method names, Parse class and field names, and key placeholders.
 */
package br.com.zalranor.acarioca.managers;

import android.content.SharedPreferences;

import br.com.zalranor.acarioca.parse.model.Categoria;

import java.util.List;

public interface StringsManager {

	/**
	 * Joined in order, BASE_URL, CLASSES, PIPE and ATIVIDADE give the base URL followed by
	 * classes/Atividade.
	 */
	String BASE_URL = "http://127.0.0.1:1337/parse/";
	String CLASSES = "classes";
	String PIPE = "/";
	String GET = "GET";
	String POST = "POST";
	String DELETE = "DELETE";
	String GEOPOINT = "geoPoint";
	String SPACE = " ";
	String USUARIO = "usuario";
	String AMIGO = "amigo";
	String AMIZADE = "amizade";
	String PEDIDO = "pedido";
	String TIPO = "tipo";
	String ATIVIDADE = "Atividade";
	String ENDERECO = "endereco";
	String ESTABELECIMENTO = "estabelecimento";
	String CONTEUDO = "conteudo";

	final String  BANNER_APP_ID ="YOUR_BANNER_APP_ID";

	final static public String consumerKey = "";
	final static public String consumerSecret = "YOUR_CONSUMER_SECRET";

	//PARSE
	String appKey = "YOUR_PARSE_APP_KEY";
	String parseKey = "YOUR_PARSE_CLIENT_KEY";
	String restKey = "YOUR_PARSE_REST_KEY";
	String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Interface fields are implicitly public static final, so token, tokenSecret, menuDrawer and
	 * prefs keep these initial values.
	 */
	public static String token = "";
	public static String tokenSecret = "";

	public static List<Categoria> menuDrawer = null; 

	public static SharedPreferences prefs = null;
}
