/*
 * Drives the purchase-order list (OrdemCompraActivity) and the order detail screen
 * (PedidoActivity) under Robolectric. Spinner changes and the text filter refill the list
 * asynchronously, so most checks poll with esperar instead of asserting at once. The detail screen
 * works on the ItemCompra rows of one order. On save or back it derives the order status from
 * those rows and stores it through OrdemCompraDao. It then returns the order, and the list updates
 * or drops that row. Database failures are expected to raise a warning dialog.
 */
package mobile.br.simples;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import mobile.br.simples.dao.OrdemCompraDao;
import mobile.br.simples.model.Compradores;
import mobile.br.simples.model.ItemCompra;
import mobile.br.simples.model.OrdemCompra;

@RunWith(RobolectricTestRunner.class)
public class OrdemCompraTelaTest extends Apoio {

    /**
     * Collects the product description of each row the adapter holds, in adapter order, so a test
     * can compare the list as text such as "[ALFACE CRESPA, TOMATE ITALIANO]". Each row is cast to
     * OrdemCompra. An adapter must already be set, which is why filtroDigitadoDuranteACarga waits
     * for one first.
     */
    private List<String> linhas(Activity a) {
        ListView lv = a.findViewById(R.id.lvLista);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            l.add(((OrdemCompra) lv.getAdapter().getItem(i)).getProduto().getDescricao());
        return l;
    }

    @Test
    public void supervisorFiltraPorCompradorETexto() throws Exception {
        OrdemCompraActivity oca = abrirOrdens(carregarTudo());
        // Without a device override, the buyer filter row is shown and buyer 7 is preselected.
        // Only buyer 7's two orders are listed.
        assertEquals(View.VISIBLE, oca.findViewById(R.id.llFiltroComprador).getVisibility());
        Spinner spComprador = oca.findViewById(R.id.spComprador);
        assertEquals(7, ((Compradores) spComprador.getSelectedItem()).getId());
        assertEquals("[ALFACE CRESPA, TOMATE ITALIANO]", linhas(oca).toString());

        // Picking the second buyer refills the list off the main thread, so the result is polled
        // rather than asserted at once.
        spComprador.setSelection(1);
        esperar(() -> linhas(oca).toString().equals("[BANANA PRATA]"));

        spComprador.setSelection(0);
        // Waiting for buyer 7's two rows first makes the text filter below apply to that list and
        // not to the one before it.
        esperar(() -> linhas(oca).size() == 2);
        ((EditText) oca.findViewById(R.id.edtFiltro)).setText("1001");
        // "1001" matches a product code rather than a description, so the filter looks at codes
        // too.
        esperar(() -> linhas(oca).toString().equals("[TOMATE ITALIANO]"));
        ((EditText) oca.findViewById(R.id.edtFiltro)).setText("alface");
        // Lower-case "alface" still matches ALFACE CRESPA, so the match ignores case.
        esperar(() -> linhas(oca).toString().equals("[ALFACE CRESPA]"));
    }

    @Test
    public void compradorSemSupervisaoVeTodaALista() throws Exception {
        // With this device the buyer filter is hidden and the list holds every buyer's orders:
        // three rows instead of two.
        aparelho("aparelho-bruno-02");
        OrdemCompraActivity oca = abrirOrdens(carregarTudo());
        assertEquals(View.GONE, oca.findViewById(R.id.llFiltroComprador).getVisibility());
        assertEquals("[ALFACE CRESPA, BANANA PRATA, TOMATE ITALIANO]", linhas(oca).toString());
        ((Spinner) oca.findViewById(R.id.spLista)).setSelection(1);
        // The second entry of spLista is another purchase list with other products, loaded
        // asynchronously like the buyer change.
        esperar(() -> linhas(oca).toString().equals("[ARROZ TIPO 1 5KG, LEITE INTEGRAL 1L]"));
    }

    @Test
    public void ordemEmOutroStatusFicaBloqueada() throws Exception {
        OrdemCompraActivity oca = abrirOrdens(carregarTudo());
        ListView lv = oca.findViewById(R.id.lvLista);
        ((OrdemCompra) lv.getAdapter().getItem(0)).setStatus(OrdemCompra.Status.FINALIZADO);
        // The FINALIZADO status was set only on the adapter's object, not saved. The block
        // therefore comes from the row object the list holds.
        lv.performItemClick(null, 0, 0);
        dialogo(oca.getString(R.string.msg_bloqueio_status));
        // The warning dialog is expected and no detail screen may be started.
        assertEquals(null, shadowOf(oca).getNextStartedActivity());
    }

