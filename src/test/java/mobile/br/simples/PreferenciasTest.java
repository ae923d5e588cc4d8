/*
 * Tests the settings screen, Preferencias. Tapping the info items shows dialogs with the device
 * id, the app version and the server URL. The cutoff-hour item opens a time dialog and stores the
 * chosen time as HH:mm. The clear-data item, once confirmed, empties the table behind each listed
 * DAO.
 */
package mobile.br.simples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.preference.Preference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.dao.ClassificacaoDao;
import mobile.br.simples.dao.CompradorDao;
import mobile.br.simples.dao.CompradoresDao;
import mobile.br.simples.dao.EmpresaDao;
import mobile.br.simples.dao.FornecedorDao;
import mobile.br.simples.dao.GenericDao;
import mobile.br.simples.dao.HistCompraProdDao;
import mobile.br.simples.dao.ItemCompraDao;
import mobile.br.simples.dao.ListaDao;
import mobile.br.simples.dao.OrdemCompraDao;
import mobile.br.simples.dao.ProdutoDao;
import mobile.br.simples.dao.ProdutoEstoqueDao;
import mobile.br.simples.dao.TurnoDao;
import mobile.br.simples.dao.UnidadeDao;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class PreferenciasTest extends Apoio {

    /**
     * Calls the preference's click listener directly instead of a UI click, so a missing key or
     * listener fails with an exception rather than silently.
     */
    private void tocar(Preferencias p, String chave) {
        Preference pref = p.getPreferenceScreen().findPreference(chave);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    private String mensagem() {
        // Reads the message of the most recent dialog, which is the one the last tocar opened.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void mostraAparelhoVersaoEServidor() throws Exception {
        carregarTudo();
        Preferencias p = Robolectric.buildActivity(Preferencias.class).setup().get();
        tocar(p, "prefDeviceId");
        // The device id shown is the one loaded with carregarTudo.
        assertEquals("aparelho-ana-01", mensagem());
        tocar(p, "prefAppVersion");
        assertEquals("Versão: 1.3.6", mensagem());
        tocar(p, "prefServerAdress");
        assertEquals(InternetUtil.urlBase, mensagem());
        // The server URL is InternetUtil.urlBase, and it points at the test server's port.
        assertTrue(mensagem().contains(":" + servidor.porta() + "/"));
    }

    @Test
    public void horarioLimiteGuardadoComoHHmm() throws Exception {
        Preferencias p = Robolectric.buildActivity(Preferencias.class).setup().get();
        tocar(p, "prefHoraFimExp");
        Dialog horario = ShadowDialog.getLatestDialog();
        // With nothing stored, the hour shown is 23:59.
        assertEquals("23:59", ((TextView) horario.findViewById(R.id.tvHora)).getText().toString());
        horario.findViewById(R.id.btAlterar).performClick();
        TimePickerDialog relogio = (TimePickerDialog) ShadowDialog.getLatestDialog();
        relogio.updateTime(7, 5);
        relogio.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // 7 and 5 become "07:05", with both parts zero-padded, on screen and in the shared
        // preference.
        assertEquals("07:05", ((TextView) horario.findViewById(R.id.tvHora)).getText().toString());
        assertEquals("07:05", app.getSharedPreferences("mobile.br.simples_preferences", 0).getString("prefHoraFimExp", ""));
    }

    @Test
    public void limparDadosEsvaziaAsTabelas() throws Exception {
        carregarTudo();
        Preferencias p = Robolectric.buildActivity(Preferencias.class).setup().get();
        tocar(p, "prefLimparDados");
        clicar(dialogo(p.getString(R.string.msg_confirma_limpar_dados)), AlertDialog.BUTTON_POSITIVE);
        for (GenericDao<?> dao : new GenericDao<?>[]{new CompradorDao(p), new CompradoresDao(p), new EmpresaDao(p),
                new FornecedorDao(p), new ListaDao(p), new ProdutoDao(p), new HistCompraProdDao(p), new ProdutoEstoqueDao(p),
                new ItemCompraDao(p), new OrdemCompraDao(p), new ClassificacaoDao(p), new TurnoDao(p), new UnidadeDao(p)})
            assertEquals(dao.getClass().getSimpleName(), 0, dao.getAll().size());
    }
}
