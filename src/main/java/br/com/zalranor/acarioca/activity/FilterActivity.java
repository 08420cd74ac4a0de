/*
 * Collects list filters through a set of dialogs and starts EstabelecimentoListActivity with them
 * as intent extras. onCreate fills the row labels from HomeActivity's static lists and flags. Each
 * row opens a dialog whose OK writes the row label and, depending on the dialog, radio-button
 * fields, the aux strings, the selection lists or HomeActivity's statics. buildFilter then reads
 * those labels and fields, so the zone, price and culinary extras come from label text. Cancel, or
 * any menu item, puts back the HomeActivity state copied when the instance was created.
 */
package br.com.zalranor.acarioca.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.adapter.CullinaryListAdapter;
import br.com.zalranor.acarioca.adapter.MultipleChoiceListAdapter;
import br.com.zalranor.acarioca.adapter.PricesDialogListAdapter;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQuery.CachePolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Screen that collects list filters and sends them to EstabelecimentoListActivity. Several choices
 * are written straight into static fields of HomeActivity; Cancel puts back the ones in force.
 */
public class FilterActivity extends Activity {

private ImageView ivDividerZone, ivDividerBairro, ivDividerEntrega, ivDividerStatus, ivDividerCulinaria, ivDividerAceitaAnimais, ivDividerFormaPagamento, ivDividerPrice;
private RelativeLayout rlOrderBy, rlFilterByZone, rlFilterByStatus, rlFormasPagamento, rlFilterByCulinary, rlEntrega, rlAceitaAnimais, rlFilterByBairro, rlFilterByPrice;
private TextView tvLbZone, tvLbBairros,tvLbCulinary,tvLbOrder, tvLbPrice, tvLbStatus, tvLbEntrega, tvLbAceitaAnimais, tvLbFormasPagamentos;
RelativeLayout rlNoA;
private TextView  tvOrderedBy, tvZone, tvPrice, tvBairros, tvEntrega, tvAceitaAnimais,tvCulinary, tvFormasPagamentos;
/**
 * Filled each time the culinary dialog opens and null before that; buildFilter tests
 * listCulinaria's size first, and that list stays empty until the dialog's OK has run.
 */
private ArrayList<String>  culinariasNames, culinariasNamesEn;

private String auxBairro, auxFormas;

//FormasPagamento
ArrayList<String> listFormaPagamento = new ArrayList<String>();

/**
 * Context for the dialog built inside the Parse callback in createBairros, where this refers to
 * the callback object.
 */
private Activity aMain;

ZoneListAdapter zoneListAdapter;
/**
 * Passed to the zone adapter as the current selection; onCreate points it at the
 * HomeActivity.zones list itself, and the zone dialog's OK later replaces it.
 */
List<String> zonesSelected = new ArrayList<String>();

/**
 * Assigned only when their dialogs are built, so each stays null until its dialog has been opened
 * once; buildFilter tests for null before reading them.
 */
RadioButton rbProx, rbNews, rbAlphabeticOrder;
RadioButton rbYes, rbNo, rbYesA, rbNoA;

private ArrayList<String> bairrosNames = new ArrayList<String>(); 
/**
 * Filled in onCreate with five levels, from one to five dollar signs, and shown by the price
 * dialog.
 */
private ArrayList<String> pricesTypes = new ArrayList<String>();

// The choices in force when the screen opened (dialogs write them into HomeActivity).
private List<String> zonesInForce = new ArrayList<String>(HomeActivity.zones), bairrosInForce = new ArrayList<String>(HomeActivity.bairrosSelect), pricesInForce = new ArrayList<String>(HomeActivity.selectedPrices);
/**
 * Field initializers run when the instance is created, before onCreate, so these copies are taken
 * before any code here changes HomeActivity's lists in place.
 */
private boolean allItensInForce = HomeActivity.allItens, allItensBairrosInForce = HomeActivity.allItensBairros;

/**
 * Restores by reassigning references. This works because the zone and price dialogs give
 * HomeActivity fresh lists, and onCreate's clear empties only the shared bairros list, never these
 * copies.
 */
private void cancel() {
	HomeActivity.zones = zonesInForce;
	HomeActivity.bairrosSelect = bairrosInForce;
	HomeActivity.selectedPrices = pricesInForce;
	HomeActivity.allItens = allItensInForce;
	HomeActivity.allItensBairros = allItensBairrosInForce;
	finish();
}
@SuppressWarnings("unused")
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.filter_screen);
	
	getActionBar().setDisplayHomeAsUpEnabled(true);
	getActionBar().setHomeButtonEnabled(true);
	getActionBar().setDisplayUseLogoEnabled(false);
	getActionBar().setDisplayShowHomeEnabled(false);
	// The title is the filter string with five leading spaces, passed through
	// ActivityConfigureManager.getCustomText.
	getActionBar().setTitle(ActivityConfigureManager.getCustomText(getApplicationContext(), "     "+getResources().getString(R.string.filter)));
	getActionBar().setIcon(android.R.color.transparent);
	aMain = this;
	
	rlOrderBy = (RelativeLayout) findViewById(R.id.rlOrderBy);
	rlFilterByZone = (RelativeLayout) findViewById(R.id.rlZona);
	rlFilterByStatus = (RelativeLayout) findViewById(R.id.rlStatus);
	rlFilterByPrice = (RelativeLayout) findViewById(R.id.rlPrice);
	rlFilterByCulinary = (RelativeLayout) findViewById(R.id.rlCulinary);
	rlEntrega = (RelativeLayout) findViewById(R.id.rlDelivery);
	rlAceitaAnimais = (RelativeLayout) findViewById(R.id.rlAceitaAnimais);
	rlFormasPagamento = (RelativeLayout) findViewById(R.id.rlFormaPagamento);
	rlFilterByBairro = (RelativeLayout) findViewById(R.id.rlBairros);
	
	ivDividerZone = (ImageView) findViewById(R.id.ivDividerZone);
	ivDividerBairro = (ImageView) findViewById(R.id.ivDividerBairro);
	ivDividerEntrega = (ImageView) findViewById(R.id.ivDividerDelivery);
	ivDividerFormaPagamento = (ImageView) findViewById(R.id.ivDividerFormaPagamento);
	ivDividerStatus  = (ImageView) findViewById(R.id.ivDividerStatus);
	ivDividerCulinaria = (ImageView) findViewById(R.id.ivDividerCulinary);
	ivDividerPrice =  (ImageView) findViewById(R.id.ivDividerPrice);
	ivDividerAceitaAnimais  = (ImageView) findViewById(R.id.ivDividerAceita);

	tvOrderedBy = (TextView) findViewById(R.id.tvFilterOrderedBy);
	tvZone = (TextView) findViewById(R.id.tvFilterZona);
	tvPrice =	 (TextView) findViewById(R.id.tvFilterStatus);
	tvFormasPagamentos =	 (TextView) findViewById(R.id.tvFilterFormaPagamento);
	tvAceitaAnimais =	 (TextView) findViewById(R.id.tvFilterAceitaAnimais);
	tvBairros =	 (TextView) findViewById(R.id.tvFilterBairro);
	tvEntrega =	 (TextView) findViewById(R.id.tvFilterDelivery);
	tvCulinary =	 (TextView) findViewById(R.id.tvFilterCulinary);
	
	tvLbAceitaAnimais =	 (TextView) findViewById(R.id.tvLbAceitaAnimais);
	tvLbBairros =	 (TextView) findViewById(R.id.tvLbBairros);
	tvLbCulinary =	 (TextView) findViewById(R.id.tvLbCulinaryType);
	tvLbEntrega =	 (TextView) findViewById(R.id.tvLbDelivery);
	tvLbFormasPagamentos =	 (TextView) findViewById(R.id.tvLbFormaPagamento);
	tvLbOrder =	 (TextView) findViewById(R.id.tvLbOrder);
	tvLbPrice =	 (TextView) findViewById(R.id.tvLbPriceType);
	tvLbStatus =	 (TextView) findViewById(R.id.tvLbStatus);
	tvLbZone =	 (TextView) findViewById(R.id.tvLbZone);
	
	// The price dialog lists these strings, and chosen levels are stored in
	// HomeActivity.selectedPrices as the same strings.
	pricesTypes.add("$");
	pricesTypes.add("$$");
	pricesTypes.add("$$$");
	pricesTypes.add("$$$$");
	pricesTypes.add("$$$$$");
	
	TextView tvCancel = (TextView) findViewById(R.id.tvFilterCancel);
	// Cancel finishes without sending the intent and puts back the choices in force.
	tvCancel.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cancel();
		}
	});
	
	rlOrderBy.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			createDialogOrderBy();
		}
	});
	rlFilterByZone.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			createDialogFilterByZone();
		}
	});
	rlFilterByStatus.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			createDialogFilterByPrice();
			
		}
	});
	// tvPrice is the view with id tvFilterStatus inside the rlFilterByStatus row; tapping it does
	// nothing, and the row's listener above opens the price dialog.
	tvPrice.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			
		}
	});
	rlFilterByCulinary.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			createDialogFilterByCulinary();
			
		}
	});
	rlFormasPagamento.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			createDialogFilterByFormasPagamento();
			
		}
	});
	rlFilterByBairro.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			createBairros();
			
		}
	});
	rlEntrega.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			createDelivery();
			
		}
	});
	rlAceitaAnimais.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			createAceitaAnimais();
			
		}
	});
	
	// buildFilter starts the list screen but does not finish this one.
	TextView tvOk = (TextView) findViewById(R.id.tvFilterOk);
	tvOk.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			buildFilter();			
		}
	});
	
	zonesSelected = HomeActivity.zones;
	String sz = "";
	for(String s : HomeActivity.zones)
		sz += s + "/";
	tvZone.setText(sz);
	if(HomeActivity.allItens)
		tvZone.setText(R.string.todos);
	
	  // listBairro is the same list object as HomeActivity.bairrosSelect, so the clear below
	  // empties HomeActivity's list too; bairrosInForce was copied earlier, so cancel can still
	  // restore it.
	  listBairro = HomeActivity.bairrosSelect;
	String sb = "";
	for(String s: HomeActivity.bairrosSelect)
		sb += s+"/";
	if(!HomeActivity.allItensBairros){
		// Longer texts are cut to 20 characters plus "...", e.g. "AAAAAAAA/BBBBBBBB/CCCCCCCC/" (27
		// characters) shows "AAAAAAAA/BBBBBBBB/CC...".
		if(sb.length() > 20)
			tvBairros.setText(sb.substring(0, 20)+"...");
		else
			tvBairros.setText(sb);
	}
	else
	{
		tvBairros.setText(R.string.mostrar_todos);
		auxBairro = "todos";
		listBairro.clear();
	}
	
	String prices = "";
	for (String price : HomeActivity.selectedPrices) {
		prices += price + "/";
	}
	
	
	
	// With prices already chosen, the label gets the trailing-slash text, e.g. "$/$$$/".
	// buildFilter sends that text as precos if the price dialog is not used again.
	if(HomeActivity.selectedPrices.size()>0)
		tvPrice.setText(prices);

}

