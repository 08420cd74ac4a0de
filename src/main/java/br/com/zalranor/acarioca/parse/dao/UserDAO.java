/*
 * A User-typed DAO over GenericParseDAO that forwards each call unchanged, passing the caller's
 * listType through in getList. It also overrides updateUser, which targets the users path by id
 * rather than a class URL.
 */
package br.com.zalranor.acarioca.parse.dao;

import br.com.zalranor.acarioca.parse.model.User;

import java.lang.reflect.Type;
import java.util.Map;

public class UserDAO extends GenericParseDAO<User> {

	public UserDAO(String clientId, String restapi) {
		super(clientId, restapi);
	}

	@Override
	public ResultObject<User> getList(Class<User> clazz, Type listType) {
		return super.getList(clazz, listType);
	}

	@Override
	public ResultObject getById(Class<User> clazz, String id) {
		return super.getById(clazz, id);
	}

	@Override
	public ResultObject put(Class<User> clazz, Map<String, String> parameters) {
		return super.put(clazz, parameters);
	}

	/**
	 * The parameters are sent as form fields in a PUT to the users path for this id. On success
	 * the result carries status 1 and no object.
	 */
	@Override
	public ResultObject<User> updateUser(String id,
			Map<String, String> parameters) {
		return super.updateUser(id, parameters);
	}
	
	@Override
	public ResultObject del(Class<User> clazz, String id) {
		return super.del(clazz, id);
	}
}
