/*
 * Uploads the orders waiting to be sent. PedidoDao.getPedidosEnviar supplies them, each becomes a
 * PedidoEnvio, and Gson packs the list into the "pedidos" parameter for
 * InternetUtil.enviarPedidos. On success every order is marked ENVIADO and saved. With the
 * SincActivity constructor it also shows the loading panel, locks the controls, and ends with a
 * dialog whose OK button passes the outcome to the listener.
 */
package mobile.br.simples.sincronizacao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mobile.br.simples.R;
import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.dao.PedidoDao;
import mobile.br.simples.interfaces.Result;
import mobile.br.simples.model.Parametro;
import mobile.br.simples.model.Pedido;
import mobile.br.simples.model.PedidoEnvio;

public class EnviarPedidos extends AsyncTask<Pedido, Integer, Boolean> {
	
	private Activity contexto;
	private boolean interacao;
	AnimationDrawable animation;
	private Result onResult;


	public EnviarPedidos(Activity c) {
		this.contexto = c;
		this.interacao = false;
	}

	public EnviarPedidos(SincActivity activity, Result listener) {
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
            animation = (AnimationDrawable) ((SincActivity)this.contexto).imgLoading.getBackground();
            animation.start();
            ((SincActivity)this.contexto).tvLoading.setText("Enviando os dados...");
			((SincActivity)this.contexto).setComponentsEnabled(false);
		}
	}
	
	@Override
	protected Boolean doInBackground(Pedido... params) {
		try {
			PedidoDao pDao = new PedidoDao(contexto);
			List<Pedido> pedidos = pDao.getPedidosEnviar();
			
			ArrayList<PedidoEnvio> envio = new ArrayList<PedidoEnvio>();
			for (Pedido ped : pedidos) {
				envio.add(ped.getPedidoEnvio());
			}

			// An empty batch is not sent and counts as success.
			if (envio.size() == 0)
				return true;
				
			String dados = new Gson().toJson(envio);
			
			ArrayList<Parametro> parametros = new ArrayList<Parametro>();
			parametros.add(new Parametro("pedidos", dados));

			InternetUtil iu = new InternetUtil(contexto);
			
			// Orders are marked only after the server accepts. If an update throws partway
			// through, the catch returns false while the earlier orders stay marked.
			if( iu.enviarPedidos(parametros)){
				
				for (Pedido p : pedidos) {
					p.setStatus(Pedido.StatusPedido.ENVIADO);
					pDao.update(p);
				}				

				return true;
			}

		} catch (Exception ex) {
			Log.e("Simples", "Enviar Pedidos", ex);
			return false;
		}
		
		// Reached when enviarPedidos returns false; no order was changed locally.
		return false;
	}
	
	@Override
	protected void onPostExecute(final Boolean sucesso) {
		super.onPostExecute(sucesso);

		// Stops the animation started in onPreExecute, unlocks the controls, and shows a success
		// or error dialog.
		if (interacao) {
			animation.stop();
			((SincActivity)this.contexto).llContent.setEnabled(true);
			((SincActivity)this.contexto).llLoading.setVisibility(View.GONE);
			((SincActivity)this.contexto).setComponentsEnabled(true);

			new AlertDialog.Builder(
					contexto)
					.setTitle(R.string.atencao)
					.setMessage(
							sucesso ? R.string.msg_pedido_enviado
									: R.string.msg_erro_enviar_pedido)
					.setNeutralButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

									// The listener fires from the OK button after the dialog
									// appears, never directly when the task ends.
									if (onResult != null)
										onResult.onTaskResult(sucesso);
								}
							}).show();
		}
	}
}
