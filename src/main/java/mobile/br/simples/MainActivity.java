/*
 * On creation it fetches server data with the device id from InternetUtil and, only if that fetch
 * reports success, starts the app-version check; a failed fetch skips the check without a message.
 * Five buttons either open screens or run a full load. The order and product screens go through
 * abrir, which first loads the stored buyers and stops with a dialog when there are none. Install
 * results come back through onNewIntent, and setComponentsEnabled switches all five buttons
 * together.
 */
package mobile.br.simples;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.List;

import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.dao.CompradorDao;
import mobile.br.simples.interfaces.Result;
import mobile.br.simples.model.Comprador;
import mobile.br.simples.sincronizacao.BuscarDadosServidor;
import mobile.br.simples.sincronizacao.EnviarCancelamentos;
import mobile.br.simples.sincronizacao.SincActivity;
import mobile.br.simples.sincronizacao.Sincronizacao;
import mobile.br.simples.sincronizacao.ValidarVersaoAplicativo;

/**
 * The start: asks the server's address, checks for a newer version and opens the other screens.
 * OrdemCompraActivity and ProdutoActivity read comprador, the first stored buyer, set here when
 * one of them is opened.
 */
public class MainActivity extends SincActivity implements View.OnClickListener {

	/**
	 * onNewIntent handles only intents whose action equals this value and returns at once for any
	 * other action.
	 */
	public static final String PACKAGE_INSTALLED_ACTION = "mobile.br.simples.PACKAGE_INSTALLED";
	/**
	 * Stays null until abrir finds a buyer, then keeps the last buyer chosen until abrir runs
	 * again.
	 */
	public static Comprador comprador;

	private Button btnOrdemCompra;
	private Button btnProdutos;
	private Button btnEnviados;
	private Button btnPreferencias;
	private Button btnCarga;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_main);
		btnOrdemCompra = (Button) findViewById(R.id.btnOrdemCompra);
		btnProdutos = (Button) findViewById(R.id.btnProdutos);
		btnEnviados = (Button) findViewById(R.id.btnEnviados);
		btnPreferencias = (Button) findViewById(R.id.btnPreferencias);
		btnCarga = (Button) findViewById(R.id.btnCarga);

		btnOrdemCompra.setOnClickListener(this);
		btnProdutos.setOnClickListener(this);
		btnEnviados.setOnClickListener(this);
		btnPreferencias.setOnClickListener(this);
		btnCarga.setOnClickListener(this);

		// execute receives the device id, and the callback chains the version check, so the check
		// never starts before the server data has arrived.
		new BuscarDadosServidor(this, new Result() {
			@Override
			public void onTaskResult(boolean sucesso) {
				if (sucesso)
					new ValidarVersaoAplicativo(MainActivity.this).execute();
			}
		}).execute(new InternetUtil(this).getImei());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOrdemCompra:
				abrir(OrdemCompraActivity.class);
				break;
			case R.id.btnProdutos:
				abrir(ProdutoActivity.class);
				break;
			case R.id.btnEnviados:
				startActivity(new Intent(this, Enviados.class));
				break;
			case R.id.btnPreferencias:
				startActivity(new Intent(this, Preferencias.class));
				break;
			case R.id.btnCarga:
				// The full load repeats the same fetch first; on failure it shows the internet
				// error dialog and sends nothing.
				new BuscarDadosServidor(this, new Result() {
					@Override
					public void onTaskResult(boolean sucesso) {
						if (sucesso) {
							// Pending cancellations go up before the full load deletes the items.
							new EnviarCancelamentos(MainActivity.this, 0).execute();
							new Sincronizacao(MainActivity.this).execute(true);
						} else {
							new AlertDialog.Builder(MainActivity.this).setTitle(R.string.atencao)
									.setMessage(R.string.msg_erro_internet)
									.setNeutralButton(R.string.ok, null).show();
						}
					}
				}).execute(new InternetUtil(this).getImei());
				break;
		}
	}

	/**
	 * Reads every buyer through CompradorDao and keeps the first, at index 0, in the static
	 * comprador before starting the screen. A SQLException is only logged, so the screen does not
	 * open and the user sees no message.
	 */
	private void abrir(Class<?> tela) {
		try {
			List<Comprador> compradores = new CompradorDao(this).getAll();
			if (compradores.isEmpty()) {
				new AlertDialog.Builder(this).setTitle(R.string.atencao)
						.setMessage(R.string.msg_sem_comprador)
						.setNeutralButton(R.string.ok, null).show();
				return;
			}
			comprador = compradores.get(0);
			startActivity(new Intent(this, tela));
		} catch (SQLException e) {
			Log.e("Simples", "carregar comprador", e);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Pending user action starts the intent carried in EXTRA_INTENT. Success shows a short
		// toast. Any other status shows the failure text followed by the installer's status
		// message.
		if (!PACKAGE_INSTALLED_ACTION.equals(intent.getAction()))
			return;
		Bundle extras = intent.getExtras();
		int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
		if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
			startActivity((Intent) extras.get(Intent.EXTRA_INTENT));
		} else if (status == PackageInstaller.STATUS_SUCCESS) {
			Toast.makeText(this, R.string.msg_instalacao_ok, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.msg_instalacao_falha) + " " + extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setComponentsEnabled(boolean enabled) {
		btnOrdemCompra.setEnabled(enabled);
		btnProdutos.setEnabled(enabled);
		btnEnviados.setEnabled(enabled);
		btnPreferencias.setEnabled(enabled);
		btnCarga.setEnabled(enabled);
	}
}
