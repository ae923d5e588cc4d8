/*
 * Handles the app's HTTP exchanges with its web server. Every request is a form-encoded POST built
 * by getQuery and sent over HttpURLConnection, and most of them add the device id, battery level,
 * app version, a movement code and the connection type. obterDadosServidor resolves the server
 * address from the admin service, caches it for one calendar day in shared preferences, and writes
 * it into the static urlBase that all later requests build on. pegarCarga downloads a zipped load
 * and unpacks it into the cache directory, keeping the codMov it sent so that ConfirmarCarga can
 * acknowledge that same load. verificarVersaoAtualizada downloads an update APK and keeps it only
 * when its signatures match the installed app.
 */
package mobile.br.simples.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import mobile.br.simples.model.Parametro;
import mobile.br.simples.model.Status;

/**
 * Classe responsável pela comunicação com o servidor web.
 */
public class InternetUtil {

	/**
	 * Static, so all instances share it. obterDadosServidor replaces it with the resolved server
	 * address, and the relative /Api paths below are appended to it.
	 */
	public static String urlBase = "https://servidor.example/serviceRelease.1.3.4/index.php";
	public static String urlAdmin = "https://servidor.example/adminService/index.php";

	/**
	 * Filled from the package versionName in the constructor and left empty if the lookup fails.
	 * It is sent as versao_app everywhere except verificarVersaoAtualizada, which sends the
	 * integer versionCode.
	 */
	private String APP_VERSION = "";

    private Context context;
    private String urlConfirmar = "/Api/Validar";
    private String urlEnviar = "/Api/Pedidos";
    private String urlCancelamento = "/Api/Cancelamentos";
    private String urlStatus = "/Api/StatusPedidos";
    private String urlValidarVersao = "/Api/ValidarVersaoAplicativo";
	/**
	 * Millisecond timestamp set by pegarCarga and verificarVersaoAtualizada. ConfirmarCarga sends
	 * it back, so on a given instance it must follow the pegarCarga whose load it confirms, with
	 * no version check in between.
	 */
	private long codMov;
	private String arquivo = Environment.getExternalStorageDirectory().getAbsolutePath()+"/teste.txt";
    private String exportar = Environment.getExternalStorageDirectory().getAbsolutePath()+"/movimentacao.txt";

    public InternetUtil(Context c) {
		context = c;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            APP_VERSION = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Recupera a identificação do aparelho.
	 */
	@SuppressLint({ "HardwareIds", "MissingPermission" })
	public String getImei() {
        String identificador;
        // From API 27 on only ANDROID_ID is used. On API 26 and below the telephony device id is
        // preferred, and ANDROID_ID is the fallback when that id is null.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
            identificador = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }else{
            TelephonyManager mTelephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            identificador = mTelephony.getDeviceId() != null ? mTelephony.getDeviceId() : Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

		// Concatenating with an empty string turns a null identifier into the text "null" rather
		// than returning null.
		return "" + identificador;
	}

    /**
     * Returns the integer versionCode, or 0 when the package lookup fails.
     */
    private int getAppVersionCode() {
        int code = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
            code = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Simples", "falha ao recuperar versao", e);
        }
        return code;
    }

	/**
	 * Busca o endereço do servidor responsável por receber os dados do
	 * aplicativo relacionado ao imei.
	 */
	public Boolean obterDadosServidor(String imei) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy");

		String dataAtual = spf.format(new Date());
		String ultimaAtualizacao = pref.getString("ultimaAtualizacao", "");

