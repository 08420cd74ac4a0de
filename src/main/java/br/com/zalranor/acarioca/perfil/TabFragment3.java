/*
 * Shows the requests tab by inflating tab_solicitacoes and returning it, with no queries or
 * listeners attached here.
 */
package br.com.zalranor.acarioca.perfil;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.adapter.FriendAdapterSelectSolicitacoes;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.actionbarsherlock.app.SherlockFragment;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework re-creates this fragment on restore through the public no-arg constructor. The
 * annotation silences the lint check on the other one.
 */
@SuppressLint("ValidFragment")
public class TabFragment3 extends SherlockFragment {

	LinearLayout nohaveResults;
	LinearLayout noHaveResults;
	ParseQuery<ParseObject> queryFollow;
	ParseQuery<ParseObject> queryFollowersNotFollowedByMe;
	QueryParseBuilder builder = new QueryParseBuilder();
	List<ParseObject> listFollowersAndNotFollowers = new ArrayList<ParseObject>();
	FriendAdapterSelectSolicitacoes friendAdapter;
	ListView list;
	LinearLayout aguarde;
	View mainView;
	/**
	 * Static, so the value set by the int constructor is shared by every instance and survives a
	 * re-creation through the no-arg constructor, which leaves it unchanged.
	 */
	static int position = 0;

	public TabFragment3() {
	}

	/**
	 * Stores the given index in the static position rather than in fragment arguments; re-creation
	 * by the framework does not call this constructor.
	 */
	@SuppressLint("ValidFragment")
	public TabFragment3(int currentItem) {
		position = currentItem;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.tab_solicitacoes,
				container, false);

			return mainView;
	        }

}