    @Test
    public void pedidoMostraEmpresasESalvaOStatus() throws Exception {
        OrdemCompraActivity oca = abrirOrdens(carregarTudo());
        ListView lv = oca.findViewById(R.id.lvLista);
        // Row 1 of buyer 7's list is TOMATE ITALIANO, stored as order "1_1_1001_7".
        PedidoActivity pa = abrirPedido(oca, 1);
        Intent i = pa.getIntent();
        // The header reads "code - description : packaging", and the quantity is shown as a
        // double, "30.0".
        assertEquals("1001 - TOMATE ITALIANO : CX 20KG", ((TextView) pa.findViewById(R.id.tvProduto)).getText().toString());
        assertEquals("30.0", ((TextView) pa.findViewById(R.id.tvQuantidade)).getText().toString());
        ListView itens = pa.findViewById(R.id.lvLista);
        View linha = itens.getAdapter().getView(0, null, itens);
        assertEquals("Simples Matriz", ((TextView) linha.findViewById(R.id.tvEmpresa)).getText().toString());
        assertEquals("Est.: 5.0", ((TextView) linha.findViewById(R.id.tvEstoque)).getText().toString());
        // Each company row shows "bought / to buy", here 0.0 of 20.0 before any purchase.
        assertEquals("0.0 / 20.0", ((TextView) linha.findViewById(R.id.tvQuantidade)).getText().toString());

        // One company bought in part, the other finished: the order is PARCIAL.
        ((ItemCompra) itens.getAdapter().getItem(0)).setQuantidade_comprada(8);
        ((ItemCompra) itens.getAdapter().getItem(1)).setStatus(ItemCompra.StatusCompra.FINALIZADO);
        // One item partly bought (8 of 20) and the other FINALIZADO must give the order PARCIAL
        // when saved.
        pa.findViewById(R.id.btnSalvarEnviar).performClick();
        assertEquals(OrdemCompra.Status.PARCIAL, new OrdemCompraDao(pa).getOrdem("1_1_1001_7").getStatus());
        // RESULT_OK is what lets the list take the changed order back.
        assertEquals(Activity.RESULT_OK, shadowOf(pa).getResultCode());

        devolver(pa, oca);
        // After the result is delivered, row 1 carries the new status in the existing adapter.
        assertEquals(OrdemCompra.Status.PARCIAL, ((OrdemCompra) lv.getAdapter().getItem(1)).getStatus());
    }

    @Test
    public void pedidoAbertoPeloFiltroVoltaParaASuaLinha() throws Exception {
        // The extra item for product 1001 and buyer "7" makes the filter "tomate" match two rows.
        acrescentarItens(",{\"id\": 5008, \"idProduto\": 1001, \"idEmpresa\": 1, \"quantidade\": 4, \"idLista\": 1, \"idCompradorOrigem\": \"7\"}");
        OrdemCompraActivity oca = abrirOrdens(carregarTudo());
        ListView lv = oca.findViewById(R.id.lvLista);
        ((EditText) oca.findViewById(R.id.edtFiltro)).setText("tomate");
        esperar(() -> linhas(oca).size() == 2);
        // Both ids are kept so the final check can prove that neither row moved after the edit.
        String id = ((OrdemCompra) lv.getAdapter().getItem(1)).getId();
        String outra = ((OrdemCompra) lv.getAdapter().getItem(0)).getId();
        PedidoActivity pa = abrirPedido(oca, 1);
        ((ItemCompra) ((ListView) pa.findViewById(R.id.lvLista)).getAdapter().getItem(0)).setQuantidade_comprada(1);
        pa.findViewById(R.id.btnSalvarEnviar).performClick();
        devolver(pa, oca);
        // While filtered, the edited order must stay at index 1 with its new status.
        esperar(() -> ((OrdemCompra) lv.getAdapter().getItem(1)).getStatus() == OrdemCompra.Status.PARCIAL);
        assertEquals(id, ((OrdemCompra) lv.getAdapter().getItem(1)).getId());

        ((EditText) oca.findViewById(R.id.edtFiltro)).setText("");
        esperar(() -> linhas(oca).size() == 3);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            ids.add(((OrdemCompra) lv.getAdapter().getItem(i)).getId());
        // Cleared of the filter, the list shows 1002's order, then the two tomato orders in their
        // filtered order. The edited order went back to its own place.
        assertEquals("[1_1_1002_7, " + outra + ", " + id + "]", ids.toString());
    }

