/*
 * Drives the sent-orders screen. It covers list rows, status icons and the filter checkbox, and a
 * replacement order whose product was not found. It also covers sending plus status query,
 * deleting confirmed orders and resending the rest, resending one order from the context menu, and
 * editing or deleting an order with the effect on item 5001's bought quantity. abrir builds the
 * shared fixture through the screens and opens Enviados from the intent MainActivity started.
 * lista, linhas and icone read results back through the list adapter.
 */
package mobile.br.simples;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mobile.br.simples.adapter.EnviadosAdapter;
import mobile.br.simples.dao.ItemCompraDao;
import mobile.br.simples.dao.PedidoDao;
import mobile.br.simples.dao.ProdutoDao;
import mobile.br.simples.model.Pedido;
import mobile.br.simples.model.Produto;

@RunWith(RobolectricTestRunner.class)
public class EnviadosTest extends Apoio {

    /**
     * Kept in a field so the esperar lambdas and the DAOs in each test can reach the activity that
     * abrir or the test created.
     */
    private MainActivity main;

    /** Two orders of TOMATE ITALIANO at Simples Matriz: 001 kept open (3), 002 sent (4). */
    private Enviados abrir() throws Exception {
        main = carregarTudo();
        ItemCompraActivity ica = abrirItem(abrirPedido(abrirOrdens(main), 1), 0);
        for (String qtd : new String[]{"3", "4"}) {
            PedidoAvulso pa = novoPedido(ica);
            digitar(pa, R.id.edtCodForn, "101");
            digitar(pa, R.id.edtQtde, qtd);
            // Quantity 3 goes through btnEnvioPost and stays open. Quantity 4 goes through
            // btnSalvarEnviar and is sent, so exactly one sent order is awaited next.
            pa.findViewById(qtd.equals("3") ? R.id.btnEnvioPost : R.id.btnSalvarEnviar).performClick();
        }
        // Sending runs in the background. Waiting here keeps the list from being read before the
        // 4.0 order is marked sent.
        esperar(() -> new PedidoDao(main).getPedidosEnviados().size() == 1);
        main.findViewById(R.id.btnEnviados).performClick();
        return Robolectric.buildActivity(Enviados.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private ListView lista(Enviados e) {
        return e.findViewById(R.id.lvEnviados);
    }

    private List<String> linhas(Enviados e) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lista(e).getAdapter().getCount(); i++) {
            Pedido p = (Pedido) lista(e).getAdapter().getItem(i);
            // Quantities are doubles, so rows read like "4.0 ENVIADO".
            l.add(p.getQuantidade() + " " + p.getStatus());
        }
        return l;
    }

