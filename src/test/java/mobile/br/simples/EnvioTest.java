/*
 * Runs the background sync tasks directly against the server. EnviarPedidos sends only NAO_ENVIADO
 * orders and marks them ENVIADO, and leaves them unchanged when the server is down.
 * ConsultarStatusPedidos turns the server's answer into ACEITO or REJEITADO, and
 * EnviarCancelamentos posts cancelled items apart from orders. pedido stores one order of 5 units
 * of product 1001 for company 1, with the given number, supplier and status.
 */
package mobile.br.simples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobile.br.simples.dao.EmpresaDao;
import mobile.br.simples.dao.FornecedorDao;
import mobile.br.simples.dao.ItemCompraDao;
import mobile.br.simples.dao.PedidoDao;
import mobile.br.simples.dao.ProdutoDao;
import mobile.br.simples.model.Empresa;
import mobile.br.simples.model.Fornecedor;
import mobile.br.simples.model.ItemCompra;
import mobile.br.simples.model.Pedido;
import mobile.br.simples.model.Produto;
import mobile.br.simples.sincronizacao.ConsultarStatusPedidos;
import mobile.br.simples.sincronizacao.EnviarCancelamentos;
import mobile.br.simples.sincronizacao.EnviarPedidos;

@RunWith(RobolectricTestRunner.class)
public class EnvioTest extends Apoio {

    private Pedido pedido(MainActivity main, long numero, long fornecedor, Pedido.StatusPedido status) throws Exception {
        Pedido p = new Pedido();
        p.setNumero(numero);
        p.setProduto((Produto) new ProdutoDao(main).getByCod(1001));
        p.setFornecedor((Fornecedor) new FornecedorDao(main).getByCod(fornecedor));
        p.setEmpresa((Empresa) new EmpresaDao(main).getByCod(1));
        p.setQuantidade(5);
        p.setStatus(status);
        new PedidoDao(main).insert(p);
        return p;
    }

    @Test
    public void enviaPedidosNaoEnviadosEMarcaEnviado() throws Exception {
        MainActivity main = carregarTudo();
        Pedido aberto = pedido(main, 201, 101, Pedido.StatusPedido.ABERTO);
        Pedido naoEnviado = pedido(main, 202, 101, Pedido.StatusPedido.NAO_ENVIADO);
        new EnviarPedidos(main).execute();
        PedidoDao pDao = new PedidoDao(main);
        esperar(() -> pDao.getPedidosByNumero(202).getStatus() == Pedido.StatusPedido.ENVIADO);
        // The ABERTO order 201 is never sent. The server holds only 202, keyed by order number.
        assertEquals(Pedido.StatusPedido.ABERTO, pDao.getPedidosByNumero(201).getStatus());
        assertEquals(1, servidor.pedidos.size());
        assertEquals(1001L, ((Number) servidor.pedidos.get(202L).get("idProduto")).longValue());
    }

    @Test
    public void envioRecusadoDeixaOsPedidosComoEstavam() throws Exception {
        MainActivity main = carregarTudo();
        pedido(main, 203, 101, Pedido.StatusPedido.NAO_ENVIADO);
        servidor.parar();
        EnviarPedidos tarefa = new EnviarPedidos(main);
        tarefa.execute();
        // A failed send changes no order, so the test waits for the task to finish instead of
        // waiting for a status.
        esperar(() -> tarefa.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(Pedido.StatusPedido.NAO_ENVIADO, new PedidoDao(main).getPedidosByNumero(203).getStatus());
    }

    @Test
    public void statusAceitoOuRejeitado() throws Exception {
        MainActivity main = carregarTudo();
        Fornecedor local = new Fornecedor();
        local.setCodigo(999);
        local.setRazao_social("Fornecedor sem cadastro na empresa");
        // Supplier 999 exists only on the device. Order 205, which uses it, is expected back
        // REJEITADO, while 204 with supplier 101 is ACEITO.
        new FornecedorDao(main).salvar(local);
        pedido(main, 204, 101, Pedido.StatusPedido.NAO_ENVIADO);
        pedido(main, 205, 999, Pedido.StatusPedido.NAO_ENVIADO);
        new EnviarPedidos(main).execute();
        PedidoDao pDao = new PedidoDao(main);
        esperar(() -> pDao.getPedidosByNumero(205).getStatus() == Pedido.StatusPedido.ENVIADO);

        new ConsultarStatusPedidos(main).execute();
        esperar(() -> pDao.getPedidosByNumero(205).getStatus() == Pedido.StatusPedido.REJEITADO);
        // statusRecebimento keeps the server's letter, "R" or "A", next to the mapped status.
        assertEquals("R", pDao.getPedidosByNumero(205).getStatusRecebimento());
        assertEquals(Pedido.StatusPedido.ACEITO, pDao.getPedidosByNumero(204).getStatus());
        assertEquals("A", pDao.getPedidosByNumero(204).getStatusRecebimento());
    }

    @Test
    public void cancelamentosVaoParaSuaRota() throws Exception {
        MainActivity main = carregarTudo();
        ItemCompraDao iDao = new ItemCompraDao(main);
        ItemCompra item = iDao.getItemCompra(5003);
        item.setStatus(ItemCompra.StatusCompra.CANCELADO);
        iDao.update(item);
        // Item 5003 is marked CANCELADO before the task runs. Afterwards it is ENVIADO, the server
        // lists it among cancellations, and no order is posted.
        new EnviarCancelamentos(main, 0).execute();
        esperar(() -> iDao.getItemCompra(5003).getStatus() == ItemCompra.StatusCompra.ENVIADO);
        assertTrue(servidor.cancelamentos.containsKey(5003L));
        assertTrue(servidor.pedidos.isEmpty());
    }
}
