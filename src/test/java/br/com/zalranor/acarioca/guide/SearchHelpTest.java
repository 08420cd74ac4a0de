/*
 * Robolectric tests for HomeActivity's search item and drawer entries, the help pager, the
 * language choice, the tutorial and the about screen. Each test resets the backend and follows
 * started intents by building the next activity from them. language reads the saved choice from
 * the "Carioca" preferences, and started names the next activity an activity launched. Row clicks
 * and lookups use TipsTest's click and indexOf helpers.
 */
package br.com.zalranor.acarioca.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;

import br.com.zalranor.acarioca.Backend;
import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.activity.ListTopGNTActivity;
import br.com.zalranor.acarioca.activity.SobreActivity;
import br.com.zalranor.acarioca.busca.TabBuscaActivity;
import br.com.zalranor.acarioca.dto.UserDTO;
import br.com.zalranor.acarioca.fragment.GuideFragment;
import br.com.zalranor.acarioca.fragment.HelpFragment;
import br.com.zalranor.acarioca.fragment.LanguageOptionFragment;

import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;

/** Search, the drawer's fixed entries, help, tutorial, language and about. */
@RunWith(RobolectricTestRunner.class)
public class SearchHelpTest {

	/**
	 * Returned by Backend.reset and used for preferences, strings and intents.
	 */
	Application app;

	@Before
	public void setUp() {
		app = Backend.reset();
	}

	String language() {
		// Mode 0 is private mode; the result is null until a language has been saved.
		return app.getSharedPreferences("Carioca", 0).getString("language", null);
	}

