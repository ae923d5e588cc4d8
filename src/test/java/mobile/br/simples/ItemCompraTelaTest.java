/*
 * Covers the purchase-item screens. In PedidoActivity, closed or cancelled items only warn, the
 * stock button covers part of the need from company stock, and the history button shows a dialog
 * or a toast. In ItemCompraActivity, orders for item 5001 are created through PedidoAvulso, edited
 * and deleted, with the bought quantity and company stock kept in step, and sending the full
 * quantity finishes the item. Screens are chained with abrirOrdens, abrirPedido, abrirItem,
 * novoPedido, editar and devolver, and results are checked on widgets and through the DAOs.
 */
package mobile.br.simples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import mobile.br.simples.dao.ItemCompraDao;
import mobile.br.simples.dao.PedidoDao;
import mobile.br.simples.model.ItemCompra;
import mobile.br.simples.model.Pedido;

@RunWith(RobolectricTestRunner.class)
public class ItemCompraTelaTest extends Apoio {

    private String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void itemFechadoSoAvisa() throws Exception {
        PedidoActivity alface = abrirPedido(abrirOrdens(carregarTudo()), 0);
        linha(alface, 1).findViewById(R.id.btnPedido).performClick();
        dialogo(alface.getString(R.string.item_finalizado));
        ((ItemCompra) ((ListView) alface.findViewById(R.id.lvLista)).getAdapter().getItem(0)).setStatus(ItemCompra.StatusCompra.ENVIADO);
        linha(alface, 0).findViewById(R.id.btnPedido).performClick();
        dialogo(alface.getString(R.string.item_cancelado));
        // Neither warning may open another screen.
        assertEquals(null, shadowOf(alface).getNextStartedActivity());
    }

    @Test
    public void pedidoDoEstoqueCobreOQueFalta() throws Exception {
        PedidoActivity tomate = abrirPedido(abrirOrdens(carregarTudo()), 1);
        // Only the row with stock shows the stock button; the second row's button is INVISIBLE.
        assertEquals(View.INVISIBLE, linha(tomate, 1).findViewById(R.id.btnPedEstoque).getVisibility());
        View matriz = linha(tomate, 0);
        assertEquals(View.VISIBLE, matriz.findViewById(R.id.btnPedEstoque).getVisibility());
        matriz.findViewById(R.id.btnPedEstoque).performClick();
        // Worked: stock 5 covers 5 of the 20 missing. The row reads "5.0 / 20.0", stock drops to
        // 0, and item 5001 becomes PARCIAL.
        assertEquals("Est.: 0.0", texto(matriz, R.id.tvEstoque));
        assertEquals("5.0 / 20.0", texto(matriz, R.id.tvQuantidade));
        assertEquals("Pedido criado com sucesso", ShadowToast.getTextOfLatestToast());

        ItemCompra item = new ItemCompraDao(tomate).getItemCompra(5001);
        assertEquals(ItemCompra.StatusCompra.PARCIAL, item.getStatus());
        assertEquals(5.0, item.getQuantidade_comprada(), 0);
        assertEquals(0.0, estoqueDaMatriz(tomate), 0);
        List<Pedido> pedidos = new PedidoDao(tomate).getAll();
        assertEquals(1, pedidos.size());
        // The stock order is stored with code 36, and the server receives 36 as idStatus.
        assertEquals(36, pedidos.get(0).getCodigoCancelamento());
        assertEquals(5.0, pedidos.get(0).getQuantidade(), 0);
        // The send is asynchronous, so the test waits for the server to hold the order before
        // reading its fields.
        esperar(() -> servidor.pedidos.containsKey(pedidos.get(0).getNumero()));
        assertEquals(36L, ((Number) servidor.pedidos.get(pedidos.get(0).getNumero()).get("idStatus")).longValue());
    }

    @Test
    public void historicoOuAviso() throws Exception {
        PedidoActivity tomate = abrirPedido(abrirOrdens(carregarTudo()), 1);
        linha(tomate, 1).findViewById(R.id.btnHist).performClick();
        // Row 1 has no history and only gets a toast. Row 0 opens a dialog listing two past
        // purchases.
        assertEquals("Não há historico", ShadowToast.getTextOfLatestToast());
        linha(tomate, 0).findViewById(R.id.btnHist).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("TOMATE ITALIANO", ((TextView) d.findViewById(R.id.tvTitulo)).getText().toString());
        ListView lv = d.findViewById(R.id.lvLista);
        assertEquals(2, lv.getAdapter().getCount());
        View h = lv.getAdapter().getView(0, null, lv);
        assertEquals("Horta Viva Hortifruti Ltda", texto(h, R.id.tvFornecedor));
        assertEquals("4.50", texto(h, R.id.tvPreco));
    }

