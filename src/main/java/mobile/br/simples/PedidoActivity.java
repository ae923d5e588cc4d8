/*
 * Shows one purchase order received from OrdemCompraActivity: its product, its total ordered
 * quantity and its items per company. Item results coming back with request code 1000 update the
 * matching item in place. Leaving through the save button or Back first derives the order status
 * from its items and stores it. Sair then stores the order again, returns it with its position as
 * the result and starts a status check.
 */
package mobile.br.simples;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;

import mobile.br.simples.adapter.ItemCompraAdapter;
import mobile.br.simples.dao.OrdemCompraDao;
import mobile.br.simples.dao.ProdutoDao;
import mobile.br.simples.model.ItemCompra;
import mobile.br.simples.model.OrdemCompra;
import mobile.br.simples.model.Pedido;
import mobile.br.simples.model.Produto;
import mobile.br.simples.sincronizacao.ConsultarStatusPedidos;

public class PedidoActivity extends AppCompatActivity implements
		View.OnClickListener {

	private ItemCompraAdapter adapter;
	private ListView lvLista;
	private Button btnSalvarEnviar;
	private OrdemCompra oc;
	private TextView tvProduto, tvQuantidade;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pedido);

		btnSalvarEnviar = (Button) findViewById(R.id.btnSalvarEnviar);
		tvProduto = (TextView) findViewById(R.id.tvProduto);
		tvQuantidade = (TextView) findViewById(R.id.tvQuantidade);
		lvLista = (ListView) findViewById(R.id.lvLista);

		btnSalvarEnviar.setOnClickListener(this);
		oc = getIntent().getParcelableExtra("ordem");
		// Position in the caller's list, sent back unchanged by Sair; 0 if the extra is absent.
		position = getIntent().getIntExtra("posicao", 0);
		
		double auxQtd = 0;
		
		tvProduto.setText(oc.getProduto().toString());
		// Sums the ordered quantity of every item. For example, items of 4 and 6 show "10.0",
		// because the total is a double.
		for (ItemCompra ic : oc.getListaItens()) {
			auxQtd += ic.getQuantidade();
		}
		tvQuantidade.setText(auxQtd+"");

		adapter = new ItemCompraAdapter(this, oc.getListaItens());
		lvLista.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == RESULT_OK) {

			ItemCompra ic = data.getParcelableExtra("item");

			// Items are matched by company id, and only the first match is updated; the product is
			// then reread from the database by its id.
			for (ItemCompra icp : oc.getListaItens()) {
				if (icp.getEmpresa().getId() == ic.getEmpresa().getId()) {
					icp.setQuantidade_comprada(ic.getQuantidade_comprada());
					icp.setStatus(ic.getStatus());
					try {
						Produto pAux = (Produto) (new ProdutoDao(
								PedidoActivity.this)).getByCod(oc.getProduto()
								.getId());
						oc.setProduto(pAux);

					} catch (SQLException e) {
						Log.e("Simples", "recuperar pedido", e);
					}
					break;
				}
			}
			lvLista.invalidateViews();
		}
	}

	/**
	 * An order is FINALIZADO when every item is FINALIZADO or ENVIADO, which also holds when it
	 * has no items. Otherwise it is PARCIAL if any quantity was bought, else ABERTO. For example,
	 * one finished item plus an open item with 5 bought gives PARCIAL. SQL errors are only logged.
	 */
	public void verificarStatus(){
		double qtdTotal = 0;
		boolean finalizado = true;
		try {
			for (ItemCompra ic : oc.getListaItens()) {
				qtdTotal += ic.getQuantidade_comprada();
				if (finalizado) {
					finalizado = (ic.getStatus() == ItemCompra.StatusCompra.FINALIZADO || ic.getStatus() == ItemCompra.StatusCompra.ENVIADO);
				}
			}
			if (finalizado) {
				oc.setStatus(OrdemCompra.Status.FINALIZADO);
			} else if (qtdTotal > 0) {
				oc.setStatus(OrdemCompra.Status.PARCIAL);
			} else {
				oc.setStatus(OrdemCompra.Status.ABERTO);
			}
			new OrdemCompraDao(this).update(oc);
		} catch (SQLException e) {
			Log.e("Simples", "Salvar status",e);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnSalvarEnviar:
			try {
				verificarStatus();
				// finish runs only if both steps succeed; an exception shows the error and keeps
				// the screen open.
				Sair();
				finish();
			} catch (Exception e) {
				Log.e("Simples", "Salvar Pedido",e);
				new AlertDialog.Builder(this).setTitle(R.string.atencao)
						.setMessage(R.string.msg_erro_salvar_pedido)
						.setNeutralButton(R.string.ok, null).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves only after saving; if saving throws, the error dialog shows and the screen
		// stays.
		try {
			verificarStatus();
			Sair();
		} catch (Exception e) {
			new AlertDialog.Builder(this).setTitle(R.string.atencao)
					.setMessage(R.string.msg_erro_salvar_pedido)
					.setNeutralButton(R.string.ok, null).show();
			return;
		}
		super.onBackPressed();
	}
	
	public void Sair(){
		try {
			OrdemCompraDao ocDao = new OrdemCompraDao(PedidoActivity.this);
			ocDao.update(oc);
			Intent i = new Intent();
			i.putExtra("ordem", oc);
			i.putExtra("posicao", position);
			// OrdemCompraActivity reads the "ordem" and "posicao" extras from this result. An error
			// before this line is logged and rethrown, so the caller shows it and the screen stays.
			setResult(RESULT_OK, i);
			ConsultarStatusPedidos csp = new ConsultarStatusPedidos(PedidoActivity.this);
			// Started with no orders as an asynchronous task, so it does not hold up leaving the
			// screen.
			csp.execute(new Pedido[]{});
		} catch (Exception e) {
			Log.e("Simples", "Salvar Pedido", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
