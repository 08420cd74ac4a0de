/*
 * Hosts the friends tabs. onCreate shows a wait layout and counts, in the background, pending
 * friendship requests sent to the current user. When the count returns, it switches to the tabbed
 * layout, stores the count as text in m, and builds the TestFragmentAdapter, ViewPager and
 * TabPageIndicator. These are static, so TestFragment can update m and call resetAdapter after a
 * request is accepted or refused.
 */
package br.com.zalranor.acarioca.test;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import br.com.zalranor.acarioca.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

public class VpiAbsTestActivity extends SherlockFragmentActivity {

  private static final String[] CONTENT = new String[] { "Seguindo", "Seguidores", "Notificações", "ViewPager", "Demo" };
    /**
     * Pending-request count as text: "" for zero, else the decimal number, e.g. 4 gives "4".
     */
    public static String m = "";
  static TestFragmentAdapter mAdapter;
    static ViewPager mPager;

    static PageIndicator mIndicator;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

  /**
   * Re-setting the same adapter and rebinding the indicator makes the tabs redraw. It only works
   * after the count callback has assigned mPager, mAdapter and mIndicator; before that they are
   * still null.
   */
  public static void resetAdapter(){
      mPager.setAdapter(mAdapter);
      mIndicator.setViewPager(mPager);
      mIndicator.notifyDataSetChanged();

  }

    @Override
  protected void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

      setContentView(R.layout.aguarde);
      setTitle("Amigos");
      ParseQuery<ParseObject> q = ParseQuery.getQuery("Atividade");
      q.whereEqualTo("tipo","amizade");
      q.whereEqualTo("amigo",ParseUser.getCurrentUser());
      q.whereEqualTo("conteudo","pedido");
      q.countInBackground(new CountCallback() {

          @Override
          public void done(int i, ParseException arg1) {
              // Runs whether or not the count failed, using i as given; the views below exist only
              // after this layout switch.
              setContentView(R.layout.simple_tabs);
              m = (i == 0)?"":i+"";

              mAdapter= new TestFragmentAdapter(getSupportFragmentManager());

          mPager = (ViewPager)findViewById(R.id.pager);

          mPager.setAdapter(mAdapter);

          // Keeps up to 3 pages on each side alive, so tab fragments and their loaded lists are
          // not torn down while swiping.
          mPager.setOffscreenPageLimit(3);

          mIndicator = (TabPageIndicator)findViewById(R.id.indicator);

          mIndicator.setViewPager(mPager);
          }
      });
      // Runs right after the query starts, before the callback, so the action bar is styled while
      // the wait layout is shown.
      getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_action_bar));
      getActionBar().setIcon(android.R.color.transparent);
  }

}