	static String started(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void searchListsMatchingPlacesOrNothingFound() {
		String nome = Backend.unique("Quiosque");
		String id = Backend.save("Estabelecimento", "nome", nome, "geoPoint", new ParseGeoPoint(-22.97, -43.18)).getObjectId();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Menu menu = new RoboMenu(home);
		// Filling a RoboMenu through onCreateOptionsMenu gives access to item id 1, whose action
		// view is the SearchView.
		home.onCreateOptionsMenu(menu);
		((SearchView) menu.findItem(1).getActionView()).setQuery(nome.substring(3), true);
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(TabBuscaActivity.class.getName(), i.getComponent().getClassName());

		TabBuscaActivity busca = Robolectric.buildActivity(TabBuscaActivity.class, i).setup().get();
		Intent detail = TipsTest.click(busca, (ListView) busca.findViewById(R.id.list), nome);
		assertEquals(EstabelecimentoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("idEstabelecimento"));
		assertFalse(busca.findViewById(R.id.nohaveresult).isShown());

		// A unique keyword with isPrev false matches no place, so the no-result view must appear
		// once the search ends.
		final TabBuscaActivity nada = Robolectric.buildActivity(TabBuscaActivity.class,
				new Intent(app, TabBuscaActivity.class).putExtra("keyword", Backend.unique("nada")).putExtra("isPrev", false)).setup().get();
		Backend.waitFor(() -> nada.findViewById(R.id.nohaveresult).isShown());
	}

	@Test
	public void drawerFixedEntriesRoute() {
		// The category table is emptied and given two categories, ordered by ordem, so the drawer
		// holds them plus its fixed entries.
		Backend.purge("Categoria");
		Backend.save("Categoria", "descricao_pt", "Sobre", "descricao_en", "About", "ordem", 1);
		Backend.save("Categoria", "descricao_pt", "Tutorial", "descricao_en", "Tutorial", "ordem", 2);
		Backend.signUp("Dora");
		HomeActivity.userDTO = new UserDTO();
		HomeActivity.userDTO.setLogged(true);
		HomeActivity.userDTO.setName("Dora");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);

		Intent about = TipsTest.click(home, drawer, "Sobre");
		assertEquals(SobreActivity.class.getName(), about.getComponent().getClassName());
		SobreActivity sobre = Robolectric.buildActivity(SobreActivity.class, about).setup().get();
		ArrayList<View> shown = new ArrayList<View>();
		// The about screen must show the sobre_app_texto string somewhere in its window.
		sobre.getWindow().getDecorView().findViewsWithText(shown, app.getString(R.string.sobre_app_texto), View.FIND_VIEWS_WITH_TEXT);
		assertFalse(shown.isEmpty());

		Intent tutorial = TipsTest.click(home, drawer, "Tutorial");
		GuideFragment guide = Robolectric.buildActivity(GuideFragment.class, tutorial).setup().get();
		// Closing the tutorial starts HomeActivity and finishes the guide.
		guide.findViewById(R.id.close_button_guide).performClick();
		assertEquals(HomeActivity.class.getName(), started(guide));
		assertTrue(guide.isFinishing());

		Intent inicio = TipsTest.click(home, drawer, app.getString(R.string.lb_inicio));
		assertEquals(HomeActivity.class.getName(), inicio.getComponent().getClassName());
		// The home entry reopens HomeActivity with FLAG_ACTIVITY_CLEAR_TOP set.
		assertTrue((inicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// The leave entry signs the user out. A HomeActivity built from its intent shows a guest
		// drawer, with conecte_se and without lb_sair.
		Intent sair = TipsTest.click(home, drawer, app.getString(R.string.lb_sair));
		assertEquals(null, ParseUser.getCurrentUser());
		HomeActivity guest = Robolectric.buildActivity(HomeActivity.class, sair).setup().get();
		final ListView guestDrawer = (ListView) guest.findViewById(R.id.left_drawer);
		// Waits for more than two entries, so that the categories have been added to the drawer
		// before it is searched.
		Backend.waitFor(() -> guestDrawer.getAdapter().getCount() > 2);
		assertTrue(TipsTest.indexOf(guestDrawer.getAdapter(), guestDrawer, app.getString(R.string.conecte_se)) >= 0);
		assertEquals(-1, TipsTest.indexOf(guestDrawer.getAdapter(), guestDrawer, app.getString(R.string.lb_sair)));
	}

	/** Opens HelpFragment anew (as the restart after a language click does) on its last page. */
	HelpFragment helpOnLastPage(Intent i) {
		// Page 3 is the last of the four help pages; idling lets the page change settle before
		// close is clicked.
		HelpFragment help = Robolectric.buildActivity(HelpFragment.class, i).setup().get();
		((ViewPager) help.findViewById(R.id.pager)).setCurrentItem(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return help;
	}

	@Test
	public void helpMenuOpensHelpPagesSavesLanguageAndCloses() {
		// HomeActivity is set up first, before the screen that has the Help menu item.
		Robolectric.buildActivity(HomeActivity.class).setup();
		ListTopGNTActivity screen = Robolectric.buildActivity(ListTopGNTActivity.class).setup().get();
		Menu menu = shadowOf(screen).getOptionsMenu();
		int help = -1;
		for (int n = 0; n < menu.size(); n++) {
			if ("Help".equals(menu.getItem(n).getTitle())) {
				help = n;
			}
		}
		menu.performIdentifierAction(menu.getItem(help).getItemId(), 0);
		Intent i = shadowOf(screen).getNextStartedActivity();
		assertEquals(HelpFragment.class.getName(), i.getComponent().getClassName());

		HelpFragment page = Robolectric.buildActivity(HelpFragment.class, i).setup().get();
		ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertNotNull((CirclePageIndicator) page.findViewById(R.id.indicator));
		// Choosing English saves "en" and switches resources, so lb_inicio reads "Home". Help then
		// restarts itself with a new intent.
		page.findViewById(R.id.radioEnglish).performClick();
		assertEquals("en", language());
		assertEquals("Home", app.getString(R.string.lb_inicio));
		Intent again = shadowOf(page).getNextStartedActivity();
		assertEquals(HelpFragment.class.getName(), again.getComponent().getClassName());

		HelpFragment last = helpOnLastPage(again);
		last.findViewById(R.id.close_button_help).performClick();
		assertEquals(GuideFragment.class.getName(), started(last));

		// The same intent, opened a second time, closes to HomeActivity rather than GuideFragment.
		// The choice therefore rests on state kept from the first opening, not on the intent.
		HelpFragment second = helpOnLastPage(again);
		second.findViewById(R.id.close_button_help).performClick();
		assertEquals(HomeActivity.class.getName(), started(second));
		assertEquals("en", language());
	}

	@Test
	public void languageOptionSavesChoiceAndArrowOpensGuide() {
		LanguageOptionFragment first = Robolectric.buildActivity(LanguageOptionFragment.class).setup().get();
		first.findViewById(R.id.radioEnglish).performClick();
		assertEquals("en", language());
		Intent restart = shadowOf(first).getNextStartedActivity();
		assertEquals(LanguageOptionFragment.class.getName(), restart.getComponent().getClassName());

		// The restarted screen must show English as checked, and its arrow opens GuideFragment.
		// The saved choice survives destroying the screen.
		ActivityController<LanguageOptionFragment> controller = Robolectric.buildActivity(LanguageOptionFragment.class, restart).setup();
		LanguageOptionFragment option = controller.get();
		assertTrue(((RadioButton) option.findViewById(R.id.radioEnglish)).isChecked());
		option.findViewById(R.id.seta_direita_off_help1).performClick();
		Intent guide = shadowOf(option).getNextStartedActivity();
		assertEquals(GuideFragment.class.getName(), guide.getComponent().getClassName());
		controller.pause().stop().destroy();
		assertEquals("en", language());
	}

	@Test
	public void helpRecreatedOnItsThirdPageShowsThatPage() {
		ActivityController<HelpFragment> help = Robolectric.buildActivity(HelpFragment.class).setup();
		((ViewPager) help.get().findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		help.recreate();
		assertEquals(2, ((ViewPager) help.get().findViewById(R.id.pager)).getCurrentItem());
	}
}
