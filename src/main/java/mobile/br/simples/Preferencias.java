/*
 * Builds a settings screen from an XML preference resource and attaches click handlers to its
 * entries. Device ID, app version and server address are shown in plain OK dialogs. The end time
 * is edited through the inner HorarioDialog, which opens a TimePickerDialog and writes the chosen
 * time to shared preferences through the horaFimExp preference, so that field must be assigned in
 * onCreate before the dialog can open. Local data is cleared only after a yes/no confirmation, by
 * calling deleteAll on each DAO in sequence inside a single try block.
 */
package mobile.br.simples;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.sql.SQLException;

import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.dao.ClassificacaoDao;
import mobile.br.simples.dao.CompradorDao;
import mobile.br.simples.dao.CompradoresDao;
import mobile.br.simples.dao.ConfiguracaoDao;
import mobile.br.simples.dao.EmpresaDao;
import mobile.br.simples.dao.FornecedorDao;
import mobile.br.simples.dao.HistCompraProdDao;
import mobile.br.simples.dao.ItemCompraDao;
import mobile.br.simples.dao.ListaDao;
import mobile.br.simples.dao.OrdemCompraDao;
import mobile.br.simples.dao.PedidoDao;
import mobile.br.simples.dao.ProdutoDao;
import mobile.br.simples.dao.ProdutoEstoqueDao;
import mobile.br.simples.dao.TurnoDao;
import mobile.br.simples.dao.UnidadeDao;

@SuppressWarnings("deprecation")
public class Preferencias extends PreferenceActivity {
	
	/**
	 * Shared with HorarioDialog, which uses it to reach the preferences editor; it is assigned in
	 * onCreate when the screen is built.
	 */
	Preference horaFimExp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findPreference call; without the loaded screen those lookups return
		// null and the listener assignments below would throw.
		addPreferencesFromResource(R.layout.preferencias);
		