/**
 * Yes/No dialog for the aceita_animais choice. Each opening rebinds rbYesA and rbNoA to this
 * dialog's buttons, and buildFilter reads them after the dialog is gone. Cancel only dismisses, so
 * any radio toggled before it keeps its state in those fields.
 */
private void createAceitaAnimais() {
	final Dialog mDialog = new Dialog(FilterActivity.this);
	mDialog.setContentView(R.layout.filter_duo_choice_dialog);
	mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	
	final TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvFilterTitle);
	final RelativeLayout rlYes = (RelativeLayout) mDialog.findViewById(R.id.rlYes);
	rbYesA =(RadioButton) mDialog.findViewById(R.id.rbFilterYes);
	final TextView tvYes = (TextView) mDialog.findViewById(R.id.tvYes);
	final CheckBox cbTodos = (CheckBox) mDialog.findViewById(R.id.cbTodosDuoCheck);
	final RelativeLayout rlNo = (RelativeLayout) mDialog.findViewById(R.id.rlNo);
	rbNoA =(RadioButton) mDialog.findViewById(R.id.rbFilterNo);
	final TextView tvNo = (TextView) mDialog.findViewById(R.id.tvNo);
	
	tvTitle.setText(R.string.aceita_animais);
	
	
	// A tap anywhere in a row acts like a radio group: it checks one button, unchecks the other,
	// and mirrors the choice in the text views' selected state.
	rlYes.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			rbYesA.setChecked(true);
			if(rbNoA!=null)
			rbNoA.setChecked(false);
			
			tvNo.setSelected(false);
			tvYes.setSelected(true);
		}
	});
	
	rlNo.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			tvYes.setSelected(false);
			tvNo.setSelected(true);
			rbYesA.setChecked(false);
			if(rbNoA!=null)
			rbNoA.setChecked(true);
			
		}
	});
	TextView tvOk = (TextView) mDialog.findViewById(R.id.tvOrderOk);
	TextView tvCancel = (TextView) mDialog.findViewById(R.id.tvOrderCancel);
	
	tvOk.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!cbTodos.isChecked()){
				
			if(rbYesA.isChecked()){
				tvAceitaAnimais.setText(tvYes.getText());
			}else{
				tvAceitaAnimais.setText(tvNo.getText());	}
			mDialog.dismiss();
			}
			else{
				tvAceitaAnimais.setText("Todos");  
				rbYesA.setChecked(false); rbNoA.setChecked(false);
				mDialog.dismiss();
			}
		}
	});
	tvCancel.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
		}
	});
	mDialog.show();
	
}

