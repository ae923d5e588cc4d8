/*
 * Lists the open and partly bought purchase orders of the purchase list picked in a spinner, and
 * lets the user open one to record purchases. Picking a list, or a buyer when the user is a
 * supervisor, runs the carregarLista task. That task queries the orders off the main thread and
 * stores them in listaCompra and adapterOc, fields shared with the filter box, the item click and
 * the result handler. A tapped order goes to PedidoActivity, and the copy it returns replaces or
 * drops the matching row. The refresh button runs a synchronization first and then reloads from
 * the first list.
 */
package mobile.br.simples;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;

import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.adapter.OrdemCompraAdapter;
import mobile.br.simples.dao.CompradoresDao;
import mobile.br.simples.dao.ListaDao;
import mobile.br.simples.dao.OrdemCompraDao;
import mobile.br.simples.interfaces.Result;
import mobile.br.simples.model.Compradores;
import mobile.br.simples.model.Lista;
import mobile.br.simples.model.OrdemCompra;
import mobile.br.simples.sincronizacao.SincActivity;
import mobile.br.simples.sincronizacao.Sincronizacao;

public class OrdemCompraActivity extends SincActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Built by carregarLista on each load; null until the first load has run.
	 */
	private OrdemCompraAdapter adapterOc;
	/**
	 * Full, unfiltered orders of the last load; onItemClick and onActivityResult index into it,
	 * not into the filtered rows.
	 */
	private ArrayList<OrdemCompra> listaCompra;
	private Button btnAtualizar;
	private EditText edtFiltro;
	/**
	 * Request code for PedidoActivity; onActivityResult ignores results carrying any other code.
	 */
	private final int RCODE = 1234;
	private Spinner spLista;
	private Spinner spComprador;
	private TextView tvComprador;
	private ListView lvLista;
	private LinearLayout llFiltroComprador;

	/**
	 * Called by carregarLista with false while loading and true afterwards, so the refresh button
	 * and the list can't be used during a load.
	 */
	@Override
	public void setComponentsEnabled(boolean enabled) {
		btnAtualizar.setEnabled(enabled);
		lvLista.setEnabled(enabled);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_ordem_compra);
		tvComprador = (TextView) findViewById(R.id.tvComprador);
		btnAtualizar = (Button) findViewById(R.id.btnAtualizar);
		lvLista = (ListView) findViewById(R.id.lvLista);
		spLista = (Spinner) findViewById(R.id.spLista);
		spComprador = (Spinner) findViewById(R.id.spComprador);
		edtFiltro = (EditText) findViewById(R.id.edtFiltro);
		llFiltroComprador = (LinearLayout) findViewById(R.id.llFiltroComprador);
		// The signed-in buyer is held statically in MainActivity; the supervisor checks below read
		// the same object.
		tvComprador.setText(MainActivity.comprador.toString());
		btnAtualizar.setOnClickListener(this);
		lvLista.setOnItemClickListener(this);
		edtFiltro.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filters the adapter built by carregarLista, so typing narrows only the orders
				// already loaded; before the first load there is nothing to filter.
				if (adapterOc != null)
					adapterOc.getFilter().filter(s.toString());
			}
		});

		try {
			ArrayList<Lista> listas = new ListaDao(this).getListaOrdem();
			ArrayAdapter<Lista> adapter = new ArrayAdapter<Lista>(this, android.R.layout.simple_spinner_item, listas);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spLista.setAdapter(adapter);
			spLista.setOnItemSelectedListener(this);
			// The first row starts selected; onItemSelected turns the selection into a load.
			spLista.setSelection(0);

		} catch (SQLException e) {
			Log.e("Simples", "carregar lista compra", e);
			new AlertDialog.Builder(this).setTitle(R.string.atencao)
					.setMessage(R.string.msg_erro_lista_compra)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}

					}).show();
		}

		// Only a buyer whose supervisor flag is "S", in any letter case, gets the buyer spinner;
		// for others the buyer filter stays as the layout sets it and loads use the list id alone.
		if (MainActivity.comprador.getSupervisor().equalsIgnoreCase("S")) {
			try {
				ArrayList<Compradores> listas = new CompradoresDao(this).getListaCompradores();
				ArrayAdapter<Compradores> adapterComp = new ArrayAdapter<Compradores>(this, android.R.layout.simple_spinner_item, listas);
				adapterComp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spComprador.setAdapter(adapterComp);
				spComprador.setOnItemSelectedListener(this);
				spComprador.setSelection(0);
				// Moves the selection to the signed-in buyer. For example, if that buyer is the
				// fourth row, the spinner shows index 3; with no match it stays on row 0.
				for (int i=0; i<listas.size(); i++){
					if (MainActivity.comprador.getId() == listas.get(i).getId()){
						spComprador.setSelection(i);
						break;
					}
				}
				llFiltroComprador.setVisibility(View.VISIBLE);

			} catch (SQLException e) {
				Log.e("Simples", "carregar lista compradores", e);
				new AlertDialog.Builder(this).setTitle(R.string.atencao)
						.setMessage(R.string.msg_erro_compradores)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}

						}).show();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides any keyboard the filter box opened, also when coming back from PedidoActivity.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtFiltro.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnAtualizar:
			int verificaConexao = new InternetUtil(this).verificaConexao();
			// 2 = no connection
			if (verificaConexao == 2) {
				 new AlertDialog.Builder(this).setTitle(R.string.atencao)
					.setMessage(R.string.msg_erro_internet)
					.setNeutralButton(R.string.ok, null)
					.show();
			} else {
				// The callback ignores the sync result, so the spinners are reset and the orders
				// reloaded whether or not the sync succeeded.
				new Sincronizacao(this, new Result() {

					@Override
					public void onTaskResult(boolean result) {
						spLista.setSelection(0);
		
						// Reads row 0 right after selecting it; an empty list spinner yields null
						// and stops here without loading.
						Lista lista = (Lista) spLista.getItemAtPosition(0);
						if (lista == null){
							return;
						}
		
						if (MainActivity.comprador.getSupervisor().equalsIgnoreCase("S")){
							try {
								// The buyer spinner gets a fresh adapter and row 0, not the
								// signed-in buyer as in onCreate, and that buyer's id goes with
								// the list id.
								ArrayList<Compradores> listas = new CompradoresDao(OrdemCompraActivity.this).getListaCompradores();
								ArrayAdapter<Compradores> adapterComp = new ArrayAdapter<Compradores>(OrdemCompraActivity.this, android.R.layout.simple_spinner_item, listas);
								adapterComp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spComprador.setAdapter(adapterComp);
								spComprador.setSelection(0);
		
								Compradores cp = (Compradores) spComprador.getSelectedItem();
								new carregarLista().execute(new Integer[]{(int) lista.getId(), (int) cp.getId()});
							} catch (SQLException e) {
								Log.e("Simples", "carregar lista compradores", e);
								new AlertDialog.Builder(OrdemCompraActivity.this).setTitle(R.string.atencao)
										.setMessage(R.string.msg_erro_compradores)
										.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
			
										}).show();
							}
						} else {
							new carregarLista().execute(new Integer[]{(int) lista.getId()});
						}
					}
				}).execute(new Boolean[]{false});
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result from PedidoActivity is handled; a position of -1, meaning the
		// extra was missing, leaves the list as it is.
		if (requestCode == RCODE && resultCode == RESULT_OK) {
			int position = data.getIntExtra("posicao", -1);
			if (position == -1){
				return;
			}
			
			OrdemCompra oc = data.getParcelableExtra("ordem");
			// The product id check ensures the position still holds the same order. The row is
			// removed and the returned copy is put back only while ABERTO or PARCIAL, so an order
			// that became FINALIZADO drops out of the list.
			if (listaCompra.get(position).getProduto().getId() == oc.getProduto().getId()){
				listaCompra.remove(position);
				if (oc.getStatus() == OrdemCompra.Status.ABERTO || oc.getStatus() == OrdemCompra.Status.PARCIAL){
					listaCompra.add(position, oc);
				}
				// The list was changed in place, so views are redrawn rather than the adapter
				// rebuilt, and the filter runs again so the filtered rows show the change.
				lvLista.invalidateViews();
				adapterOc.getFilter().filter(edtFiltro.getText().toString());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row comes from the adapter and so may be a filtered row; below it is found
		// in listaCompra by indexOf.
		OrdemCompra oc = (OrdemCompra) parent.getItemAtPosition(position);
		// Only ABERTO and PARCIAL orders can be opened; any other status shows a blocking message.
		if (oc.getStatus().compareTo(OrdemCompra.Status.ABERTO) != 0 && oc.getStatus().compareTo(OrdemCompra.Status.PARCIAL) != 0){
			new AlertDialog.Builder(this).setTitle(R.string.atencao)
				.setMessage(R.string.msg_bloqueio_status)
				.setNeutralButton(R.string.ok, null)
				.show();			
		} else {
			oc.prepareLista();
			Intent i = new Intent(this,PedidoActivity.class);
			i.putExtra("ordem", oc);
			// PedidoActivity returns the position in listaCompra, not in the filtered rows, so
			// onActivityResult can replace the row in place.
			i.putExtra("posicao", listaCompra.indexOf(oc));
			startActivityForResult(i, RCODE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Both spinners share this listener, and parent and position are ignored. The current
		// selection of each spinner is read, so changing either one reloads with both values.
		Lista lista = (Lista) spLista.getSelectedItem();
		if (lista == null){
			return;
		}
		
		if (MainActivity.comprador.getSupervisor().equalsIgnoreCase("S")){
			Compradores cp = (Compradores) spComprador.getSelectedItem();
			new carregarLista().execute(new Integer[]{(int) lista.getId(), (int) cp.getId()});
		} else {
			new carregarLista().execute(new Integer[]{(int) lista.getId()});
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Loads orders off the main thread. One parameter is a list id; two are a list id and a buyer
	 * id, and the buyer id is passed to the DAO as a string. For example, {7, 12} queries list 7
	 * for buyer "12".
	 */
	class carregarLista extends AsyncTask<Integer, Integer, OrdemCompraAdapter> {
		AnimationDrawable animation;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows SincActivity's loading overlay with its frame animation instead of the
			// progress bar.
			llContent.setEnabled(false);
			pbLoading.setVisibility(View.INVISIBLE);
			llLoading.setVisibility(View.VISIBLE);
			// Kept in a field so onPostExecute stops the same animation it started.
			animation = (AnimationDrawable) imgLoading.getBackground();
			animation.start();
			tvLoading.setText("Carregando Dados...");
			setComponentsEnabled(false);
		}

		@Override
		protected OrdemCompraAdapter doInBackground(Integer... params) {
			try {
				if (params.length == 2){
					listaCompra = new OrdemCompraDao(OrdemCompraActivity.this).getNaoFinalizadosByListaCompradorOrdemAlfabetica(params[0], params[1]+"");
				} else {
					listaCompra = new OrdemCompraDao(OrdemCompraActivity.this).getNaoFinalizadosByListaOrdemAlfabetica(params[0]);
				}
				// Both fields are written here on the worker thread and read later on the main
				// thread by the filter, clicks and results.
				adapterOc = new OrdemCompraAdapter(OrdemCompraActivity.this, listaCompra);
				return adapterOc;
			} catch (SQLException e) {
				Log.e("Simples", "carregar lista compra", e);
				// The dialog is shown on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(OrdemCompraActivity.this).setTitle(R.string.atencao)
								.setMessage(R.string.msg_erro_lista_compra)
								.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}

								}).show();
					}
				});
			}
			// Reached only after an SQL error; onPostExecute then sets a null adapter, which
			// empties the list.
			return null;
		}

		@Override
		protected void onPostExecute(OrdemCompraAdapter adapter) {
			super.onPostExecute(adapter);
			// Runs on the main thread after the query, so the list view is touched only here.
			lvLista.setAdapter(adapter);
			animation.stop();
			llContent.setEnabled(true);
			llLoading.setVisibility(View.GONE);
			setComponentsEnabled(true);
		}
	}
}
