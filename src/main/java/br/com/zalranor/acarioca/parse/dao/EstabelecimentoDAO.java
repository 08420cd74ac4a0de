/*
 * An Estabelecimento-typed DAO over GenericParseDAO whose overrides forward to the generic
 * methods. getList substitutes its own list type, while getByQueryParams passes the caller's
 * listType through unchanged.
 */
package br.com.zalranor.acarioca.parse.dao;

import br.com.zalranor.acarioca.parse.model.Estabelecimento;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class EstabelecimentoDAO extends GenericParseDAO<Estabelecimento> {

	/**
	 * Captures List<Estabelecimento> at runtime for Gson. Only getList uses it.
	 */
	Type listTypeF = new TypeToken<List<Estabelecimento>>() {
	}.getType();

	public EstabelecimentoDAO(String clientId, String restapi) {
		super(clientId, restapi);
	}

	@Override
	public ResultObject<Estabelecimento> getList(
			Class<Estabelecimento> clazz, Type listType) {
		return super.getList(clazz,listTypeF);
	}
	

	@Override
	public ResultObject<Estabelecimento> getById(
			Class<Estabelecimento> clazz, String id) {
		return super.getById(clazz, id);
	}

	@Override
	public ResultObject put(Class<Estabelecimento> clazz,
			Map<String, String> parameters) {

		return super.put(clazz, parameters);
	}

	@Override
	public ResultObject<Estabelecimento> del(
			Class<Estabelecimento> clazz, String id) {
		return super.del(clazz, id);
	}

	/**
	 * The caller must supply a List<Estabelecimento> type here, since this override does not fall
	 * back to listTypeF.
	 */
	@Override
	public ResultObject<Estabelecimento> getByQueryParams(
			Class<Estabelecimento> clazz, Map<String, String> params,
			Type listType) {
		return super.getByQueryParams(clazz, params, listType);
	}
}
