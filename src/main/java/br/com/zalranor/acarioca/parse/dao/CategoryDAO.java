/*
 * A Categoria-typed DAO over GenericParseDAO. Every override forwards to the generic REST method,
 * except getList, which swaps the caller's list type for its own.
 */
package br.com.zalranor.acarioca.parse.dao;

import br.com.zalranor.acarioca.parse.model.Categoria;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class CategoryDAO extends GenericParseDAO<Categoria> {

	/**
	 * Type token for List<Categoria>, built per instance. getList hands it to the parent, so Gson
	 * yields Categoria elements whatever listType the caller passed.
	 */
	Type listTypeF = new TypeToken<List<Categoria>>() {
	}.getType();

	public CategoryDAO(String clientId, String restapi) {
		super(clientId, restapi);
	}
	
	@Override
	public ResultObject<Categoria> getListByOrder(Class<Categoria> clazz,
			Type listType, String field) {
		return super.getListByOrder(clazz, listType, field);
	}

	@Override
	public ResultObject<Categoria> getList(
			Class<Categoria> clazz, Type listType) {
		return super.getList(clazz, listTypeF);
	}

	@Override
	public ResultObject<Categoria> getById(
			Class<Categoria> clazz, String id) {
		return super.getById(clazz, id);
	}

	@Override
	public ResultObject<Categoria> put(
			Class<Categoria> clazz, Map<String, String> parameters) {

		return super.put(clazz, parameters);
	}

	@Override
	public ResultObject<Categoria> del(
			Class<Categoria> clazz, String id) {
		return super.del(clazz, id);
	}
}
