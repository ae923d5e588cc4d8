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
import mobile.br.simples.dao.EmpresaDao;
import mobile.br.simples.dao.ItemCompraDao;
import mobile.br.simples.dao.OrdemCompraDao;
import mobile.br.simples.dao.ProdutoDao;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class PreferenciasTest extends Apoio {

    private void tocar(Preferencias p, String chave) {
        Preference pref = p.getPreferenceScreen().findPreference(chave);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    private String mensagem() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void mostraAparelhoVersaoEServidor() throws Exception {
        carregarTudo();
        Preferencias p = Robolectric.buildActivity(Preferencias.class).setup().get();
        tocar(p, "prefDeviceId");
        assertEquals("aparelho-ana-01", mensagem());
        tocar(p, "prefAppVersion");
        assertEquals("Versão: 1.3.6", mensagem());
        tocar(p, "prefServerAdress");
        assertEquals(InternetUtil.urlBase, mensagem());
        assertTrue(mensagem().contains(":" + servidor.porta() + "/"));
    }

    @Test
    public void horarioLimiteGuardadoComoHHmm() throws Exception {
        Preferencias p = Robolectric.buildActivity(Preferencias.class).setup().get();
        tocar(p, "prefHoraFimExp");
        Dialog horario = ShadowDialog.getLatestDialog();
        assertEquals("23:59", ((TextView) horario.findViewById(R.id.tvHora)).getText().toString());
        horario.findViewById(R.id.btAlterar).performClick();
        TimePickerDialog relogio = (TimePickerDialog) ShadowDialog.getLatestDialog();
        relogio.updateTime(7, 5);
        relogio.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", ((TextView) horario.findViewById(R.id.tvHora)).getText().toString());
        assertEquals("07:05", app.getSharedPreferences("mobile.br.simples_preferences", 0).getString("prefHoraFimExp", ""));
    }

    @Test
    public void limparDadosEsvaziaAsTabelas() throws Exception {
        carregarTudo();
        Preferencias p = Robolectric.buildActivity(Preferencias.class).setup().get();
        tocar(p, "prefLimparDados");
        clicar(dialogo(p.getString(R.string.msg_confirma_limpar_dados)), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, new EmpresaDao(p).getAll().size());
        assertEquals(0, new ProdutoDao(p).getAll().size());
        assertEquals(0, new ItemCompraDao(p).getAll().size());
        assertEquals(0, new OrdemCompraDao(p).getAll().size());
    }
}
