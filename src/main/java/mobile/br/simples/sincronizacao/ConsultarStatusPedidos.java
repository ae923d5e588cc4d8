/*
 * Background check of order statuses. It gathers the numbers of orders already sent, asks the
 * server for their status through InternetUtil, and writes any accepted or rejected verdict back
 * to the local database. Built with a SincActivity and a listener, it also runs that activity's
 * loading panel, locks its controls during the work, and ends with a dialog whose OK button
 * reports the outcome. Built with a plain Activity, it runs silently and reports nothing.
 */
package mobile.br.simples.sincronizacao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobile.br.simples.R;
import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.dao.PedidoDao;
import mobile.br.simples.interfaces.Result;
import mobile.br.simples.model.Parametro;
import mobile.br.simples.model.Pedido;

public class ConsultarStatusPedidos extends
		AsyncTask<Pedido, Integer, Boolean> {

	private Activity contexto;
	/**
	 * True only through the SincActivity constructor; every cast of contexto to SincActivity sits
	 * behind this flag.
	 */
	private boolean interacao;
	AnimationDrawable animation;
	private Result onResult;


	public ConsultarStatusPedidos(Activity c) {
		this.contexto = c;
		this.interacao = false;
	}

	public ConsultarStatusPedidos(SincActivity activity, Result listener) {
        this.contexto = activity;
        this.interacao = true;
        onResult = listener;
  }

  @Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (interacao) {
            ((SincActivity)this.contexto).pbLoading.setVisibility(View.INVISIBLE);
            ((SincActivity)this.contexto).llLoading.setVisibility(View.VISIBLE);
            // SincActivity.onCreate sets this background to the animation drawable, so the cast
            // depends on that activity having been created first.
            animation = (AnimationDrawable) ((SincActivity)this.contexto).imgLoading.getBackground();
            animation.start();
            ((SincActivity)this.contexto).tvLoading.setText("Coletando dados...");
			((SincActivity)this.contexto).setComponentsEnabled(false);
		}
	}
	
	@Override
	protected Boolean doInBackground(Pedido... params) {
		try {
			PedidoDao pDao = new PedidoDao(contexto);
			List<Pedido> pedidos = pDao.getPedidosEnviados();

			// No sent orders means there is nothing to ask about, and that counts as success.
			if (pedidos.size() == 0)
				return true;

			// Builds a comma-separated list of order numbers; for example, orders 10, 11 and 15
			// give "10, 11, 15".
			String aux = "";
			boolean first = true;

			for (Pedido ped : pedidos) {
				if(first){
					aux += ped.getNumero();
					first = false;
					continue;
				}

				aux += ", " + ped.getNumero();
			}

			ArrayList<Parametro> parametros = new ArrayList<Parametro>();
			parametros.add(new Parametro("pedidos", aux));

			InternetUtil iu = new InternetUtil(contexto);
			// qualified name: AsyncTask.Status would otherwise shadow the model class
			mobile.br.simples.model.Status[] retorno = iu.consultarStatus(parametros);
			// A null reply counts as success with no changes; only the exception path returns
			// false.
			if (retorno != null) {
                for (mobile.br.simples.model.Status status : retorno) {
                    // Status 0 leaves the order untouched. Any other value copies the receipt
                    // status; 2 then marks the order rejected and 1 accepted. Other non-zero codes
                    // keep the current status but still save the receipt status.
                    if (status.getStatus() != 0) {
                        Pedido p = pDao.getPedidosByNumero(status.getNumero());

                        p.setStatusRecebimento(status.getStatusRecebimento());

                        if(status.getStatus() == 2 ){ // pedido rejeitado
                            p.setStatus(Pedido.StatusPedido.REJEITADO);
                        }else if (status.getStatus() == 1 ){ // pedido aceito
                            p.setStatus(Pedido.StatusPedido.ACEITO);
                        }
                        pDao.update(p);
                    }
                }
            }

			return true;

		} catch (Exception ex) {
			Log.e("Simples", "Enviar Pedidos", ex);
			return false;
		}
		
	}
	
	@Override
	protected void onPostExecute(final Boolean sucesso) {
		super.onPostExecute(sucesso);

		// Without interacao nothing is shown, and the listener, which only the SincActivity
		// constructor sets, is never called.
		if (interacao) {
			animation.stop();
			((SincActivity)this.contexto).llContent.setEnabled(true);
			((SincActivity)this.contexto).llLoading.setVisibility(View.GONE);
			((SincActivity)this.contexto).setComponentsEnabled(true);

			new AlertDialog.Builder(
					contexto)
					.setTitle(R.string.atencao)
					.setMessage(
							sucesso ? R.string.msg_status_consultado
									: R.string.msg_status_falha)
					.setNeutralButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

									// The listener runs only when the OK button is pressed, not
									// when the task finishes.
									if (onResult != null)
										onResult.onTaskResult(sucesso);
								}
							}).show();
		}
	}
}