/**
 * Three-way order choice. The three radio fields keep this dialog's buttons, and buildFilter sends
 * one boolean extra for each of them.
 */
private void createDialogOrderBy() {
	final Dialog mDialog = new Dialog(FilterActivity.this);
	mDialog.setContentView(R.layout.filter_dialog_order_by);
	mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	
	RelativeLayout rlProx = (RelativeLayout) mDialog.findViewById(R.id.rlOderByProx);
	rbProx =(RadioButton) mDialog.findViewById(R.id.rbOrderByProx);
	final TextView tvProx = (TextView) mDialog.findViewById(R.id.tvProx);
	RelativeLayout rlAlphabeticOrder = (RelativeLayout) mDialog.findViewById(R.id.rlOderByAlphabetic);
	rbAlphabeticOrder =(RadioButton) mDialog.findViewById(R.id.rbOrderByAlpha);
	final TextView tvOrdemAlphabetica = (TextView) mDialog.findViewById(R.id.tvAlphabetic);
	RelativeLayout rlNews = (RelativeLayout) mDialog.findViewById(R.id.rlOderByNews);
	rbNews =(RadioButton) mDialog.findViewById(R.id.rbOrderByNews);
	final TextView tvNews = (TextView) mDialog.findViewById(R.id.tvNews);
	
	TextView tvOk = (TextView) mDialog.findViewById(R.id.tvOrderOk);
	TextView tvCancel = (TextView) mDialog.findViewById(R.id.tvOrderCancel);
	
	rlProx.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			rbProx.setChecked(true);
			rbNews.setChecked(false);
			rbAlphabeticOrder.setChecked(false);
			tvProx.setSelected(true);
			tvNews.setSelected(false);
			tvOrdemAlphabetica.setSelected(false);
		}
	});
	
	rlAlphabeticOrder.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			rbAlphabeticOrder.setChecked(true);
			rbProx.setChecked(false);
			rbNews.setChecked(false);
			tvProx.setSelected(false);
			tvNews.setSelected(false);
			tvOrdemAlphabetica.setSelected(true);
		}
	});
	
	rlNews.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			rbNews.setChecked(true);
			rbAlphabeticOrder.setChecked(false);
			rbProx.setChecked(false);
			tvProx.setSelected(false);
			tvNews.setSelected(true);
			tvOrdemAlphabetica.setSelected(false);
			
		}
	});
	
	tvOk.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			
			// If no button is checked, the label keeps its previous text.
			if(rbProx.isChecked()){
				tvOrderedBy.setText(tvProx.getText());
				
			}
			else if(rbAlphabeticOrder.isChecked()){
				tvOrderedBy.setText(tvOrdemAlphabetica.getText());				
			}
			else if(rbNews.isChecked()){
				tvOrderedBy.setText(tvNews.getText());	 				
			}			
			mDialog.dismiss();
		}
	});
	
	tvCancel.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
		}
	});
	
	mDialog.show();
	
}


	public void buildFilter(){
		Intent i = new Intent(getApplicationContext(), EstabelecimentoListActivity.class);
		// Starts from a copy of the extras this screen was opened with, so the values passed in
		// reach the list too.
		i.replaceExtras(getIntent().getExtras());
		i.putExtra("tipo", getIntent().getStringExtra("tipo"));
		
		i.putExtra("filterActive", true);	
		
		// rbAlphabeticOrder is non-null only after the order dialog has been opened, and all three
		// buttons are assigned together there, so this one check covers all three.
		if(rbAlphabeticOrder!=null){
		i.putExtra("order", rbAlphabeticOrder.isChecked());
		i.putExtra("proximidade", rbProx.isChecked());
		i.putExtra("novidades", rbNews.isChecked());
		}
		
		// If the list activity is already in the task, the activities above it are closed and it
		// receives this intent.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		TextView zona = (TextView) findViewById(R.id.tvFilterZona);
		// Matching is by substring on the label, in the fixed order Sul, Norte, Oeste, Centro,
		// each followed by a comma; e.g. the label "Zona Norte/Centro" gives "Norte,Centro,".
		// filterZones is true only if at least one word matched.
		if(!zona.getText().toString().contains(getString(R.string.todos))){
			
			String zonaText = "";
		    zonaText += (zona.getText().toString().contains("Sul"))?"Sul,":"";
			zonaText += (zona.getText().toString().contains("Norte"))?"Norte,":"";
			zonaText += (zona.getText().toString().contains("Oeste"))?"Oeste,":"";
			zonaText += (zona.getText().toString().contains("Centro"))?"Centro,":"";
			
			if(zonaText.length()>0)
				i.putExtra("filterZones", true);
			else
				i.putExtra("filterZones", false);				
			i.putExtra("zonaText", zonaText);			
		
			
		}else{
			HomeActivity.allItens = true;
			i.putExtra("filterZones", true);
		}
		if(auxBairro!=null && auxBairro.length()>0){
			i.putExtra("bairros", auxBairro);
			i.putExtra("bairrosActive", true);
			
		}
		
		if(auxFormas!=null && auxFormas.length()>0){
			i.putExtra("formas", auxFormas);
			i.putExtra("formasActive", true);
			
		}
		
		// precos carries the price label text, not the list. The label ends with "/" when it was
		// set in onCreate, e.g. "$/$$/", and has no trailing separator when it was set by the
		// price dialog, e.g. "$/$$".
		if(HomeActivity.selectedPrices!=null && HomeActivity.selectedPrices.size()>0){
			i.putExtra("precos", tvPrice.getText().toString());
			i.putExtra("precosActive", true);			
		}
		// The boolean extra is added only when one radio is checked; with neither checked, animais
		// is absent.
		if(rbYesA!=null){
		if(rbYesA.isChecked())
			i.putExtra("animais", true);
		if(rbNoA.isChecked())
			i.putExtra("animais", false);
		}
		// Same rule for entrega: no extra unless Yes or No is checked.
		if(rbYes!=null){
		if(rbYes.isChecked())
			i.putExtra("entrega", true);
		if(rbNo.isChecked())
			i.putExtra("entrega", false);
		}
		// Every cuisine checked ("Todos") narrows nothing.
		if(listCulinaria.size()>0 && listCulinaria.size()<culinariasNames.size())
			i.putExtra("culinarias", tvCulinary.getText().toString());
		
		startActivity(i);
	}
	
	

	/**
	 * Rebuilds the two eleven-entry name lists on every opening, local names and English names in
	 * the same order, and passes both to the adapter.
	 */
	public void createDialogFilterByCulinary(){
		final Dialog mDialog = new Dialog(FilterActivity.this);
		mDialog.setContentView(R.layout.filter_dialog_cullinary);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		culinariasNames = new ArrayList<String>();
		
		culinariasNames.add(getString(R.string.alema));
		culinariasNames.add(getString(R.string.arabe));
		culinariasNames.add(getString(R.string.asiatica));
		culinariasNames.add(getString(R.string.chinesa));
		culinariasNames.add(getString(R.string.espanhola));
		culinariasNames.add(getString(R.string.francesa));
		culinariasNames.add(getString(R.string.italiana));
		culinariasNames.add(getString(R.string.brasialeira));
		culinariasNames.add(getString(R.string.japonesa));
		culinariasNames.add(getString(R.string.tailandesa));
		culinariasNames.add(getString(R.string.portuguesa));
		
		culinariasNamesEn  = new ArrayList<String>();
		culinariasNamesEn.add(getString(R.string.german));
		culinariasNamesEn.add(getString(R.string.arabic));
		culinariasNamesEn.add(getString(R.string.asian));
		culinariasNamesEn.add(getString(R.string.chinese));
		culinariasNamesEn.add(getString(R.string.spanish));
		culinariasNamesEn.add(getString(R.string.french));
		culinariasNamesEn.add(getString(R.string.italian));
		culinariasNamesEn.add(getString(R.string.brazilian));
		culinariasNamesEn.add(getString(R.string.japanese));
		culinariasNamesEn.add(getString(R.string.thai));
		culinariasNamesEn.add(getString(R.string.portuguese));

		final CullinaryListAdapter culinariaAdapter = new CullinaryListAdapter(FilterActivity.this, culinariasNames,culinariasNamesEn);
		
		final CheckBox cbTodos = (CheckBox) mDialog.findViewById(R.id.cbCulinariaTodos); 
		ListView lvCulinary = (ListView) mDialog.findViewById(R.id.lvCullinaryList);
		TextView tvOk = (TextView) mDialog.findViewById(R.id.tvFilterOkCullinary);
		TextView tvCancel = (TextView) mDialog.findViewById(R.id.tvFilterCancelCullinary);
		
		if(culinariasNames!=null && culinariasNames.size()>0){ //caso haja culinárias cadastradas
				lvCulinary.setAdapter(culinariaAdapter);
				mDialog.show();
		}
		else
			Toast.makeText(FilterActivity.this, R.string.no_zones, Toast.LENGTH_SHORT).show();
		
		tvCancel.setOnClickListener(new OnClickListener() {		
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			}
		});
		
		tvOk.setOnClickListener(new OnClickListener() {		
		@Override
		public void onClick(View v) {	
				
			ArrayList<String> culinariasSelecionadas;
			if(!cbTodos.isChecked()){			
				culinariasSelecionadas = culinariaAdapter.getSelectedCulinarias();		
			}else{
				culinariasSelecionadas = culinariaAdapter.getData();		
			}
				
			String selectedCulinaries = "";
			for(int i = 0; i<culinariasSelecionadas.size();i++){					
				selectedCulinaries+=culinariasSelecionadas.get(i);	
				if(!(i+1 == culinariasSelecionadas.size()))
					selectedCulinaries+=File.separator;
			}
									
				// listCulinaria keeps the picks for buildFilter's size check, while the label text
				// is what gets sent as culinarias.
				listCulinaria = culinariasSelecionadas;
				tvCulinary.setText(selectedCulinaries);
				tvCulinary.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), "Ok", Toast.LENGTH_SHORT).show();			
				mDialog.dismiss();
			}
		});
		mDialog.show();
		}

		private ArrayList<String> zoneNameSelected = new ArrayList<String>();
		
		private void createDialogFilterByZone(){
		final Dialog mDialog = new Dialog(FilterActivity.this);
		mDialog.setContentView(R.layout.filter_dialog_filtered_by_zone);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ListView listViewFromZones = (ListView) mDialog.findViewById(R.id.lvZoneList);
		final CheckBox cbTodos = (CheckBox) mDialog.findViewById(R.id.cbTodosZona);
		if(HomeActivity.allItens)
			cbTodos.setChecked(true);
		TextView tvOk = (TextView) mDialog.findViewById(R.id.tvFilterOkZone);
		TextView tvCancel = (TextView) mDialog.findViewById(R.id.tvFilterCancelZone);
		final ArrayList<String> zoneNames = new ArrayList<String>();		
			zoneNames.add("Zona Sul");
			zoneNames.add("Zona Norte");
			zoneNames.add("Centro");
			zoneNames.add("Zona Oeste");
		zoneListAdapter = new ZoneListAdapter(FilterActivity.this, zoneNames, zonesSelected,mDialog);		
		if(zoneNames!=null && zoneNames.size()>0){ //caso haja zonas
			listViewFromZones.setAdapter(zoneListAdapter);
			tvCancel.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				}
			});
			tvOk.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {					
				// HomeActivity.zones gets the adapter's list as returned, while zonesSelected and
				// the label use a copy without duplicates in first-seen order; e.g. [Zona Sul,
				// Centro, Zona Sul] shows "Zona Sul/Centro".
				if(!cbTodos.isChecked()){
					HomeActivity.allItens=false;
					final ArrayList<String> zonasSelecionados = zoneListAdapter.getSelectedZones();
					HomeActivity.zones = zonasSelecionados;
					String zonas = "";  
				    ArrayList<String> zonasSelecionados1 = new ArrayList<String>(new LinkedHashSet<String>(zonasSelecionados));					
					for(int i = 0; i<zonasSelecionados1.size();i++){					
						zoneNameSelected.add(zonasSelecionados1.get(i));
						zonas+=zonasSelecionados1.get(i);	
						if(!(i+1 == zonasSelecionados1.size()))
							zonas+="/";
					}
					zonesSelected = zonasSelecionados1;
					if(zonas.equals(""))
						tvZone.setText(R.string.mostrar_todos);
					else				
						tvZone.setText(zonas);
					mDialog.dismiss();
				}
				else{
					tvZone.setText(R.string.todos);
					zonesSelected = zoneNames;		
					mDialog.dismiss();
				}
					
					
				}
			});
			mDialog.show();
		}
		else
			Toast.makeText(FilterActivity.this, R.string.no_zones, Toast.LENGTH_SHORT).show();
		
	}//Fim-createDialogFilterByZone
		
		
		
	/**
	 * Multiple-choice dialog with four entries, built from the card, check, cash and others
	 * strings in the local and English resources. The adapter receives listFormaPagamento as the
	 * current selection, and OK builds auxFormas for buildFilter.
	 */
	private void createDialogFilterByFormasPagamento(){

		final Dialog mDialog = new Dialog(FilterActivity.this);
		mDialog.setContentView(R.layout.filter_multiple_choice_dialog);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		ArrayList<String> formasPagamentos = new ArrayList<String>();
		ArrayList<String> formasPagamentosEn = new ArrayList<String>();
					
		String[] formasPagamentosEnglish = {getString(R.string.card), getString(R.string.check), getString(R.string.cash), getString(R.string.others)
		};
		
		for (String string : formasPagamentosEnglish) {
			formasPagamentosEn.add(string);
		}
		
		String[] formasPagamentosValid = {getString(R.string.cartao), getString(R.string.cheque), getString(R.string.dinheiro), getString(R.string.outros)
		};
		
		for (String string : formasPagamentosValid) {
			formasPagamentos.add(string);
		}
		
		ListView listViewFormasPagamento = (ListView) mDialog.findViewById(R.id.lvList);
		CheckBox cbTodos = (CheckBox) mDialog.findViewById(R.id.cbTodosMultiple);
		TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvFilterTitle);
		tvTitle.setText(R.string.formas_de_pagamento);
		TextView tvOk = (TextView) mDialog.findViewById(R.id.tvFilterOk);
		TextView tvCancel = (TextView) mDialog.findViewById(R.id.tvFilterCancel);
		
		MultipleChoiceListAdapter formasPagListAdapter = 
				new MultipleChoiceListAdapter(FilterActivity.this, formasPagamentos,formasPagamentosEn, mDialog,listFormaPagamento,0);
		
		// Logs the list size against the adapter count, and then each entry, at error level under
		// the tag TAP4.
		Log.e("TAP4", "Numero de formas de pagamamento (lista), e o getcount"+formasPagamentos.size()+"|"+formasPagListAdapter.getCount());
		
		for(int i = 0;i < formasPagamentos.size();i++)
			Log.e("TAP4","Forma pagamento: "+formasPagamentos.get(i));
		
		if(formasPagamentos!=null && formasPagamentos.size()>0){
			listViewFormasPagamento.setAdapter(formasPagListAdapter);
			tvCancel.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				}
			});
		
			tvOk.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {				
				if(!cbTodos.isChecked()){					
					final ArrayList<String> formasSelecionados = formasPagListAdapter.getSelectedItems();
					String formasPagamentos = "";					
					listFormaPagamento = formasSelecionados;					
					auxFormas = "";
					 
				    for(int i = 0; i<formasSelecionados.size();i++){					
						   formasPagamentos+=formasSelecionados.get(i);
						   auxFormas += formasSelecionados.get(i)+",";	
						   if(!(i+1 == formasSelecionados.size()))
							    formasPagamentos+="/";				    
					}
				    
					if(formasPagamentos.equals(""))
						tvFormasPagamentos.setText(R.string.todos);
					else				
						tvFormasPagamentos.setText(formasPagamentos);					
					
					// From three picks on, the label is cut to the first two joined by
					// File.pathSeparator (":" on Android), e.g. [A, B, C] shows "A:B...".
					if(formasSelecionados.size()>= 3){
						tvFormasPagamentos.setText(formasSelecionados.get(0) + File.pathSeparator +
								formasSelecionados.get(1) + "...");
					}
					mDialog.dismiss();
				}
				else{
					tvFormasPagamentos.setText(R.string.mostrar_todos);
					mDialog.dismiss();				
					}
				}//fim-onClick
			});
			mDialog.show();
		}
		else
			Toast.makeText(FilterActivity.this, R.string.no_formas_pagamento, Toast.LENGTH_SHORT).show();	

		if(listFormaPagamento.size() == 0){
			cbTodos.setChecked(true);
			cbTodos.setSelected(true);
			
		}
		
	}//Fim-createDialogFilterByFormasPagamento
	
	
	/**
	 * Same Yes/No layout as createAceitaAnimais, bound to rbYes and rbNo for the entrega extra;
	 * the same rules apply to Cancel and to each reopening.
	 */
	private void createDelivery() {
		final Dialog mDialog = new Dialog(FilterActivity.this);
		mDialog.setContentView(R.layout.filter_duo_choice_dialog);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		final TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvFilterTitle);
		final RelativeLayout rlYes = (RelativeLayout) mDialog.findViewById(R.id.rlYes);
		rbYes =(RadioButton) mDialog.findViewById(R.id.rbFilterYes);
		final TextView tvYes = (TextView) mDialog.findViewById(R.id.tvYes);
		final CheckBox cbTodos = (CheckBox) mDialog.findViewById(R.id.cbTodosDuoCheck);
		final RelativeLayout rlNo = (RelativeLayout) mDialog.findViewById(R.id.rlNo);
		rbNo =(RadioButton) mDialog.findViewById(R.id.rbFilterNo);
		final TextView tvNo = (TextView) mDialog.findViewById(R.id.tvNo);
		
		tvTitle.setText(R.string.entrega);
		
		rlYes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rbYes.setChecked(true);
				rbNo.setChecked(false);
				tvNo.setSelected(false);
				tvYes.setSelected(true);
			}
		});
		
		rlNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rbYes.setChecked(false);
				rbNo.setChecked(true);
				tvYes.setSelected(false);
				tvNo.setSelected(true);
				
			}
		});
		TextView tvOk = (TextView) mDialog.findViewById(R.id.tvOrderOk);
		TextView tvCancel = (TextView) mDialog.findViewById(R.id.tvOrderCancel);
		
		tvOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!cbTodos.isChecked()){
					
				if(rbYes.isChecked()){
					tvEntrega.setText(tvYes.getText());
				}else{
					tvEntrega.setText(tvNo.getText());	}
				
				
				mDialog.dismiss();
				}else{
					tvEntrega.setText(tvYes.getText().toString()+File.separator+
							tvNo.getText().toString());
					rbYes.setChecked(false); rbNo.setChecked(false);
					mDialog.dismiss();	
				}
			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
		
	}


	/**
	 * Current bairros selection handed to the adapter. onCreate makes it the
	 * HomeActivity.bairrosSelect list itself, and it stays so until this dialog's OK assigns
	 * another list.
	 */
	private List<String> listBairro = new ArrayList<String>();
	/**
	 * Fetches Bairro objects through Parse, from the cache when present and otherwise from the
	 * network, and builds the dialog in the callback, which Parse runs on the main thread. The
	 * exception is not inspected; a null result leaves the name list as it was.
	 */
	private void createBairros(){
	
	
		ParseQuery<ParseObject> bairros = ParseQuery.getQuery("Bairro");
		bairros.setCachePolicy(CachePolicy.CACHE_ELSE_NETWORK);
		bairros.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(List<ParseObject> result, ParseException e) {
				final Dialog mDialog = new Dialog(aMain);
				mDialog.setContentView(R.layout.filter_multiple_choice_dialog);
				mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Names come from the nome field only while bairrosNames is empty, so later
				// openings reuse the first load and ignore newer results.
				if(bairrosNames!=null && bairrosNames.size() == 0 && result != null)
					for (ParseObject b : result) {
						bairrosNames.add(b.getString("nome"));
								
					}
						
				ListView listViewBairros = (ListView) mDialog.findViewById(R.id.lvList);
				TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvFilterTitle);
				tvTitle.setText(getString(R.string.bairros));
				TextView tvOk = (TextView) mDialog.findViewById(R.id.tvFilterOk);
				TextView tvCancel = (TextView) mDialog.findViewById(R.id.tvFilterCancel);
				
				final MultipleChoiceListAdapter bairrosListAdapter = 
						new MultipleChoiceListAdapter(getApplicationContext(), bairrosNames, mDialog,listBairro,1);
				final CheckBox cbTodos = (CheckBox) mDialog.findViewById(R.id.cbTodosMultiple);
				// With no names, the dialog is never shown and no message appears.
				if(bairrosNames!=null && bairrosNames.size()>0){
					listViewBairros.setAdapter(bairrosListAdapter);
					tvCancel.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						}
					});
				
					tvOk.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {				
						
						// listBairro becomes the adapter's selection, no longer
						// HomeActivity.bairrosSelect, and auxBairro becomes e.g. "A,B,". The label
						// joins names with File.separator and is cut after 20 characters as in
						// onCreate; an empty pick sets allItensBairros instead.
						if(!cbTodos.isChecked()){						
							bairrosListAdapter.notifyDataSetChanged();
							final ArrayList<String> bairrosSelecionados = bairrosListAdapter.getSelectedItems();								 
							// This local String hides the field bairrosNames inside the listener.
							String bairrosNames = "";
							listBairro = bairrosSelecionados;
							auxBairro = "";
						    for(int i = 0; i<bairrosSelecionados.size();i++){					
						    	bairrosNames+=bairrosSelecionados.get(i);
						    	auxBairro += bairrosSelecionados.get(i)+",";
						    	if(!(i+1 == bairrosSelecionados.size()))
						    		bairrosNames+=File.separator;				    
							}
							if(bairrosNames.equals(""))
							{
								tvBairros.setText(R.string.mostrar_todos);								
								HomeActivity.allItensBairros = true;
							}
							else	
							{
								HomeActivity.allItensBairros = false;
								if(bairrosNames.length()>20)
									tvBairros.setText(bairrosNames.substring(0, 20)+"...");
								else
									tvBairros.setText(bairrosNames);
							}	
							mDialog.dismiss();
						}
						else{
							final ArrayList<String> bairrosSelecionados = bairrosListAdapter.getData();	
							String bairrosNames = "";
							listBairro = bairrosSelecionados;
						    for(int i = 0; i<bairrosSelecionados.size();i++){					
						    	bairrosNames+=bairrosSelecionados.get(i)+";";
							}
						    if(bairrosNames.equals("")){
						    	HomeActivity.allItensBairros = true;
						    	tvBairros.setText(R.string.mostrar_todos);
								
							}
							else{
								tvBairros.setText(bairrosNames);
								tvBairros.setText(R.string.mostrar_todos);
								auxBairro = "todos";
								HomeActivity.allItensBairros = true;
								mDialog.dismiss();	
							}
							
						}
					}
					});
					mDialog.show();
				}
				if(listBairro.size() == 0){
					cbTodos.setChecked(true);
					cbTodos.setSelected(true);
				}
			}
	});
	}
	
	private List<String> listPreco = new ArrayList<String>();
	private List<String> listCulinaria = new ArrayList<String>();
			
	/**
	 * Five levels from pricesTypes. OK gives HomeActivity.selectedPrices a fresh list, so
	 * pricesInForce is untouched and cancel can restore it.
	 */
	public void createDialogFilterByPrice(){
		final Dialog mDialog = new Dialog(FilterActivity.this);
		mDialog.setContentView(R.layout.filter_price_dialog);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		 final PricesDialogListAdapter pricesAdapter = new PricesDialogListAdapter(FilterActivity.this, pricesTypes, mDialog, listPreco);
			
		ListView lvPrices = (ListView) mDialog.findViewById(R.id.lvPriceList); 
		final CheckBox cbTodos = (CheckBox) mDialog.findViewById(R.id.cbTodosPrice);
		TextView tvOk = (TextView) mDialog.findViewById(R.id.tvFilterOkPrice);
		TextView tvCancel = (TextView) mDialog.findViewById(R.id.tvFilterCancelPrice);
		
		
		
			lvPrices.setAdapter(pricesAdapter);
		tvCancel.setOnClickListener(new OnClickListener() {		
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			}
		});
		
		tvOk.setOnClickListener(new OnClickListener() {		
		@Override
		public void onClick(View v) {	
			
			// The label written here from the old prices is overwritten in both branches below.
			String p = "";
			for (String string : HomeActivity.selectedPrices) {
				p+= string + "/";
			}
			
			tvPrice.setText(p);
			
			HomeActivity.selectedPrices  = new ArrayList<String>();
			// Each pick goes into the new HomeActivity.selectedPrices, and the label joins them
			// with File.separator, e.g. [$, $$$] shows "$/$$$".
			if(!cbTodos.isChecked()){
				final ArrayList<String> pricesSelecionados = pricesAdapter.getSelectedCulinarias();
				

				String prices = "";  
							
				for(int i = 0; i<pricesSelecionados.size();i++){
					HomeActivity.selectedPrices.add(pricesSelecionados.get(i));
					prices+=pricesSelecionados.get(i);	
					if(!(i+1 == pricesSelecionados.size()))
						prices+=File.separator;
				}
									
				tvPrice.setText(prices);
				listPreco = pricesSelecionados; 
				Log.w("TESTE", "Prices: "+prices);
				mDialog.dismiss();
			}
			else{
				pricesAdapter.getData();
				tvPrice.setText("Todos");	
				mDialog.dismiss();									
			}				
			}
		});
		mDialog.show();
		if(listPreco.size() == 0){
			cbTodos.setChecked(true);
			cbTodos.setSelected(true);
		}
	}
	
	/**
	 * Returning true lets the menu show even though nothing is inflated into it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
		}

	   /**
	    * Any menu item, including the up button enabled in onCreate, restores the snapshot and
	    * finishes before the default handling runs.
	    */
	   @Override
	   public boolean onMenuItemSelected(int feature, MenuItem item) {
	      cancel();
	      return super.onMenuItemSelected(feature, item);
	   }

}
