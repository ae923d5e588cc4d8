/*
 * Checks that the main screen's order button is gated on loaded buyer data. Before any load, the
 * button only shows a warning dialog and starts nothing. After the load button succeeds, one buyer
 * row is stored. The same button then starts the purchase-order screen, with buyer 7 held in
 * MainActivity's static comprador field.
 */
package mobile.br.simples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobile.br.simples.dao.CompradorDao;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Apoio {

    @Test
    public void semCompradorPedeCargaEComCompradorAbreOrdens() throws Exception {
        MainActivity main = iniciarApp();

        main.findViewById(R.id.btnOrdemCompra).performClick();
        AlertDialog d = dialogo(main.getString(R.string.msg_sem_comprador));
        clicar(d, AlertDialog.BUTTON_NEUTRAL);
        // A null next intent proves that dismissing the warning did not start the order screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.btnCarga).performClick();
        clicar(dialogo(main.getString(R.string.msg_carga_ok)), AlertDialog.BUTTON_NEUTRAL);
        // The load is expected to store exactly one buyer row, which the next click relies on.
        assertEquals(1, new CompradorDao(main).getAll().size());

        main.findViewById(R.id.btnOrdemCompra).performClick();
        Intent aberta = shadowOf(main).getNextStartedActivity();
        assertEquals(OrdemCompraActivity.class.getName(), aberta.getComponent().getClassName());
        // comprador is static, so it is read without an instance, and it must already hold the
        // loaded buyer when the order screen starts.
        assertEquals(7, MainActivity.comprador.getId());
    }
}
