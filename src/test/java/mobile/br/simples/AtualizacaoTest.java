/*
 * Checks the app-update path against the server. With the current version, nothing is downloaded
 * and no dialog appears. A newer version whose download fails the signature check is refused with
 * an exception. An installer callback that asks for user action starts the confirmation screen it
 * carries.
 */
package mobile.br.simples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.AsyncTask;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.sincronizacao.ValidarVersaoAplicativo;

@RunWith(RobolectricTestRunner.class)
public class AtualizacaoTest extends Apoio {

    @Test
    public void versaoAtualNaoInstalaNada() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The base URL is set in the background after start-up, so the test waits until it points
        // at the server's port before checking the version.
        esperar(() -> InternetUtil.urlBase.contains(":" + servidor.porta() + "/"));
        // A one-element array lets the lambda write the result back. It stays null if the callback
        // never runs, so the assertion fails instead of passing.
        final Boolean[] sucesso = new Boolean[1];
        ValidarVersaoAplicativo validar = new ValidarVersaoAplicativo(main, resultado -> sucesso[0] = resultado);
        validar.execute();
        esperar(() -> validar.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(true, sucesso[0]);
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertFalse(new File(main.getExternalFilesDir("apps"), "NewApp.apk").exists());
    }

    @Test
    public void versaoNovaSemAssinaturaIgualERecusada() throws Exception {
        // A higher version number in the server data makes the app see an update that has no
        // matching signature.
        Files.write(new File(dados, "versao.txt").toPath(), "6".getBytes());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> main.llLoading.getVisibility() == View.GONE && InternetUtil.urlBase.contains(":" + servidor.porta() + "/"));
        try {
            new InternetUtil(main).verificarVersaoAtualizada();
            // Reached only when verificarVersaoAtualizada returns normally, which means the
            // unsigned package was accepted.
            throw new AssertionError("a versão sem assinatura foi aceita");
        } catch (RuntimeException e) {
            assertEquals("Assinatura do aplicativo baixado não confere", e.getMessage());
        }
        assertFalse(new File(main.getExternalFilesDir("apps"), "NewApp.apk").exists());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void instaladorPedeConfirmacao() throws Exception {
        ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controle.get();
        Intent confirmar = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Mimics the installer's answer: STATUS_PENDING_USER_ACTION with the confirmation intent
        // in EXTRA_INTENT, delivered through onNewIntent.
        Intent retorno = new Intent(main, MainActivity.class).setAction(MainActivity.PACKAGE_INSTALLED_ACTION)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirmar);
        controle.newIntent(retorno);
        // filterEquals ignores extras, so this checks that the confirmation intent itself was
        // started.
        assertTrue(confirmar.filterEquals(shadowOf(main).getNextStartedActivity()));
    }
}
