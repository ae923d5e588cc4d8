/*
 * Tests PedidoAvulso, the form for one purchase order. It is opened as a new order from an order
 * item, reached through the order list, order detail and item screens. It is also opened to edit a
 * saved order. The checks cover order numbering, supplier and product lookups with their search
 * dialogs, and the field checks that run before saving. They also cover the cancellation code
 * stored with the order, and editing that rewrites the one stored Pedido. Results are read back
 * through PedidoDao and, for sending, from the test server's recorded orders.
 */
package mobile.br.simples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mobile.br.simples.dao.PedidoDao;
import mobile.br.simples.model.Pedido;

@RunWith(RobolectricTestRunner.class)
public class PedidoAvulsoTest extends Apoio {

    /** A new order of TOMATE ITALIANO at Simples Matriz (stock 5, 20 to buy), as the app opens it. */
    private PedidoAvulso novo(MainActivity main) throws Exception {
        // Each call walks the screens again from main, so a second call opens a fresh form on the
        // same data, as the numbering test does.
        return novoPedido(abrirItem(abrirPedido(abrirOrdens(main), 1), 0));
    }

    private String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The database is read again on every call, which lets esperar see a status that changes after
     * sending.
     */
    private List<Pedido> pedidos(Activity a) throws Exception {
        return new PedidoDao(a).getAll();
    }

    @Test
    public void numeraEscolheFornecedorEEnvia() throws Exception {
        // With the cutoff hour at 00:00 the current time is past it, and the test expects the exit
        // date to be tomorrow.
        app.getSharedPreferences("mobile.br.simples_preferences", 0).edit().putString("prefHoraFimExp", "00:00").commit();
        MainActivity main = carregarTudo();
        PedidoAvulso pa = novo(main);
        String hoje = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The number is today's yyyyMMdd followed by "007001". The next form gets "007002", so the
        // last digits count the day's orders.
        assertEquals(hoje + "007001 - Qtd faltante: 20.0", texto(pa, R.id.tvPedido));
        assertEquals("Item Compra - Simples Matriz", texto(pa, R.id.tvTitulo));

        // Supplier 555 does not exist, so a dialog is shown and the code field is cleared.
        digitar(pa, R.id.edtCodForn, "555");
        clicar(dialogo(pa.getString(R.string.fornecedor_nao_localizado)), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("", texto(pa, R.id.edtCodForn));
        // A known supplier fills in both its name and its area, A1 here.
        digitar(pa, R.id.edtCodForn, "101");
        assertEquals("Horta Viva Hortifruti Ltda", texto(pa, R.id.edtFornecedor));
        assertEquals("A1", texto(pa, R.id.edtAreaForn));
        digitar(pa, R.id.edtQtde, "8");
        pa.findViewById(R.id.btnSalvarEnviar).performClick();

        Pedido p = pedidos(pa).get(0);
        // The stored number is the same digits shown on screen, parsed as a long.
        assertEquals(Long.parseLong(hoje + "007001"), p.getNumero());
        assertEquals(5001, p.getIdOc());
        // A supplier was given, so no cancellation code is stored.
        assertEquals(0, p.getCodigoCancelamento());
        assertEquals("KG", p.getUnidade());
        Calendar amanha = Calendar.getInstance();
        amanha.add(Calendar.DATE, 1);
        assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(amanha.getTime())), p.getDataSaida());
        // btnSalvarEnviar sends in the background. The status turns ENVIADO later, and the server
        // keeps the order under its number with quantity 8.
        esperar(() -> pedidos(pa).get(0).getStatus() == Pedido.StatusPedido.ENVIADO);
        assertEquals(8.0, ((Number) servidor.pedidos.get(p.getNumero()).get("quantidade")).doubleValue(), 0);

