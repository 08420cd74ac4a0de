/*
 * A standalone main that runs GenericParseDAO's list-parsing steps on a literal response body,
 * with no network call. It builds a Gson and a TypeToken for List<Categoria>, strips the results
 * wrapper with the same replace and substring pair, and hands the remaining array to Gson. The
 * parsed list is neither printed nor checked, so the only visible outcome is whether fromJson
 * throws.
 */
package br.com.zalranor.acarioca.parse.dao;

import br.com.zalranor.acarioca.parse.model.Categoria;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Test {

	public static void main(String[] args) {

		// Sample body inside the full {"results":[...]} wrapper, stripped below as the
		// GenericParseDAO methods do.
		String bola = "{\"results\":[{\"Parse__id\":1.0,\"descricao_pt\":\"Beleza\",\"descricao_en\":\"Beauty\",\"novosEst\":\"2\",\"createdAt\":\"2013-10-24T03:04:43.425Z\",\"updatedAt\":\"2013-10-24T03:04:43.425Z\",\"objectId\":\"VpBvuTznmR\"},{\"Parse__id\":2.0,\"descricao_pt\":\"C\ufffdu aberto\",\"descricao_en\":\"Outdoors\",\"novosEst\":\"0\",\"createdAt\":\"2013-10-24T03:04:43.471Z\",\"updatedAt\":\"2013-10-24T03:04:43.471Z\",\"objectId\":\"CMk2ymCiGf\"},{\"Parse__id\":3.0,\"descricao_pt\":\"Comidas e bebidas\",\"descricao_en\":\"Foods and Drinks\",\"novosEst\":\"0\",\"createdAt\":\"2013-10-24T03:04:43.492Z\",\"updatedAt\":\"2013-10-24T03:04:43.492Z\",\"objectId\":\"AkCMwxi0qm\"},{\"Parse__id\":4.0,\"descricao_pt\":\"Noites Cariocas\",\"descricao_en\":\"Cariocas Nights\",\"novosEst\":\"0\",\"createdAt\":\"2013-10-24T03:04:43.513Z\",\"updatedAt\":\"2013-10-24T03:04:43.513Z\",\"objectId\":\"wPk3Elq60z\"},{\"Parse__id\":6.0,\"descricao_pt\":\"Emerg\ufffdncia\",\"descricao_en\":\"Emergency\",\"novosEst\":\"4\",\"createdAt\":\"2013-10-24T03:04:43.568Z\",\"updatedAt\":\"2013-10-24T03:04:43.568Z\",\"objectId\":\"YXqwg2jjtY\"},{\"Parse__id\":7.0,\"descricao_pt\":\"Onde ficar\",\"descricao_en\":\"Where to stay\",\"novosEst\":\"0\",\"createdAt\":\"2013-10-24T03:04:43.589Z\",\"updatedAt\":\"2013-10-24T03:04:43.589Z\",\"objectId\":\"hHQnzfwVwU\"},{\"Parse__id\":8.0,\"descricao_pt\":\"Moda\",\"descricao_en\":\"Fashion\",\"novosEst\":\"1\",\"createdAt\":\"2013-10-24T03:04:43.610Z\",\"updatedAt\":\"2013-10-24T03:04:43.610Z\",\"objectId\":\"2F1cQM9yrx\"},{\"Parse__id\":9.0,\"descricao_pt\":\"Favoritos\",\"descricao_en\":\"Favorites\",\"novosEst\":\"0\",\"createdAt\":\"2013-10-24T03:04:43.630Z\",\"updatedAt\":\"2013-10-24T03:04:43.630Z\",\"objectId\":\"LclJjBMdFk\"},{\"Parse__id\":10.0,\"descricao_pt\":\"Casa\",\"descricao_en\":\"Home\",\"novosEst\":\"0\",\"createdAt\":\"2013-10-24T03:04:43.650Z\",\"updatedAt\":\"2013-10-24T03:04:43.650Z\",\"objectId\":\"0e0EVYuoeC\"},{\"Parse__id\":11.0,\"descricao_pt\":\"Crian\ufffdas\",\"descricao_en\":\"Kids\",\"novosEst\":\"0\",\"createdAt\":\"2013-10-24T03:04:43.680Z\",\"updatedAt\":\"2013-10-24T03:04:43.680Z\",\"objectId\":\"ucvrhvyG8Y\"},{\"Parse__id\":12.0,\"descricao_pt\":\"Animais\",\"descricao_en\":\"Pets\",\"novosEst\":\"1\",\"createdAt\":\"2013-10-24T03:04:43.702Z\",\"updatedAt\":\"2013-10-24T03:04:43.702Z\",\"objectId\":\"ayuVrJzHZb\"},{\"Parse__id\":5.0,\"descricao_en\":\"Culture\",\"descricao_pt\":\"Cultura\",\"image_1x\":\"http://files.parse.com/db6c04ab-a86c-4f07-9412-1a7a7ad81f2b/6a5387b7-eb2e-4319-91f3-b780aa5ae50b-file.png\",\"novosEst\":\"2\",\"createdAt\":\"2013-10-24T03:04:43.534Z\",\"updatedAt\":\"2013-10-28T19:40:53.833Z\",\"objectId\":\"dDuW0M0mkW\"}]}";
		// A fresh Gson with default settings, like the static one GenericParseDAO creates with new
		// Gson().
		Gson gson = new Gson();
		 // The anonymous subclass keeps List<Categoria> available at runtime. A plain List type
		 // would make Gson build maps instead of Categoria objects.
		 Type listTypeF = new TypeToken<List<Categoria>>() {
		 }.getType();
		// String.replace removes every occurrence of the prefix, not only the leading one, so a
		// nested value containing that exact text would be cut as well.
		bola = bola.replace("{\"results\":", "");
		// Drops the last char, which is the wrapper's closing brace: {"results":[...]} became
		// [...]} above and is now [...]. A trailing space or newline would make this cut the wrong
		// char.
		bola = bola.substring(0, bola.length() - 1);
		// Keys with no matching Categoria field are skipped.
		List<Categoria> test = gson.fromJson(bola, listTypeF);

	}

}