    @Test
    public void pedidosDoItemIncluirEditarExcluir() throws Exception {
        ItemCompraActivity ica = abrirItem(abrirPedido(abrirOrdens(carregarTudo()), 1), 0);
        assertEquals("Simples Matriz - Est.: 5.00", texto(ica.getWindow().getDecorView(), R.id.tvEmpresa));
        assertEquals("0.0 / 20.0", texto(ica.getWindow().getDecorView(), R.id.tvQuantidade));

        PedidoAvulso pa = novoPedido(ica);
        Intent pedidoIntent = pa.getIntent();
        // The new-order intent carries the item id and the 20 still missing.
        assertEquals(5001, pedidoIntent.getLongExtra("idoc", 0));
        assertEquals(20.0, pedidoIntent.getDoubleExtra("qtd_faltante", 0), 0);
        digitar(pa, R.id.edtCodForn, "101");
        digitar(pa, R.id.edtQtde, "8");
        pa.findViewById(R.id.btnEnvioPost).performClick();
        // btnEnvioPost saves and returns RESULT_OK. devolver hands that result back, so the header
        // reads 8 of 20.
        assertEquals(Activity.RESULT_OK, shadowOf(pa).getResultCode());
        devolver(pa, ica);
        assertEquals("8.0 / 20.0", texto(ica.getWindow().getDecorView(), R.id.tvQuantidade));

        ListView lv = ica.findViewById(R.id.lvLista);
        menu(lv, 0, ica.getString(R.string.editar));
        Intent editar = iniciada(ica);
        // Editing opens the same form with "novo" false, and qtd_faltante is still 20 while 8 are
        // ordered.
        assertEquals(false, editar.getBooleanExtra("novo", true));
        assertEquals(20.0, editar.getDoubleExtra("qtd_faltante", 0), 0);

        menu(lv, 0, ica.getString(R.string.excluir));
        clicar(dialogo(ica.getString(R.string.confirma_exclusao_pedido)), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, new PedidoDao(ica).getAll().size());
        assertEquals(0, lv.getAdapter().getCount());
        // Deleting the only order empties the list and brings the header back to 0 of 20.
        assertEquals("0.0 / 20.0", texto(ica.getWindow().getDecorView(), R.id.tvQuantidade));

        ica.findViewById(R.id.btnVoltar).performClick();
        // Leaving returns the item under "item" in the result intent, with its bought quantity
        // back at 0.
        ItemCompra item = shadowOf(ica).getResultIntent().getParcelableExtra("item");
        assertEquals(0.0, item.getQuantidade_comprada(), 0);
    }

    @Test
    public void pedidosEnviadosFinalizamOItem() throws Exception {
        ItemCompraActivity ica = abrirItem(abrirPedido(abrirOrdens(carregarTudo()), 1), 0);
        PedidoAvulso pa = novoPedido(ica);
        digitar(pa, R.id.edtCodForn, "101");
        digitar(pa, R.id.edtQtde, "20");
        // Sending all 20 at once finishes the item. Sent orders offer only the no-change menu
        // entry, and nothing is started.
        pa.findViewById(R.id.btnSalvarEnviar).performClick();
        devolver(pa, ica);
        ListView lv = ica.findViewById(R.id.lvLista);
        menu(lv, 0, ica.getString(R.string.nenhuma_alteracao_permitida));
        assertEquals(null, shadowOf(ica).getNextStartedActivity());
        // The back key also returns the item, and FINALIZADO is saved as well.
        ica.onBackPressed();
        ItemCompra item = shadowOf(ica).getResultIntent().getParcelableExtra("item");
        assertEquals(ItemCompra.StatusCompra.FINALIZADO, item.getStatus());
        assertEquals(ItemCompra.StatusCompra.FINALIZADO, new ItemCompraDao(ica).getItemCompra(5001).getStatus());
    }