		final Preference deviceIdPref = getPreferenceScreen().findPreference("prefDeviceId");
		deviceIdPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The dialog message is whatever getImei returns for an InternetUtil built with
				// this activity as its context.
				showDialog("ID do dispositivo", new InternetUtil(Preferencias.this).getImei());
				return true;
			}
		});
		
		final Preference AppVersion = getPreferenceScreen().findPreference("prefAppVersion");
		AppVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String msg = "Versão: ";
				// If the package lookup fails, the message stays as the bare prefix "Versão: "
				// with no version name.
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					msg += pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				showDialog("Versão App", msg);
				return true;
			}
		});
		
		horaFimExp = getPreferenceScreen().findPreference("prefHoraFimExp");
		horaFimExp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Falls back to 23:59 when nothing is saved; the value must be in HH:MM form
				// because HorarioDialog parses it by character position.
				String msg = horaFimExp.getSharedPreferences().getString("prefHoraFimExp", "23:59");
				new HorarioDialog(Preferencias.this, msg).show();
				return true;
			}
		});
		
		final Preference serverAdressPref = getPreferenceScreen().findPreference("prefServerAdress");
		serverAdressPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String msg = InternetUtil.urlBase;
				// An empty base URL is swapped for a fixed default only for display;
				// InternetUtil.urlBase itself is left unchanged.
				if(msg.equals(""))
					msg = "http://servidor.example/api/imei";
				showDialog("Endereço do Servidor", msg);
				return false;
			}
		});
		
		final Preference prefLimparDados = getPreferenceScreen().findPreference("prefLimparDados");
		prefLimparDados.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Deletion runs only from the positive button; the negative button has a null
				// listener, so it just closes the dialog.
				new AlertDialog.Builder(Preferencias.this)
				.setTitle(R.string.atencao)
				.setMessage(R.string.msg_confirma_limpar_dados)
				.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DAOs are created and cleared one by one, so the first SQLException skips
						// every later table, keeping its rows, and shows the failure toast instead
						// of the success toast.
						try {
							ConfiguracaoDao conf = new ConfiguracaoDao(Preferencias.this);
							conf.deleteAll();
							
							CompradoresDao ccDao = new CompradoresDao(Preferencias.this);
							ccDao.deleteAll();
							
							CompradorDao cDao = new CompradorDao(Preferencias.this);
							cDao.deleteAll();
							
							EmpresaDao cEmp = new EmpresaDao(Preferencias.this);
							cEmp.deleteAll();
							
							FornecedorDao cForn = new FornecedorDao(Preferencias.this);
							cForn.deleteAll();
							
							ListaDao cLProd = new ListaDao(Preferencias.this);
							cLProd.deleteAll();
							
							ProdutoDao cProd = new ProdutoDao(Preferencias.this);
							cProd.deleteAll();
							
							HistCompraProdDao cHist = new HistCompraProdDao(Preferencias.this);
							cHist.deleteAll();
							
							ProdutoEstoqueDao cProdE = new ProdutoEstoqueDao(Preferencias.this);
							cProdE.deleteAll();
							
							PedidoDao pdao = new PedidoDao(Preferencias.this);
							pdao.deleteAll();
							
							// Both DAOs are built before either delete runs, and items are cleared
							// before orders.
							ItemCompraDao cItem = new ItemCompraDao(Preferencias.this);
							OrdemCompraDao cOrdem = new OrdemCompraDao(Preferencias.this);
							cItem.deleteAll();
							cOrdem.deleteAll();
							new ClassificacaoDao(Preferencias.this).deleteAll();
							new TurnoDao(Preferencias.this).deleteAll();
							new UnidadeDao(Preferencias.this).deleteAll();
							
							
							Toast.makeText(Preferencias.this,"Banco apagado com sucesso", Toast.LENGTH_SHORT).show();
						} catch (SQLException e) {
							Log.e("Simples", "Limpar Dados", e);
							Toast.makeText(Preferencias.this,"Falha ao apagar banco", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(R.string.nao, null)
				.show();
				return true;
			}
		});
		
	}
	
	/**
	 * Shared helper behind the device ID, version and server address entries: a dialog with a
	 * single neutral OK button that dismisses it.
	 */
	void showDialog(String titulo, String msg){
	    final AlertDialog alertDialog = new AlertDialog.Builder(Preferencias.this).create();
		alertDialog.setTitle(titulo);
	    alertDialog.setMessage(msg);
	    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",new DialogInterface.OnClickListener() {
     		@Override
     		public void onClick(DialogInterface dialog, int which) {
     			alertDialog.dismiss();
     		}
     	});
	    alertDialog.show();
	}
	
	/**
	 * Shows the current time with change, cancel and confirm buttons, and also acts as the
	 * time-set listener for the picker it opens.
	 */
	class HorarioDialog extends Dialog implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
		
		TextView tvHora;
		Button btCancelar, btConfirmar, btAlterar;
		
		public HorarioDialog(Context context, String hora) {
			super(context);
			// Has to be called before setContentView, because Android rejects window feature
			// requests after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_dialog_horario);
			
			tvHora = findViewById(R.id.tvHora);
			btCancelar = findViewById(R.id.btCancelar);
			btConfirmar = findViewById(R.id.btConfirmar);
			btAlterar = findViewById(R.id.btAlterar);
			
			btConfirmar.setOnClickListener(this);
			btCancelar.setOnClickListener(this);
			btAlterar.setOnClickListener(this);
			
			tvHora.setText(hora);
		}
		
		/**
		 * Cancel and confirm both only dismiss, because onTimeSet has already saved the new time
		 * when the picker closed.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btAlterar:
				String hora = tvHora.getText().toString();
				// Reads hours from characters 0–1 and minutes from index 3 onward. For example,
				// "07:30" gives h=7 and m=30.
				int h = Integer.parseInt(hora.substring(0,2));
				int m = Integer.parseInt(hora.substring(3));
				// Opens the picker at the shown time and follows the device's 12/24-hour setting;
				// this dialog receives the result.
				new TimePickerDialog(getContext(), AlertDialog.THEME_TRADITIONAL,
						HorarioDialog.this, h, m, DateFormat.is24HourFormat(getContext())).show();
				break;
				
			case R.id.btCancelar:
			case R.id.btConfirmar:
				dismiss();
				break;
				
			default:
				break;
			}
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Zero-pads both parts so the text stays parsable by the change button. For example, 7
			// and 5 give "07:05", and 14 and 30 give "14:30".
			String horario = (hourOfDay < 10 ? "0" : "") + hourOfDay + ":" + (minute >= 10? "" : "0") +minute;
			tvHora.setText(horario);
			// Saved at once with apply, which writes asynchronously, so the value persists even if
			// the user then presses cancel.
			horaFimExp.getEditor().putString("prefHoraFimExp", horario).apply();
		}
		
	}
}
