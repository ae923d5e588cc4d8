package mobile.br.simples;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric as the launcher does, with the company server's stand-in on this
 * machine, and prints what its screen shows; then runs the full load from its button.
 * Run it with: mvn -q test -Dtest=Iniciar (it is not one of the tests that mvn test runs).
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar extends Apoio {

    @Test
    public void iniciar() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity tela = (Activity) Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        MainActivity main = (MainActivity) tela;
        esperar(() -> main.llLoading.getVisibility() == View.GONE);
        System.out.println("== " + tela.getTitle() + " (" + launcher.getComponent().getShortClassName() + ")");
        imprimir(tela.getWindow().getDecorView());

        main.findViewById(R.id.btnCarga).performClick();
        esperar(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("== Carga Completa: " + org.robolectric.Shadows.shadowOf(d).getMessage());
    }

    private void imprimir(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                imprimir(((ViewGroup) v).getChildAt(i));
    }
}