		// The address is refreshed at most once per calendar day. When the stored dd/MM/yyyy date
		// equals today, the cached server is reused without any network call.
		if (dataAtual.equals(ultimaAtualizacao)) {
			urlBase = pref.getString("servidor", urlBase);
			return true;
		}
		ArrayList<Parametro> params = new ArrayList<Parametro>();
		params.add(new Parametro("imei", imei));
		try {
			URL url = new URL(urlAdmin);

			HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
			try {
				conexao.setDoOutput(true);
				conexao.setDoInput(true);
				conexao.setUseCaches(false);
				conexao.setRequestMethod("POST");
				DataOutputStream wr = new DataOutputStream(
						conexao.getOutputStream());
				// The body is written before connect(). Opening the output stream already
				// connects, so the explicit connect() adds nothing.
				wr.writeBytes(getQuery(params));
				wr.flush();
				wr.close();
				conexao.connect();
				if (conexao.getResponseCode() == 200) {
					String dados = this.inputStreamToString(conexao
							.getInputStream());

					JsonParser parser = new JsonParser();
					// The body must be a JSON object with a string servidor field. A non-object
					// body or a missing key throws, and the outer catch turns that into false,
					// leaving the cached values untouched.
					JsonObject json = (JsonObject) parser.parse(dados);

					SharedPreferences.Editor editor = pref.edit();
					editor.putString("servidor", json.get("servidor")
							.getAsString());
					// The date is stored only on success, so a failed lookup is tried again on the
					// next call the same day.
					editor.putString("ultimaAtualizacao", dataAtual);
					editor.commit();

					urlBase = pref.getString("servidor", urlBase);
					return true;
				} else {
					return false;
				}
			} finally {
				conexao.disconnect();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

	}
	
	/**
	 * Retorna a data que será enviada ao servidor na solicitação da carga e
	 * retorno.
	 */
	public String getData() {
		// Today is returned unless the current time is past the prefHoraFimExp cutoff (HH:mm,
		// default 23:59), in which case tomorrow is returned.
		Calendar cal = Calendar.getInstance();
		
		SharedPreferences pref = context.getSharedPreferences(
				"mobile.br.simples_preferences", Context.MODE_PRIVATE);
		
		String horario = pref.getString("prefHoraFimExp", "23:59");
        // Assumes the HH:mm layout: characters 0–1 are the hour, and everything after the
        // separator at index 2 is the minute.
        int h = Integer.parseInt(horario.substring(0, 2));
        int m = Integer.parseInt(horario.substring(3, horario.length()));
        
        // Because && binds tighter than ||, this means a later hour, or the same hour with a later
        // minute. With cutoff 18:30: at 19:05 the date moves to tomorrow, at 18:45 it also moves,
        // and at 18:30 it stays today.
        if( cal.get(Calendar.HOUR_OF_DAY) > h || 
        		cal.get(Calendar.MINUTE) > m && 
        		cal.get(Calendar.HOUR_OF_DAY) == h){
        	cal.add(Calendar.DATE, 1);        			
        }
        		
		// Calendar months are zero-based, hence the +1. Fields are not zero-padded, so March 5
		// yields month 3 and day 5 with no leading zeros.
		return cal.get(Calendar.YEAR) + "-"
				+ (cal.get(Calendar.MONTH) + 1) + "-"
                + cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 
	 * @param completa, indica que a carga deve substituir todos os dados do
	 *            dispositivo.
	 * @return Boolean, indica se os dados foram processados com sucesso.
	 * @throws Exception Erro.
	 */
	public boolean pegarCarga(boolean completa) throws Exception {
        // A fresh codMov identifies this download, and ConfirmarCarga later sends the same value.
        codMov = new Date().getTime();
		ArrayList<Parametro> params = new ArrayList<Parametro>();
		params.add(new Parametro("imei", getImei()));
		params.add(new Parametro("data", getData()));
        // S asks for a full load that replaces the device data, and N asks for an incremental one.
        params.add(new Parametro("total", completa?"S":"N"));
        params.add(new Parametro("bateria", ""+getBatteryLevel()));
        params.add(new Parametro("versao_app", APP_VERSION));
        params.add(new Parametro("codmov", ""+codMov));
        params.add(new Parametro("tipo_conexao", ""+verificaConexao()));

		URL url = new URL(urlBase);

		HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
		byte[] content = null;

		try {
			conexao.setDoOutput(true);
			conexao.setDoInput(true);
			conexao.setUseCaches(false);
			conexao.setRequestMethod("POST");
			DataOutputStream wr = new DataOutputStream(conexao.getOutputStream());
			wr.writeBytes(getQuery(params));
			wr.flush();
			wr.close();
			conexao.connect();

			// 403 gets its own message saying the buyer is not authorized. Any other non-200 code
			// throws with the code. Both exceptions reach the caller after the finally block
			// disconnects.
			if (conexao.getResponseCode() != 200) {
				if(conexao.getResponseCode() == 403){
					throw new RuntimeException(
							"Comprador não autorizado");
				} else {
					throw new RuntimeException(
							"Failed : HTTP error code : " + conexao.getResponseCode());
				}
			}

			InputStream in = new BufferedInputStream(
					conexao.getInputStream());

			// The content length only sizes the read buffer, and 1024 bytes are used when the
			// length is unknown (-1) or zero. The ByteArrayOutputStream gathers every chunk, so
			// the full body is kept whatever the buffer size.
			long tamanho = conexao.getContentLength();
			if(tamanho < 1){
				tamanho = 1024;
			}
			content = new byte[(int)tamanho];


			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int nRead;

			while ((nRead = in.read(content, 0, content.length)) != -1) {
				buffer.write(content, 0, nRead);
			}

			buffer.flush();

			content = buffer.toByteArray();

		}finally{
			conexao.disconnect();
		}
        if(content == null){
            return false;
        }
        // The body is treated as a zip archive: it is written to a temporary file in the cache
        // directory and extracted into that same directory.
        File dir = context.getCacheDir();
		File file = FileUtil.gravarZipNoTemporario(content, dir);
        FileUtil.descompactarArquivos(file, dir);

        return true;
	}

	/**
	 * Confirma para o servidor que os dados foram processados com sucesso.
	 * 
	 * @return Boolean, indica se o servidor confirmou os dados.
	 * @throws Exception Erro.
	 */
	public boolean ConfirmarCarga() throws Exception {
		ArrayList<Parametro> params = new ArrayList<>();
		params.add(new Parametro("imei", getImei()));
        params.add(new Parametro("codmov", ""+codMov));

		URL url = new URL(urlBase + urlConfirmar);

		// Up to three attempts are made. A non-200 status moves on to the next attempt, but an
		// exception on any attempt leaves the method at once.
		int tentativas = 0;
		while (tentativas < 3) {
			tentativas++;
			HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
			try {
				conexao.setDoOutput(true);
				conexao.setDoInput(true);
				conexao.setUseCaches(false);
				conexao.setRequestMethod("POST");
				DataOutputStream wr = new DataOutputStream(
						conexao.getOutputStream());
				wr.writeBytes(getQuery(params));
				wr.flush();
				wr.close();
				conexao.connect();
				if (conexao.getResponseCode() == 200) {
					// The body is read fully and then discarded. Only the 200 status counts as
					// confirmation.
					this.inputStreamToString(conexao
							.getInputStream());
					return true;
				}
			} finally {
				conexao.disconnect();
			}
		}

		return false;
	}

	/**
	 * Names and values are URL-encoded as UTF-8 and joined with & in list order. For example,
	 * pairs imei=123 and total=S give imei=123&total=S.
	 */
	private String getQuery(List<Parametro> params)
            throws Exception {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Parametro pair : params) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	@SuppressWarnings("deprecation")
	private String inputStreamToString(InputStream is) throws IOException {
		String line;
		StringBuilder total = new StringBuilder();

		// Reads with the platform default charset. Lines are joined without separators, and the
		// result goes through Html.fromHtml, which turns HTML entities into characters and drops
		// markup.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		while ((line = rd.readLine()) != null) {
			total.append(line);
		}

		return Html.fromHtml(total.toString()).toString();
	}

    /**
     * On a 201 response it returns null. On a 200 response it returns the APK saved as
     * apps/NewApp.apk under the external files directory, provided the signatures match. Any other
     * status throws.
     */
    public File verificarVersaoAtualizada() throws Exception{
        File pastaApps = context.getExternalFilesDir("apps");
        if(!pastaApps.exists()){
            pastaApps.mkdirs();
        }
        File newFile = new File(pastaApps, "NewApp.apk");
        String path = newFile.getPath();
        codMov = new Date().getTime();
        ArrayList<Parametro> params = new ArrayList<Parametro>();
        params.add(new Parametro("imei", getImei()));
        params.add(new Parametro("data", getData()));
        params.add(new Parametro("bateria", ""+getBatteryLevel()));
        // Here versao_app carries the integer versionCode, not the versionName sent by the other
        // requests.
        params.add(new Parametro("versao_app", ""+getAppVersionCode()));
        params.add(new Parametro("codmov", ""+codMov));
        params.add(new Parametro("tipo_conexao", ""+verificaConexao()));


        URL url = new URL(urlBase + urlValidarVersao);

        HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
        try {
            conexao.setDoOutput(true);
            conexao.setDoInput(true);
            conexao.setUseCaches(false);
            conexao.setRequestMethod("POST");
            DataOutputStream wr = new DataOutputStream(conexao.getOutputStream());
            wr.writeBytes(getQuery(params));
            wr.flush();
            wr.close();
            conexao.connect();


            InputStream in = new BufferedInputStream(
                    conexao.getInputStream());

            if (conexao.getResponseCode() == 201) {
                return null;
            } else if (conexao.getResponseCode() != 200) {
                throw new RuntimeException(
                        "Failed : HTTP error code : " + conexao.getResponseCode());
            }
            // FileOutputStream truncates any NewApp.apk left from an earlier download.
            OutputStream output = new FileOutputStream(path);

            long tamanho = conexao.getContentLength();
            if(tamanho < 1){
                tamanho = 1024;
            }

            byte data[] = new byte[(int)tamanho];

            int count;
            while ((count = in.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();

            output.close();
            in.close();

            // A download whose signatures don't match is deleted before the exception, so the file
            // does not stay on disk.
            if (!assinaturaConfere(newFile)) {
                newFile.delete();
                throw new RuntimeException(
                        "Assinatura do aplicativo baixado não confere");
            }

            return newFile;

        } finally{
            conexao.disconnect();
        }
	}

	@SuppressWarnings("deprecation")
	private boolean assinaturaConfere(File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo novo = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (novo == null || novo.signatures == null || novo.signatures.length == 0
				|| !context.getPackageName().equals(novo.packageName)) {
			return false;
		}
		try {
			PackageInfo atual = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (atual.signatures == null) {
				return false;
			}
			return new HashSet<>(Arrays.asList(atual.signatures))
					.equals(new HashSet<>(Arrays.asList(novo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Verifica qual tipo de conexão está ativa.
	 * 
	 * @return 2 - Desconectado, 0 - Móvel, 1 - Wifi
	 */
	public int verificaConexao() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo movel = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Wi-Fi is checked first, so when both networks are connected the result is 1.
            if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
                return 1;
            } else if (movel != null && movel.getState() == NetworkInfo.State.CONNECTED) {
                return 0;
            }
        }
        return 2;
    }

    public float getBatteryLevel() {
        // Registering a null receiver only returns the sticky ACTION_BATTERY_CHANGED intent, so
        // nothing stays registered.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if(level == -1 || scale == -1) {
            return 50.0f;
        }

        // For example, level 45 on scale 50 gives 90.0. When either extra is missing, 50.0 is
        // reported instead.
        return ((float)level / (float)scale) * 100.0f;
    }

    /**
     * Appends the shared device fields to the caller's list, so that list is changed in place.
     * Success means the decoded body is exactly OK. Any exception, including the IOException
     * getInputStream throws for an error status, is logged and gives false.
     */
    public boolean enviarDados(ArrayList<Parametro> params, String urlComp) {
          try {
            params.add(new Parametro("imei", getImei()));
            params.add(new Parametro("bateria", "" + getBatteryLevel()));
            params.add(new Parametro("versao_app", APP_VERSION));
            params.add(new Parametro("codmov", "" + new Date().getTime()));
            params.add(new Parametro("tipo_conexao", "" + verificaConexao()));
            URL url = new URL(urlBase + urlComp);

            HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
            try {
                conexao.setDoOutput(true);
                conexao.setDoInput(true);
                conexao.setUseCaches(false);
                conexao.setRequestMethod("POST");
                DataOutputStream wr = new DataOutputStream(conexao.getOutputStream());
                wr.writeBytes(getQuery(params));
                wr.flush();
                wr.close();
                conexao.connect();
                String resposta = this.inputStreamToString(conexao.getInputStream());
                return resposta.equals("OK");
            } finally {
                conexao.disconnect();
            }
        } catch (Exception erro) {
            Log.e("Simples", "Enviando Pedidos", erro);
            return false;
        }
    }

	/**
	 * Appends the same device fields to the caller's list and parses the decoded body as a JSON
	 * array of Status. Any failure is logged and returns null.
	 */
	public Status[] consultarStatus(ArrayList<Parametro> params) {
		try {
            params.add(new Parametro("imei", getImei()));
            params.add(new Parametro("bateria", "" + getBatteryLevel()));
            params.add(new Parametro("versao_app", APP_VERSION));
            params.add(new Parametro("codmov", "" + new Date().getTime()));
            params.add(new Parametro("tipo_conexao", "" + verificaConexao()));
            URL url = new URL(urlBase + urlStatus);

            HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
            try {
                conexao.setDoOutput(true);
                conexao.setDoInput(true);
                conexao.setUseCaches(false);
                conexao.setRequestMethod("POST");
                DataOutputStream wr = new DataOutputStream(conexao.getOutputStream());
                wr.writeBytes(getQuery(params));
                wr.flush();
                wr.close();
                conexao.connect();
                String resposta = this.inputStreamToString(conexao.getInputStream());
                Gson gson = new Gson();
                return gson.fromJson(resposta,Status[].class);
            } finally {
                conexao.disconnect();
            }
        } catch (Exception erro) {
            Log.e("Simples", "Consultando Status Pedidos", erro);
            return null;
        }
	}

    public boolean enviarPedidos(ArrayList<Parametro> params) {
        return enviarDados(params, urlEnviar);
    }

    public boolean enviarCancelamentos(ArrayList<Parametro> params) {
        return enviarDados(params, urlCancelamento);
    }
}