    @Test
    public void editarPedidoDoEstoqueAcertaOEstoque() throws Exception {
        ItemCompraActivity ica = abrirItem(abrirPedido(abrirOrdens(carregarTudo()), 1), 0);
        PedidoAvulso pa = novoPedido(ica);
        digitar(pa, R.id.edtCodForn, "101");
        digitar(pa, R.id.edtQtde, "2");
        pa.findViewById(R.id.btnEnvioPost).performClick();
        devolver(pa, ica);
        pa = novoPedido(ica);
        ((Spinner) pa.findViewById(R.id.spEmpresa)).setSelection(6);
        digitar(pa, R.id.edtQtde, "3");
        pa.findViewById(R.id.btnEnvioPost).performClick();
        devolver(pa, ica);
        assertEquals("Simples Matriz - Est.: 2.00", texto(ica.getWindow().getDecorView(), R.id.tvEmpresa));

        // The supplier's order carries the stock as it was (5); the form shows the current 2.
        PedidoAvulso edicao = editar(ica, ica.findViewById(R.id.lvLista), 0);
        assertTrue(((TextView) edicao.findViewById(R.id.tvProduto)).getText().toString().endsWith("Est: 2.0"));
        ((Spinner) edicao.findViewById(R.id.spEmpresa)).setSelection(6);
        digitar(edicao, R.id.edtQtde, "3");
        edicao.findViewById(R.id.btnEnvioPost).performClick();
        // Moving the first order to position 6 with 3 exceeds the 2 left and is refused on the
        // field. Then 2 is accepted and empties the stock.
        assertEquals("Quantidade acima do estoque do produto", ((EditText) edicao.findViewById(R.id.edtQtde)).getError().toString());
        digitar(edicao, R.id.edtQtde, "2");
        edicao.findViewById(R.id.btnEnvioPost).performClick();
        devolver(edicao, ica);
        assertEquals("Simples Matriz - Est.: 0.00", texto(ica.getWindow().getDecorView(), R.id.tvEmpresa));
        assertEquals(0.0, estoqueDaMatriz(ica), 0);

        edicao = editar(ica, ica.findViewById(R.id.lvLista), 1);
        assertTrue(((TextView) edicao.findViewById(R.id.tvProduto)).getText().toString().endsWith("Est: 3.0"));
        // Lowering the other stock order from 3 to 1 returns 2 to stock. The item total becomes 2
        // + 1 = 3 of 20.
        digitar(edicao, R.id.edtQtde, "1");
        edicao.findViewById(R.id.btnEnvioPost).performClick();
        devolver(edicao, ica);
        assertEquals("Simples Matriz - Est.: 2.00", texto(ica.getWindow().getDecorView(), R.id.tvEmpresa));
        assertEquals(2.0, estoqueDaMatriz(ica), 0);
        assertEquals("3.0 / 20.0", texto(ica.getWindow().getDecorView(), R.id.tvQuantidade));

        // The stock order changed to another reason gives its quantity back.
        edicao = editar(ica, ica.findViewById(R.id.lvLista), 1);
        ((Spinner) edicao.findViewById(R.id.spEmpresa)).setSelection(1);
        edicao.findViewById(R.id.btnEnvioPost).performClick();
        devolver(edicao, ica);
        // Position 1 moves the order of 1 off stock, so the stock rises from 2 to 3.
        assertEquals("Simples Matriz - Est.: 3.00", texto(ica.getWindow().getDecorView(), R.id.tvEmpresa));
        assertEquals(3.0, estoqueDaMatriz(ica), 0);
    }

    @Test
    public void linhaReaproveitadaMostraOEstoqueDoOutroItem() throws Exception {
        File estoque = new File(dados, "produto_estoque.txt");
        // Gives company 2 four units of product 1001 in the server data, so the second row also
        // has stock.
        Files.write(estoque.toPath(), new String(Files.readAllBytes(estoque.toPath()), "UTF-8")
                .replace("\"idProduto\": 1001, \"idEmpresa\": 2, \"quantidade\": 0", "\"idProduto\": 1001, \"idEmpresa\": 2, \"quantidade\": 4").getBytes("UTF-8"));
        PedidoActivity tomate = abrirPedido(abrirOrdens(carregarTudo()), 1);
        View matriz = linha(tomate, 0);
        matriz.findViewById(R.id.btnPedEstoque).performClick();
        ListView lv = tomate.findViewById(R.id.lvLista);
        // The first row's view is passed as convertView, so the adapter reuses it for row 1. The
        // button must follow row 1's own stock and stay visible and enabled, whatever row 0 left
        // after its stock was used.
        View filial = lv.getAdapter().getView(1, matriz, lv);
        assertEquals(View.VISIBLE, filial.findViewById(R.id.btnPedEstoque).getVisibility());
        assertTrue(filial.findViewById(R.id.btnPedEstoque).isEnabled());
    }
}