    private int icone(Enviados e, int posicao) {
        View v = lista(e).getAdapter().getView(posicao, null, lista(e));
        // Builds the row view and returns the resource id its status icon background was created
        // from, for comparison with R.drawable ids.
        return shadowOf(((ImageView) v.findViewById(R.id.ivStatus)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void linhaDoAdaptadorDeEnviados() throws Exception {
        main = carregarTudo();
        Pedido p = new Pedido();
        p.setProduto((Produto) new ProdutoDao(main).getByCod(1001));
        ListView lv = new ListView(main);
        // The row for a bare order of product 1001 must show code, name and unit, and wire a
        // listener on btnNaoEnviado.
        View linha = new EnviadosAdapter("", main, new ArrayList<>(List.of(p))).getView(0, null, lv);
        assertEquals("1001 - TOMATE ITALIANO : CX 20KG", ((TextView) linha.findViewById(R.id.listaPedidoStatus)).getText().toString());
        assertEquals(true, linha.findViewById(R.id.btnNaoEnviado).hasOnClickListeners());
    }

    @Test
    public void listaComIconesEFiltro() throws Exception {
        Enviados e = abrir();
        // The sent order is listed first, and each row's icon follows its status.
        assertEquals("[4.0 ENVIADO, 3.0 ABERTO]", linhas(e).toString());
        assertEquals(R.drawable.enviado, icone(e, 0));
        assertEquals(R.drawable.naoenviado, icone(e, 1));
        ((CheckBox) e.findViewById(R.id.ckFiltro)).setChecked(true);
        // Checking the filter leaves only the order not yet sent. The list is refreshed
        // asynchronously, hence the waits.
        esperar(() -> linhas(e).toString().equals("[3.0 ABERTO]"));
        ((CheckBox) e.findViewById(R.id.ckFiltro)).setChecked(false);
        esperar(() -> linhas(e).size() == 2);
    }

    @Test
    public void trocaSemProdutoSubstitutoAparece() throws Exception {
        main = carregarTudo();
        PedidoAvulso pa = novoPedido(abrirItem(abrirPedido(abrirOrdens(main), 1), 0));
        ((Spinner) pa.findViewById(R.id.spEmpresa)).setSelection(7);
        digitar(pa, R.id.edtCodProd, "9999");
        clicar(dialogo(pa.getString(R.string.produto_nao_localizado)), AlertDialog.BUTTON_NEUTRAL);
        digitar(pa, R.id.edtCodForn, "101");
        digitar(pa, R.id.edtQtde, "2");
        pa.findViewById(R.id.btnEnvioPost).performClick();

        main.findViewById(R.id.btnEnviados).performClick();
        Enviados e = Robolectric.buildActivity(Enviados.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View v = lista(e).getAdapter().getView(0, null, lista(e));
        assertEquals("Troca de Produto\nnão encontrado", ((TextView) v.findViewById(R.id.tvFornecedor)).getText().toString());
    }

    @Test
    public void atualizarEnviaConsultaEApagaOsConfirmados() throws Exception {
        Enviados e = abrir();
        // One click sends pending orders and then queries status, giving two dialogs in that
        // order. The 4.0 order comes back ACEITO.
        e.findViewById(R.id.btnAtualizaInfo).performClick();
        clicar(dialogo(e.getString(R.string.msg_pedido_enviado)), AlertDialog.BUTTON_NEUTRAL);
        clicar(dialogo(e.getString(R.string.msg_status_consultado)), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("[4.0 ACEITO, 3.0 ABERTO]", linhas(e).toString());
        assertEquals(R.drawable.aceito, icone(e, 0));

        // Accepted orders offer only the no-change entry in the context menu.
        menu(lista(e), 0, e.getString(R.string.nenhuma_alteracao_permitida));
        e.findViewById(R.id.btnApagarEnviados).performClick();
        clicar(dialogo(e.getString(R.string.msg_confirma_exclusao_confirmados)), AlertDialog.BUTTON_POSITIVE);
        assertEquals("[3.0 ABERTO]", linhas(e).toString());

        e.findViewById(R.id.btnReenviaPedido).performClick();
        clicar(dialogo(e.getString(R.string.msg_pedido_enviado)), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("[3.0 ENVIADO]", linhas(e).toString());
    }

    @Test
    public void reenviarUmPedidoEnviado() throws Exception {
        Enviados e = abrir();
        long numero = ((Pedido) lista(e).getAdapter().getItem(0)).getNumero();
        // Clearing the server's record first proves that the single entry seen afterwards comes
        // from this resend.
        servidor.pedidos.clear();
        menu(lista(e), 0, e.getString(R.string.reenviar));
        clicar(dialogo(e.getString(R.string.confirma_reenvio_pedido)), AlertDialog.BUTTON_POSITIVE);
        clicar(dialogo(e.getString(R.string.msg_pedido_enviado)), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, servidor.pedidos.size());
        assertEquals(Pedido.StatusPedido.ENVIADO, new PedidoDao(e).getPedidosByNumero(numero).getStatus());
    }

    @Test
    public void editarEExcluirRecalculamOItem() throws Exception {
        Enviados e = abrir();
        PedidoAvulso edicao = editar(e, lista(e), 1);
        digitar(edicao, R.id.edtQtde, "6");
        edicao.findViewById(R.id.btnEnvioPost).performClick();
        devolver(edicao, e);
        assertEquals("[4.0 ENVIADO, 6.0 ABERTO]", linhas(e).toString());
        // Worked: editing the open order from 3 to 6 gives 4 sent + 6 open = 10 bought on item
        // 5001. Deleting it below leaves 4.
        assertEquals(10.0, new ItemCompraDao(e).getItemCompra(5001).getQuantidade_comprada(), 0);

        menu(lista(e), 1, e.getString(R.string.excluir));
        clicar(dialogo(e.getString(R.string.confirma_exclusao_pedido)), AlertDialog.BUTTON_POSITIVE);
        assertEquals("[4.0 ENVIADO]", linhas(e).toString());
        assertEquals(4.0, new ItemCompraDao(e).getItemCompra(5001).getQuantidade_comprada(), 0);
    }
}
