/*
 * Runs InternetUtil.obterDadosServidor for one URL off the main thread, then hands the boolean
 * result to the Result listener on the main thread.
 */
package mobile.br.simples.sincronizacao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.interfaces.Result;

public class BuscarDadosServidor extends AsyncTask<String, Integer, Boolean> {
	
	@SuppressLint("StaticFieldLeak")
	private Activity contexto;
	private Result onResult;


	public BuscarDadosServidor(Activity activity, Result listener) {
		this.contexto = activity;
		onResult = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}
	
	@Override
	protected Boolean doInBackground(String... params) {

		// Conectar e Obter dados da url		
		return new InternetUtil(contexto).obterDadosServidor(params[0]);
	}
	
	@Override
	protected void onPostExecute(Boolean sucesso) {
		super.onPostExecute(sucesso);

		// The listener is optional; if none is set, the result is dropped.
		if (onResult != null)
			onResult.onTaskResult(sucesso);
	}
}
