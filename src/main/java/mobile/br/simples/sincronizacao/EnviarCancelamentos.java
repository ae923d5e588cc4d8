/*
 * Sends the cancelled purchase items to the server in the background and marks them as sent once
 * the server accepts. ItemCompraDao.getCancelados supplies the items, each is mapped to a
 * PedidoEnvio, and Gson serialises the list into the single "pedidos" parameter.
 */
package mobile.br.simples.sincronizacao;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.dao.ItemCompraDao;
import mobile.br.simples.model.ItemCompra;
import mobile.br.simples.model.Parametro;
import mobile.br.simples.model.PedidoEnvio;

public class EnviarCancelamentos extends AsyncTask<Void, Void, Void> {
	
	private Context contexto;
	
	
	/**
	 * The int argument is not used.
	 */
	public EnviarCancelamentos(Context c, int valor){
		this.contexto = c;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			ItemCompraDao idao = new ItemCompraDao(contexto);
			List<ItemCompra> itens = idao.getCancelados();
			
			ArrayList<PedidoEnvio> envio = new ArrayList<PedidoEnvio>();
			for (ItemCompra it : itens) {
				envio.add(it.getPedidoEnvio());
			}
				
			Gson gson = new Gson();
			
			// There is no empty check, so an empty list is still sent as "[]".
			String dados = gson.toJson(envio);
			
			ArrayList<Parametro> parametros = new ArrayList<Parametro>();
			parametros.add(new Parametro("pedidos", dados));

			InternetUtil iu = new InternetUtil(contexto);
			
			// Items change status only when enviarCancelamentos returns true; on false they keep
			// their current state.
			if( iu.enviarCancelamentos(parametros)){
				
				for (ItemCompra p : itens) {
					p.setStatus(ItemCompra.StatusCompra.ENVIADO);
					idao.update(p);
				}				

			}
		} catch (Exception ex) {
			// Failures are only logged, because this task has no result value or listener.
			Log.e("Simples", "Enviar Cancelamentos", ex);
		}

		return null;
	}
}