    @Test
    public void filtroDigitadoDuranteACarga() throws Exception {
        MainActivity main = carregarTudo();
        List<Runnable> tarefas = new ArrayList<>();
        // Each AsyncTask body is queued in tarefas instead of run. The filter can then be typed
        // before the load finishes, which is what running the queue afterwards simulates.
        ShadowPausedAsyncTask.overrideExecutor(tarefas::add);
        main.findViewById(R.id.btnOrdemCompra).performClick();
        OrdemCompraActivity oca = Robolectric.buildActivity(OrdemCompraActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) oca.findViewById(R.id.edtFiltro)).setText("tomate");
        for (Runnable r : tarefas)
            r.run();
        esperar(() -> ((ListView) oca.findViewById(R.id.lvLista)).getAdapter() != null);
        // The text typed before the load must still apply once the adapter exists: 2 tomato rows,
        // not all 3.
        assertEquals(2, linhas(oca).size());
    }

    @Test
    public void falhaDoBancoAvisa() throws Exception {
        OrdemCompraActivity oca = abrirOrdens(carregarTudo());
        PedidoActivity pa = abrirPedido(oca, 1);
        // Without the ORDEM_COMPRA table, every later save or list read on this database fails.
        new OrdemCompraDao(pa).getWritableDatabase().execSQL("DROP TABLE ORDEM_COMPRA");
        pa.findViewById(R.id.btnSalvarEnviar).performClick();
        clicar(dialogo(pa.getString(R.string.msg_erro_salvar_pedido)), AlertDialog.BUTTON_NEUTRAL);
        // Back also tries to save. After the second warning the screen must still be open.
        pa.onBackPressed();
        clicar(dialogo(pa.getString(R.string.msg_erro_salvar_pedido)), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(false, pa.isFinishing());

        ((Spinner) oca.findViewById(R.id.spLista)).setSelection(1);
        // On the list screen the failed read ends with the activity finishing once the warning is
        // dismissed.
        clicar(dialogo(oca.getString(R.string.msg_erro_lista_compra)), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(true, oca.isFinishing());
    }

    @Test
    public void statusDoPedidoSegueOsItens() throws Exception {
        OrdemCompraActivity oca = abrirOrdens(carregarTudo());
        PedidoActivity pa = abrirPedido(oca, 1);
        Intent i = pa.getIntent();
        // Leaving without changing any item keeps the stored order ABERTO.
        pa.onBackPressed();
        assertEquals(OrdemCompra.Status.ABERTO, new OrdemCompraDao(pa).getOrdem("1_1_1001_7").getStatus());

        // The same intent reopens the detail screen for the same order.
        pa = Robolectric.buildActivity(PedidoActivity.class, i).setup().get();
        ListView itens = pa.findViewById(R.id.lvLista);
        ((ItemCompra) itens.getAdapter().getItem(0)).setStatus(ItemCompra.StatusCompra.ENVIADO);
        ((ItemCompra) itens.getAdapter().getItem(1)).setStatus(ItemCompra.StatusCompra.FINALIZADO);
        // One item ENVIADO and the other FINALIZADO give an order FINALIZADO.
        pa.onBackPressed();
        assertEquals(OrdemCompra.Status.FINALIZADO, new OrdemCompraDao(pa).getOrdem("1_1_1001_7").getStatus());
        // The order goes back to the list as the parcelable extra "ordem".
        assertEquals(OrdemCompra.Status.FINALIZADO, ((OrdemCompra) shadowOf(pa).getResultIntent().getParcelableExtra("ordem")).getStatus());
        devolver(pa, oca);
        // The finished order leaves the list, so only ALFACE CRESPA remains.
        assertEquals("[ALFACE CRESPA]", linhas(oca).toString());
    }
}
