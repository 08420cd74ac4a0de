/*
 * Checks the home screen's navigation drawer and action bar under Robolectric, using two
 * categories written to the backend before each test. Each drawer test builds a fresh home
 * activity, waits until the drawer has four rows and reads their labels in order, so both the
 * category order and the language come from what the activity loaded.
 */
package br.com.zalranor.acarioca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.widget.ListView;

import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.drawer.NavDrawerItem;
import br.com.zalranor.acarioca.managers.UtilManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() {
		// Clearing the backend and then the category class leaves only the two rows below, which
		// is why the drawer expects four rows.
		Backend.reset();
		Backend.purge("Categoria");
		// This one is saved first with order 2. The expected labels put the order-1 category
		// first, so the drawer must sort by "ordem", not by save order.
		Backend.save("Categoria", "descricao_pt", "Praias", "descricao_en", "Beaches", "ordem", 2);
		Backend.save("Categoria", "descricao_pt", "Bares", "descricao_en", "Bars", "ordem", 1);
	}

	private List<String> drawerLabels() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// The adapter fills only after the categories arrive. The 4 rows are the connect row, the
		// start row and the two categories.
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return drawer.getAdapter().getCount() == 4;
			}
		});
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// Every row must be a NavDrawerItem, or the cast throws.
			labels.add(((NavDrawerItem) drawer.getAdapter().getItem(i)).getLabel());
		}
		return labels;
	}

	@Test
	public void drawerShowsTheCategoriesAfterTheStartRow() {
		List<String> labels = drawerLabels();
		assertEquals("Conecte-se", labels.get(0));
		assertEquals(labels.subList(1, 4).toString(), "[Início, Bares, Praias]");
	}

	@Test
	public void drawerShowsTheEnglishDescriptionsWhenEnglishIsChosen() {
		// The language is set before drawerLabels builds the activity, so the activity picks it up
		// when it is created.
		UtilManager.setLanguageChoose(RuntimeEnvironment.getApplication(), "en");
		assertEquals("[Home, Bars, Beaches]", drawerLabels().subList(1, 4).toString());
	}

	@Test
	public void fullScreenTitleIsShown() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.configureFullFragmentActivity2("Praias");
		// Passes only if the title bit is set in the action bar's display options.
		assertTrue((home.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);
	}
}
