/*
 * Checks in the background whether a newer build of the app is available and, if a package file
 * comes back, offers to install it. doInBackground asks InternetUtil for the file and keeps any
 * exception text in erro. onPostExecute restores SincActivity's loading panel, then either shows
 * the update dialog or, when no file came back, reports to the optional Result callback. On
 * Lollipop and later the package is streamed into a PackageInstaller session whose outcome is
 * delivered to MainActivity; on older versions an install intent is started with a FileProvider
 * URI.
 */
package mobile.br.simples.sincronizacao;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobile.br.simples.MainActivity;
import mobile.br.simples.R;
import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.interfaces.Result;

/**
 * The result is the downloaded package file, or null when no update is needed or the check failed.
 */
public class ValidarVersaoAplicativo extends AsyncTask<Void, String, File> {
    AnimationDrawable animation;
    /**
     * Stays empty unless the check threw, so onPostExecute can tell a finished check from a failed
     * one.
     */
    private String erro = "";
    private SincActivity activity;
    private Result onResult;

    public ValidarVersaoAplicativo(SincActivity activity) {
        this.activity = activity;
        this.onResult = null;
    }
    public ValidarVersaoAplicativo(SincActivity activity, Result onResult) {
        this.activity = activity;
        this.onResult = onResult;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.llContent.setEnabled(false);
        activity.pbLoading.setVisibility(View.INVISIBLE);
        activity.llLoading.setVisibility(View.VISIBLE);
        animation = (AnimationDrawable) activity.imgLoading.getBackground();
        animation.start();
        activity.tvLoading.setText("Verificando atualizações...");
        activity.setComponentsEnabled(false);
    }

    @Override
    protected void onPostExecute(final File arquivo) {
        super.onPostExecute(arquivo);
        animation.stop();
        activity.llContent.setEnabled(true);
        activity.llLoading.setVisibility(View.GONE);
        activity.setComponentsEnabled(true);
        // A non-null file means an update is required; onResult is not called on this path.
        if (arquivo != null){
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.atencao)
                    .setMessage(R.string.msg_atualizacao_necessaria)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                PackageInstaller.Session session = null;
                                try {
                                    final PackageInstaller packageInstaller = activity.getPackageManager().getPackageInstaller();
                                    final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                                            PackageInstaller.SessionParams.MODE_FULL_INSTALL
                                    );
                                    // Creates a session, fills it with the package bytes and
                                    // commits it; the PendingIntent targets MainActivity with
                                    // PACKAGE_INSTALLED_ACTION so the installer's status comes
                                    // back there.
                                    final int sessionId = packageInstaller.createSession(params);
                                    session = packageInstaller.openSession(sessionId);
                                    addApkToInstallSession(arquivo, session);
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.setAction(MainActivity.PACKAGE_INSTALLED_ACTION);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
                                    IntentSender statusReceiver = pendingIntent.getIntentSender();
                                    session.commit(statusReceiver);
                                    session.close();
                                } catch (final Exception e) {
                                    // A failure after the session opened abandons it, which
                                    // discards the partial write.
                                    if (session != null) {
                                        session.abandon();
                                    }
                                }
                            } else {
                                try {
                                    Intent i = new Intent("android.intent.action.INSTALL_PACKAGE");
                                    // Before Lollipop the file is shared through the app's
                                    // FileProvider authority, and the read grant lets the
                                    // installer open it.
                                    Uri appURI = FileProvider.getUriForFile(activity, "mobile.br.simples.auxiliar.provider", arquivo);
                                    i.setDataAndType(appURI, "application/vnd.android.package-archive");
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Log.d("SeuApp", "Começando a instalação do .apk");// Gravando informações do app para debug
                                    activity.startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    })
                    .show();
        }
        else{
            // Without a file, the callback gets true only when the check ran without an exception.
            if (onResult != null)
                onResult.onTaskResult(erro.isEmpty());
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Each update shows only its first value, as a label beside the animation.
        activity.pbLoading.setVisibility(View.INVISIBLE);
        activity.imgLoading.setVisibility(View.VISIBLE);
        activity.tvLoading.setText(values[0]);
    }

    @Override
    protected File doInBackground(Void... params) {
        InternetUtil iu = new InternetUtil(activity);
        File apk = null;
        try {
            apk = iu.verificarVersaoAtualizada();
        }catch (Exception e){
            e.printStackTrace();
            erro = e.toString();
        }
        return apk;
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void addApkToInstallSession(File arquivo, PackageInstaller.Session session) throws IOException {
        final OutputStream packageInSession = session.openWrite("package", 0, -1);
        InputStream input = new FileInputStream(arquivo);
        byte[] buffer = new byte[16384];
        int n = input.read(buffer);
        while (n >= 0) {
            packageInSession.write(buffer, 0, n);
            n = input.read(buffer);
        }
        input.close();
        packageInSession.close();
    }
}
