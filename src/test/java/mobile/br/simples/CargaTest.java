package mobile.br.simples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.dao.EmpresaDao;
import mobile.br.simples.dao.ItemCompraDao;
import mobile.br.simples.dao.OrdemCompraDao;
import mobile.br.simples.dao.ProdutoEstoqueDao;
import mobile.br.simples.dao.UnidadeDao;
import mobile.br.simples.model.OrdemCompra;
import mobile.br.simples.sincronizacao.BuscarDadosServidor;

@RunWith(RobolectricTestRunner.class)
public class CargaTest extends Apoio {

    @Test
    public void enderecoDoServidorFicaParaODia() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final boolean[] resultado = new boolean[1];
        new BuscarDadosServidor(main, sucesso -> resultado[0] = sucesso).execute("aparelho-ana-01");
        esperar(() -> resultado[0]);
        assertEquals("http://127.0.0.1:" + servidor.porta() + "/servico", InternetUtil.urlBase);

        servidor.parar();
        InternetUtil.urlBase = "";
        assertTrue(new InternetUtil(main).obterDadosServidor("aparelho-ana-01"));
        assertEquals("http://127.0.0.1:" + servidor.porta() + "/servico", InternetUtil.urlBase);
        assertEquals("http://127.0.0.1:" + servidor.porta() + "/servico",
                PreferenceManager.getDefaultSharedPreferences(main).getString("servidor", ""));
    }

    @Test
    public void cargaCompletaMontaAsOrdens() throws Exception {
        MainActivity main = carregarTudo();
        assertEquals(2, new EmpresaDao(main).getAll().size());
        assertEquals(5, new ProdutoEstoqueDao(main).getAll().size());
        assertEquals(7, new UnidadeDao(main).getAll().size());
        assertEquals(7, new ItemCompraDao(main).getAll().size());
        List<String> ids = new ArrayList<>();
        for (Object o : new OrdemCompraDao(main).getAll())
            ids.add(((OrdemCompra) o).getId() + " " + ((OrdemCompra) o).getStatus());
        ids.sort(null);
        assertEquals("[1_1_1001_7 ABERTO, 1_1_1002_7 ABERTO, 1_1_1003_8 ABERTO, 2_1_1004_8 ABERTO, 2_1_1005_7 ABERTO]", ids.toString());
        OrdemCompra tomate = new OrdemCompraDao(main).getOrdem("1_1_1001_7");
        assertEquals(2, tomate.getListaItens().size());
    }

    @Test
    public void cargaParcialAcrescentaItensEOrdens() throws Exception {
        MainActivity main = carregarTudo();
        String itens = new String(Files.readAllBytes(new File(dados, "itemCompra.txt").toPath()));
        itens = itens.substring(0, itens.lastIndexOf(']'))
                + ",{\"id\": 5008, \"idProduto\": 1003, \"idEmpresa\": 1, \"quantidade\": 4, \"idLista\": 1, \"idCompradorOrigem\": \"8\"}"
                + ",{\"id\": 5009, \"idProduto\": 1001, \"idEmpresa\": 1, \"quantidade\": 3, \"idLista\": 1, \"idCompradorOrigem\": \"7\"}"
                + ",{\"id\": 5010, \"idProduto\": 1001, \"idEmpresa\": 1, \"quantidade\": 2, \"idLista\": 1, \"idCompradorOrigem\": \"7\"}]";
        Files.write(new File(dados, "itemCompra.txt").toPath(), itens.getBytes("UTF-8"));

        OrdemCompraActivity oca = abrirOrdens(main);
        oca.findViewById(R.id.btnAtualizar).performClick();
        clicar(dialogo(oca.getString(R.string.msg_carga_ok)), AlertDialog.BUTTON_NEUTRAL);

        OrdemCompraDao oDao = new OrdemCompraDao(main);
        assertEquals(2, oDao.getOrdem("1_1_1003_8").getListaItens().size());
        assertEquals(1, oDao.getOrdem("1_2_1001_7").getListaItens().size());
        assertEquals(1, oDao.getOrdem("1_3_1001_7").getListaItens().size());
        assertEquals(2, oDao.getOrdem("1_1_1001_7").getListaItens().size());
        assertEquals(10, new ItemCompraDao(main).getAll().size());
    }

    @Test
    public void aparelhoDesconhecidoMostraACausa() throws Exception {
        aparelho("aparelho-desconhecido");
        MainActivity main = iniciarApp();
        main.findViewById(R.id.btnCarga).performClick();
        clicar(dialogo(main.getString(R.string.msg_carga_erro)), AlertDialog.BUTTON_NEUTRAL);
        dialogo("Causa: java.lang.RuntimeException: Comprador não autorizado");
        assertEquals(0, new EmpresaDao(main).getAll().size());
    }
}
