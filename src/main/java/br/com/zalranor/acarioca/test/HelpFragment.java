/*
 * Shows a help screen as a ViewPager with its own inline PagerAdapter, tied to a TabPageIndicator.
 * getCount returns 2, so the pager only asks for positions 0 and 1. Position 0 inflates the
 * friend-list layout. It queries Parse in the background for the current user's "Atividade"
 * friendship rows with empty "conteudo" and fills the list with a FriendAdapter; tapping a row
 * opens PerfilActivity with the friend's fields. Other positions inflate a help layout, and
 * position 3 would wire a close button back to HomeActivity. Each page's view is its own key for
 * isViewFromObject.
 */
package br.com.zalranor.acarioca.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.activity.PerfilActivity;
import br.com.zalranor.acarioca.adapter.FriendAdapter;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public class HelpFragment extends SherlockFragmentActivity {

  private static final String[] CONTENT = new String[] { "This", "Is", "A", "ViewPager", "Demo" };

  private ViewPagerAdapter mAdapter;
  private ViewPager mViewPager;

  public String counter = "";
  private TabPageIndicator mIndicator;
  FriendAdapter friendAdapter;
  ListView list;
  /**
   * list, aguarde and noHaveResults point into the position-0 page. They are set when that page is
   * instantiated and read later by the query callback.
   */
  LinearLayout aguarde;
  View mainView;
  LinearLayout noHaveResults;
  private ImageView closeButton;


  private RadioButton pt_br;
  private RadioButton en_us;


  @Override
  protected void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.simple_tabs);

      // The adapter is attached before the indicator is bound, because the indicator reads its
      // pages from the pager's adapter.
      mAdapter = new ViewPagerAdapter();

      mViewPager = (ViewPager)findViewById(R.id.pager);
      mViewPager.setAdapter(mAdapter);
      mViewPager.setCurrentItem(0);

          mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
          mIndicator.setViewPager(mViewPager);
          closeButton = (ImageView)findViewById(R.id.close_button_help);



  }

  public void openHome(){




  }

    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed page count: positions at or beyond 2 are never asked for by the pager.
            return 2;
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            LayoutInflater inflater = (LayoutInflater) collection.getContext()

                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int resId = 0;
            switch (position) {

                case 0:
                    resId = R.layout.fragment_tab_1;
                    break;
                case 1:

                    resId = R.layout.help_2;
                    break;
                case 2:

                    resId = R.layout.help_3;
                    break;
                case 3:

                    resId = R.layout.help_4;
                    break;

            }
            // Inflated with no parent, so the pager supplies the layout params when addView runs.
            View view = inflater.inflate(resId, null);

            if(position==0){
                // Selects the current user's accepted friendship activities (empty "conteudo").
                // Including "amigo" and "usuario" lets the click handler read the friend's fields
                // without another fetch.
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Atividade");
                query.whereEqualTo("tipo", "amizade");
                query.include("amigo");
                query.include("usuario");
                query.whereEqualTo("conteudo", "");
                  // These view fields must be set before findInBackground, since the callback
                  // reads them after the query returns.
                  mainView = view;
                list = (ListView) mainView.findViewById(R.id.list);
                aguarde = (LinearLayout) mainView.findViewById(R.id.progressAguarde);
                noHaveResults = (LinearLayout) mainView.findViewById(R.id.nohaveresult);
                  // Narrows the query to rows where the current user is "usuario"; the friend is
                  // on the "amigo" side.
                  query.whereEqualTo("usuario",ParseUser.getCurrentUser());
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(final List<ParseObject> results, ParseException e) {

                        // On failure only the spinner is hidden, and the list stays invisible.
                        if(e!=null){
                            e.printStackTrace();
                            aguarde.setVisibility(View.GONE);
                            return;
                        }

                        if(results.size() >0){
                            friendAdapter = new FriendAdapter(mainView.getContext(),results,false,new ParseGeoPoint());
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg01, View arg1, int position, long arg3) {
                                    // The tapped position indexes results directly, so the adapter
                                    // must show rows in the same order as the query result.
                                    ParseUser p = (ParseUser)results.get(position).get("amigo");
                                    ParseFile f = (ParseFile)p.get("foto_perfil");
                                    Intent intent = new Intent(arg1.getContext(), PerfilActivity.class);
                                    intent.putExtra("isMe", false);
                                    intent.putExtra("nome",p.getString("nome"));
                                    // A friend without a profile photo sends the literal string
                                    // "null", not a null extra.
                                    intent.putExtra("urlPhoto",f != null ? f.getUrl() : "null");
                                    intent.putExtra("sobre",p.getString("sobre"));
                                    intent.putExtra("id",p.getObjectId());
                                    startActivity(intent);

                                }
                            });

                            list.setAdapter(friendAdapter);
                            aguarde.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                        }



                    }
                });

               ((ViewPager) collection).addView(view, 0);

            }else{
                if(position==3){
                    // Looked up in the inflated page, replacing any button found in the activity
                    // layout during onCreate.
                    closeButton = (ImageView)view.findViewById(R.id.close_button_help);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Starting HomeActivity and then calling finish removes the help
                            // screen, so Back from home does not return here.
                            Intent i = new Intent(getBaseContext(), HomeActivity.class);
                            startActivity(i);
                            finish();

                        }
                    });
                }
            ((ViewPager) collection).addView(view, 0);
            }



            return view;

        }

        /**
         * Undoes instantiateItem by removing the page view that was returned as its key.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // Identity match works because instantiateItem returns the inflated view itself as the
            // key.
            return arg0 == ((View) arg1);

        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no state of its own across re-creation.
            return null;

        }
    }
}
