/*
 * Tests that exercise CategoryDAO, EstabelecimentoDAO and UserDAO against the backend that Backend
 * resets and seeds through the Parse SDK. Reads are checked through the DAO's ResultObject, where
 * statusCode 1 marks success and 0 a refused request. Writes are checked by querying the backend
 * directly with ParseQuery. The master key is added to the DAOs' shared HTTP client only for the
 * duration of one test.
 */
package br.com.zalranor.acarioca.rest;

import static org.junit.Assert.assertEquals;

import br.com.zalranor.acarioca.Backend;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.parse.dao.CategoryDAO;
import br.com.zalranor.acarioca.parse.dao.EstabelecimentoDAO;
import br.com.zalranor.acarioca.parse.dao.GenericParseDAO;
import br.com.zalranor.acarioca.parse.dao.ResultObject;
import br.com.zalranor.acarioca.parse.dao.UserDAO;
import br.com.zalranor.acarioca.parse.model.Categoria;
import br.com.zalranor.acarioca.parse.model.Estabelecimento;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The REST DAOs against the local backend (base URL from -Dparse.server). */
@RunWith(RobolectricTestRunner.class)
public class RestDaoTest {

	/**
	 * The anonymous TypeToken subclass keeps the generic List<Categoria> type at runtime, for the
	 * DAO to deserialize the list into.
	 */
	private static final Type CATEGORIAS = new TypeToken<List<Categoria>>() {
	}.getType();
	private static final Type ESTABS = new TypeToken<List<Estabelecimento>>() {
	}.getType();

	@Before
	public void setUp() {
		Backend.reset();
	}

	private static CategoryDAO categorias() {
		// A new DAO on each call, built from the backend's application id and the REST key.
		return new CategoryDAO(Backend.APP_ID, StringsManager.restKey);
	}

	@Test
	public void readsListsByOrderQueryAndId() {
		Backend.purge("Categoria");
		Backend.save("Categoria", "descricao_pt", "Segunda", "ordem", 2);
		Backend.save("Categoria", "descricao_pt", "Primeira", "ordem", 1);
		ResultObject<Categoria> list = categorias().getList(Categoria.class, CATEGORIAS);
		assertEquals(1, list.statusCode);
		// Primeira comes first although it was saved second, so getList returns the categories by
		// ordem ascending; "-ordem" below reverses that.
		assertEquals("Primeira", list.listResultObject.get(0).getDescricao_pt());
		assertEquals(2, list.listResultObject.size());
		ResultObject<Categoria> desc = categorias().getListByOrder(Categoria.class, CATEGORIAS, "-ordem");
		assertEquals("Segunda", desc.listResultObject.get(0).getDescricao_pt());

		String nome = Backend.unique("Bar");
		ParseGeoPoint rio = new ParseGeoPoint(-22.9, -43.2);
		Backend.save("Estabelecimento", "nome", Backend.unique("Outro"), "geoPoint", rio);
		ParseObject bar = Backend.save("Estabelecimento", "nome", nome, "bairro", "Lapa", "geoPoint", rio);
		EstabelecimentoDAO dao = new EstabelecimentoDAO(Backend.APP_ID, StringsManager.restKey);
		ResultObject<Estabelecimento> found = dao.getByQueryParams(Estabelecimento.class,
				Collections.singletonMap("where", "{\"nome\":\"" + nome + "\"}"), ESTABS);
		assertEquals(1, found.statusCode);
		assertEquals(1, found.listResultObject.size());
		assertEquals(bar.getObjectId(), found.listResultObject.get(0).getObjectId());

		ResultObject<Estabelecimento> one = dao.getById(Estabelecimento.class, bar.getObjectId());
		assertEquals(1, one.statusCode);
		// getById returns a single object through getResultObject, cast to Estabelecimento.
		assertEquals(nome, ((Estabelecimento) one.getResultObject()).getNome());
		assertEquals("Lapa", ((Estabelecimento) one.getResultObject()).getBairro());
	}

	@Test
	public void putCreatesObjectOfTheClass() {
		final String descricao = Backend.unique("Nova");
		categorias().put(Categoria.class, Collections.singletonMap("descricao_pt", descricao));
		// The created row is looked for until the count reaches 1, since the test does not wait on
		// put itself.
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return ParseQuery.getQuery("Categoria").whereEqualTo("descricao_pt", descricao).count() == 1;
			}
		});
	}

	@Test
	public void updateUserStoresFields() throws Exception {
		final ParseUser user = Backend.signUp("Rest User");
		// parse-server lets only the master key change a user without its session.
		Field field = GenericParseDAO.class.getDeclaredField("client");
		field.setAccessible(true);
		// field.get(null) reads a static field, so the header added below reaches every DAO
		// sharing that client.
		AsyncHttpClient client = (AsyncHttpClient) field.get(null);
		UserDAO dao = new UserDAO(Backend.APP_ID, StringsManager.restKey);
		client.addHeader("X-Parse-Master-Key", Backend.MASTER_KEY);
		try {
			dao.updateUser(user.getObjectId(), Collections.singletonMap("sobre", "Mora no Rio"));
			Backend.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return "Mora no Rio".equals(ParseUser.getQuery().get(user.getObjectId()).getString("sobre"));
				}
			});
		} finally {
			// Removed in finally, so later tests do not send the master key even when this one
			// fails.
			client.removeHeader("X-Parse-Master-Key");
		}
	}

	@Test
	public void delRemovesThatObject() throws Exception {
		ParseObject gone = Backend.save("Categoria", "descricao_pt", Backend.unique("Apagar"));
		ParseObject kept = Backend.save("Categoria", "descricao_pt", Backend.unique("Manter"));
		// del reports 1, the deleted id is gone and the other row is kept, so only that object is
		// removed.
		assertEquals(1, categorias().del(Categoria.class, gone.getObjectId()).statusCode);
		assertEquals(0, ParseQuery.getQuery("Categoria").whereEqualTo("objectId", gone.getObjectId()).count());
		assertEquals(1, ParseQuery.getQuery("Categoria").whereEqualTo("objectId", kept.getObjectId()).count());
	}

	@Test
	public void putAndUpdateUserReturnTheStatusOfTheirRequest() throws Exception {
		String descricao = Backend.unique("Criada");
		// The same put reports status 1, and exactly one row with the new description exists.
		assertEquals(1, categorias().put(Categoria.class, Collections.singletonMap("descricao_pt", descricao)).statusCode);
		assertEquals(1, ParseQuery.getQuery("Categoria").whereEqualTo("descricao_pt", descricao).count());
		// Without the master key or the user's session the backend refuses the change.
		ParseUser user = Backend.signUp("Rest Status");
		UserDAO dao = new UserDAO(Backend.APP_ID, StringsManager.restKey);
		// The refusal comes back as statusCode 0.
		assertEquals(0, dao.updateUser(user.getObjectId(), Collections.singletonMap("sobre", "Mora no Rio")).statusCode);
	}

	@Test
	public void sampleParsesIntoCategorias() {
		// Runs parse.dao.Test's main with no arguments; the test passes if it returns without
		// throwing.
		br.com.zalranor.acarioca.parse.dao.Test.main(new String[0]);
	}
}
