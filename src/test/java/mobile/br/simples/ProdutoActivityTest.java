/*
 * Tests the product catalogue screen, ProdutoActivity, opened from the main screen's products
 * button. The products listed depend on the device's buyer. Filtering the list and clicking a
 * product starts PedidoAvulso with the "avulso" extra, and its saved Pedido is read back through
 * PedidoDao.
 */
package mobile.br.simples;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobile.br.simples.dao.PedidoDao;
import mobile.br.simples.model.Empresa;
import mobile.br.simples.model.Pedido;
import mobile.br.simples.model.Produto;

@RunWith(RobolectricTestRunner.class)
public class ProdutoActivityTest extends Apoio {

    private ProdutoActivity abrir(MainActivity main) {
        main.findViewById(R.id.btnProdutos).performClick();
        return Robolectric.buildActivity(ProdutoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * The ids are sorted so the comparison does not depend on adapter order. sort(null) uses their
     * natural order.
     */
    private List<Long> produtos(ProdutoActivity pa) {
        ListView lv = pa.findViewById(R.id.lvListaProdutos);
        List<Long> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            l.add(((Produto) lv.getAdapter().getItem(i)).getId());
        l.sort(null);
        return l;
    }

    @Test
    public void catalogoDoCompradorEPedidoAvulso() throws Exception {
        ProdutoActivity pa = abrir(carregarTudo());
        // Buyer 7's catalogue holds four products.
        assertEquals("[1001, 1002, 1003, 1005]", produtos(pa).toString());
        ((EditText) pa.findViewById(R.id.edtFiltro)).setText("arroz");
        esperar(() -> produtos(pa).toString().equals("[1005]"));
        ListView lv = pa.findViewById(R.id.lvListaProdutos);
        shadowOf(lv).performItemClick(0);
        Intent i = shadowOf(pa).getNextStartedActivity();
        // A click on a product opens the order form in avulso mode.
        assertEquals(true, i.getBooleanExtra("avulso", false));

        PedidoAvulso avulso = Robolectric.buildActivity(PedidoAvulso.class, entregue(i)).setup().get();
        String hoje = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // In avulso mode the number has no missing-quantity suffix, only today's date and
        // "007001".
        assertEquals(hoje + "007001", ((TextView) avulso.findViewById(R.id.tvPedido)).getText().toString());
        Spinner spEmpresa = avulso.findViewById(R.id.spEmpresa);
        // Company id 1 is preselected, and position 2 of the spinner is company id 2.
        assertEquals(1, ((Empresa) spEmpresa.getSelectedItem()).getId());
        spEmpresa.setSelection(2);
        digitar(avulso, R.id.edtCodForn, "104");
        digitar(avulso, R.id.edtQtde, "12");
        avulso.findViewById(R.id.btnEnvioPost).performClick();
        Pedido p = new PedidoDao(avulso).getAll().get(0);
        // The saved order keeps the chosen company and the product picked from the catalogue.
        assertEquals(true, p.isAvulso());
        assertEquals(2, p.getEmpresa().getId());
        assertEquals(1005, p.getProduto().getId());
    }

    @Test
    public void distribuidoraVeOutroCatalogo() throws Exception {
        aparelho("aparelho-bruno-02");
        // This device's catalogue is different: only 1004 and 1005.
        assertEquals("[1004, 1005]", produtos(abrir(carregarTudo())).toString());
    }
}