        assertTrue(texto(novo(main), R.id.tvPedido).startsWith(hoje + "007002"));
    }

    @Test
    public void checagensAntesDeSalvar() throws Exception {
        PedidoAvulso pa = novo(carregarTudo());
        // The checks run in a fixed order and stop at the first failure. First, an empty quantity
        // puts an error on the field itself rather than in a dialog.
        pa.findViewById(R.id.btnEnvioPost).performClick();
        assertEquals("Informe a quantidade", ((EditText) pa.findViewById(R.id.edtQtde)).getError().toString());
        digitar(pa, R.id.edtQtde, "3");
        pa.findViewById(R.id.btnEnvioPost).performClick();
        // A quantity without a supplier is refused by dialog.
        clicar(dialogo(pa.getString(R.string.msg_sem_fornecedor)), AlertDialog.BUTTON_NEUTRAL);
        digitar(pa, R.id.edtCodForn, "101");
        digitar(pa, R.id.edtQtde, "0");
        pa.findViewById(R.id.btnEnvioPost).performClick();
        clicar(dialogo(pa.getString(R.string.msg_qtd_invalida)), AlertDialog.BUTTON_NEUTRAL);
        digitar(pa, R.id.edtQtde, "-");
        pa.findViewById(R.id.btnEnvioPost).performClick();
        // Zero is rejected as an invalid quantity, while "-" fails as a number altogether.
        clicar(dialogo(pa.getString(R.string.msg_numero_invalido)), AlertDialog.BUTTON_NEUTRAL);
        digitar(pa, R.id.edtCodForn, "102");
        digitar(pa, R.id.edtAreaForn, "");
        digitar(pa, R.id.edtQtde, "3");
        pa.findViewById(R.id.btnEnvioPost).performClick();
        // Supplier 102 leaves the area empty here, and a missing area is refused.
        clicar(dialogo(pa.getString(R.string.msg_obriga_area)), AlertDialog.BUTTON_NEUTRAL);
        digitar(pa, R.id.edtAreaForn, "B2");
        // A date that does not exist and one in the past both give the invalid-date dialog.
        for (String data : new String[]{"31/02/2030", "01/01/2020"}) {
            ((EditText) pa.findViewById(R.id.edtDataSaida)).setText(data);
            pa.findViewById(R.id.btnEnvioPost).performClick();
            clicar(dialogo(pa.getString(R.string.msg_data_invalida)), AlertDialog.BUTTON_NEUTRAL);
        }
        // None of the failed attempts may have saved anything.
        assertEquals(0, pedidos(pa).size());

        ((EditText) pa.findViewById(R.id.edtDataSaida)).setText("15032030");
        // Digits typed without separators are shown as dd/MM/yyyy.
        assertEquals("15/03/2030", texto(pa, R.id.edtDataSaida));
        pa.findViewById(R.id.btnEnvioPost).performClick();
        Pedido p = pedidos(pa).get(0);
        // btnEnvioPost only saves, leaving the order ABERTO, and closes the form.
        assertEquals(Pedido.StatusPedido.ABERTO, p.getStatus());
        // The exit date is stored as the int yyyyMMdd: 15/03/2030 becomes 20300315.
        assertEquals(20300315, p.getDataSaida());
        assertEquals("B2", p.getArea());
        assertTrue(pa.isFinishing());
    }

    @Test
    public void motivosSemFornecedor() throws Exception {
        MainActivity main = carregarTudo();
        PedidoAvulso pa = novo(main);
        ((Spinner) pa.findViewById(R.id.spEmpresa)).setSelection(6);
        // Idling the main looper runs the spinner's selection handler before the quantity is
        // typed.
        shadowOf(Looper.getMainLooper()).idle();
        digitar(pa, R.id.edtQtde, "6");
        pa.findViewById(R.id.btnEnvioPost).performClick();
        // For this company, 6 is refused as above stock while 4 is accepted.
        assertEquals("Quantidade acima do estoque do produto", ((EditText) pa.findViewById(R.id.edtQtde)).getError().toString());
        digitar(pa, R.id.edtQtde, "4");
        pa.findViewById(R.id.btnEnvioPost).performClick();
        // With no supplier this case stores cancellation code 36.
        assertEquals(36, pedidos(pa).get(0).getCodigoCancelamento());
        assertEquals(1.0, shadowOf(pa).getResultIntent().getDoubleExtra("estoque", -1), 0);
        // Both the "estoque" result extra and the stored stock drop to 1.0: 5 less the 4 ordered.
        assertEquals(1.0, estoqueDaMatriz(pa), 0);

        PedidoAvulso outro = novo(main);
        ((Spinner) outro.findViewById(R.id.spEmpresa)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        outro.findViewById(R.id.btnEnvioPost).performClick();
        // At company position 1 the form saves with neither quantity nor supplier, and stores code
        // 31.
        assertEquals(31, new PedidoDao(outro).getAll().get(0).getCodigoCancelamento());
    }

    @Test
    public void pedidoDoEstoqueSemLinhaDeEstoqueAbreParaEdicao() throws Exception {
        OrdemCompraActivity oca = abrirOrdens(carregarTudo());
        ((Spinner) oca.findViewById(R.id.spLista)).setSelection(1);
        // The second purchase list holds a single order, for product 1005.
        esperar(() -> ((ListView) oca.findViewById(R.id.lvLista)).getAdapter().getCount() == 1);
        ItemCompraActivity ica = abrirItem(abrirPedido(oca, 0), 0);
        PedidoAvulso pa = novoPedido(ica);
        ((Spinner) pa.findViewById(R.id.spEmpresa)).setSelection(6);
        pa.findViewById(R.id.btnEnvioPost).performClick();
        devolver(pa, ica);

        // This saved order has no stock row, yet editing opens and shows the stock as 0.0.
        PedidoAvulso edicao = editar(ica, ica.findViewById(R.id.lvLista), 0);
        assertEquals("1005 - ARROZ TIPO 1 5KG : FD 6UN - Est: 0.0", texto(edicao, R.id.tvProduto));
    }

    @Test
    public void trocaDeProdutoEPesquisas() throws Exception {
        ItemCompraActivity ica = abrirItem(abrirPedido(abrirOrdens(carregarTudo()), 1), 0);
        PedidoAvulso pa = novoPedido(ica);
        // The product code field appears only once company position 7 is chosen, which allows
        // another product.
        assertEquals(android.view.View.GONE, pa.findViewById(R.id.edtCodProd).getVisibility());
        ((Spinner) pa.findViewById(R.id.spEmpresa)).setSelection(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, pa.findViewById(R.id.edtCodProd).getVisibility());
        digitar(pa, R.id.edtCodProd, "9999");
        // Unknown product 9999 gives a dialog, and 1003 then fills the name.
        clicar(dialogo(pa.getString(R.string.produto_nao_localizado)), AlertDialog.BUTTON_NEUTRAL);
        digitar(pa, R.id.edtCodProd, "1003");
        assertEquals("BANANA PRATA", texto(pa, R.id.edtProduto));

        pa.findViewById(R.id.btnPesqProduto).performClick();
        Dialog produtos = ShadowDialog.getLatestDialog();
        assertEquals("Pesquisar Produto", shadowOf(produtos).getTitle());
        ((EditText) produtos.findViewById(R.id.edtFiltro)).setText("alface");
        ListView lp = produtos.findViewById(R.id.lvResultado);
        // The search list filters asynchronously. Clicking its only result fills both the product
        // name and its code.
        esperar(() -> lp.getAdapter().getCount() == 1);
        shadowOf(lp).performItemClick(0);
        assertEquals("ALFACE CRESPA", texto(pa, R.id.edtProduto));
        assertEquals("1002", texto(pa, R.id.edtCodProd));

        pa.findViewById(R.id.btnPesquisa).performClick();
        Dialog fornecedores = ShadowDialog.getLatestDialog();
        ListView lf = fornecedores.findViewById(R.id.lvResultado);
        // Unfiltered, the supplier search lists all 3 suppliers.
        assertEquals(3, lf.getAdapter().getCount());
        ((EditText) fornecedores.findViewById(R.id.edtFiltro)).setText("serra");
        esperar(() -> lf.getAdapter().getCount() == 1);
        shadowOf(lf).performItemClick(0);
        assertEquals("104", texto(pa, R.id.edtCodForn));
        assertEquals("Laticinios Serra Azul Ltda", texto(pa, R.id.edtFornecedor));

        digitar(pa, R.id.edtQtde, "2");
        pa.findViewById(R.id.btnEnvioPost).performClick();
        Pedido p = pedidos(pa).get(0);
        // A substituted product stores code 37 with product 1002 as the substitute.
        assertEquals(37, p.getCodigoCancelamento());
        assertEquals(1002, p.getProdutoSubstituto().getId());
        assertEquals(104, p.getFornecedor().getCodigo());

        devolver(pa, ica);
        PedidoAvulso edicao = editar(ica, ica.findViewById(R.id.lvLista), 0);
        assertEquals("104", texto(edicao, R.id.edtCodForn));
        // Area C3 was never typed: it came with supplier 104. Editing shows it and saves it again.
        assertEquals("C3", texto(edicao, R.id.edtAreaForn));
        edicao.findViewById(R.id.btnEnvioPost).performClick();
        assertEquals("C3", pedidos(edicao).get(0).getArea());
    }

    @Test
    public void edicaoMostraECorrigeOPedido() throws Exception {
        ItemCompraActivity ica = abrirItem(abrirPedido(abrirOrdens(carregarTudo()), 1), 0);
        PedidoAvulso pa = novoPedido(ica);
        digitar(pa, R.id.edtCodForn, "101");
        digitar(pa, R.id.edtQtde, "8");
        ((EditText) pa.findViewById(R.id.edtDataSaida)).setText("15/03/2030");
        pa.findViewById(R.id.btnEnvioPost).performClick();
        devolver(pa, ica);
        // The order date is kept to prove that editing preserves it.
        String dataPedido = pedidos(pa).get(0).getDataPedido();

        PedidoAvulso edicao = editar(ica, ica.findViewById(R.id.lvLista), 0);
        assertEquals("101", texto(edicao, R.id.edtCodForn));
        assertEquals("8.0", texto(edicao, R.id.edtQtde));
        assertEquals("15/03/2030", texto(edicao, R.id.edtDataSaida));
        digitar(edicao, R.id.edtQtde, "9");
        edicao.findViewById(R.id.btnEnvioPost).performClick();
        // Editing rewrites the same Pedido, so there is still one row, now with quantity 9.
        assertEquals(1, pedidos(edicao).size());
        assertEquals(9.0, pedidos(edicao).get(0).getQuantidade(), 0);
        assertEquals(dataPedido, pedidos(edicao).get(0).getDataPedido());
    }
}
