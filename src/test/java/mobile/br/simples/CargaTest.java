/*
 * Exercises the data load from the server. It covers resolving and keeping the server address,
 * full and partial loads that group items into purchase orders, and a full load split into blocks.
 * It also covers zip extraction of files inside a folder that has no folder entry, recreation of
 * an incomplete or outdated database, and the error shown for a refused device. Most tests start
 * from carregarTudo and then count rows through the DAOs.
 */
package mobile.br.simples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mobile.br.simples.Util.FileUtil;
import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.dao.ConfiguracaoDao;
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
        // Waits until the callback reports true; a failed lookup never sets the flag.
        esperar(() -> resultado[0]);
        assertEquals("http://127.0.0.1:" + servidor.porta() + "/servico", InternetUtil.urlBase);

        // The server is stopped and the in-memory URL is cleared. obterDadosServidor is still
        // expected to succeed, restoring urlBase from the address stored in the default shared
        // preferences under "servidor".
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
        // Orders become "id status" strings and are sorted, so the check does not depend on the
        // order getAll returns them in.
        List<String> ids = new ArrayList<>();
        for (Object o : new OrdemCompraDao(main).getAll())
            ids.add(((OrdemCompra) o).getId() + " " + ((OrdemCompra) o).getStatus());
        ids.sort(null);
        assertEquals("[1_1_1001_7 ABERTO, 1_1_1002_7 ABERTO, 1_1_1003_8 ABERTO, 2_1_1004_8 ABERTO, 2_1_1005_7 ABERTO]", ids.toString());
        OrdemCompra tomate = new OrdemCompraDao(main).getOrdem("1_1_1001_7");
        assertEquals(2, tomate.getListaItens().size());
        // Two loaded orders end in _8, but only 1_1_1003_8 is expected for list 1 and buyer "8".
        List<OrdemCompra> doBruno = new OrdemCompraDao(main).getNaoFinalizadosByListaComprador(1, "8");
        assertEquals(1, doBruno.size());
        assertEquals("1_1_1003_8", doBruno.get(0).getId());
    }

    @Test
    public void cargaParcialAcrescentaItensEOrdens() throws Exception {
        MainActivity main = carregarTudo();
        // Appended to the server's item data after the first load. Item 5008 has the same product
        // and buyer as 1_1_1003_8, while 5009 and 5010 repeat product 1001 for buyer "7".
        acrescentarItens(",{\"id\": 5008, \"idProduto\": 1003, \"idEmpresa\": 1, \"quantidade\": 4, \"idLista\": 1, \"idCompradorOrigem\": \"8\"}"
                + ",{\"id\": 5009, \"idProduto\": 1001, \"idEmpresa\": 1, \"quantidade\": 3, \"idLista\": 1, \"idCompradorOrigem\": \"7\"}"
                + ",{\"id\": 5010, \"idProduto\": 1001, \"idEmpresa\": 1, \"quantidade\": 2, \"idLista\": 1, \"idCompradorOrigem\": \"7\"}");

        OrdemCompraActivity oca = abrirOrdens(main);
        // The update button runs a partial load. Its success dialog is closed before the database
        // is read.
        oca.findViewById(R.id.btnAtualizar).performClick();
        clicar(dialogo(oca.getString(R.string.msg_carga_ok)), AlertDialog.BUTTON_NEUTRAL);

        OrdemCompraDao oDao = new OrdemCompraDao(main);
        // Worked result: 5008 joins 1_1_1003_8, which now has 2 items. 5009 and 5010 open
        // 1_2_1001_7 and 1_3_1001_7 with one item each, and 1_1_1001_7 keeps its two. Items go
        // from 7 to 10.
        assertEquals(2, oDao.getOrdem("1_1_1003_8").getListaItens().size());
        assertEquals(1, oDao.getOrdem("1_2_1001_7").getListaItens().size());
        assertEquals(1, oDao.getOrdem("1_3_1001_7").getListaItens().size());
        assertEquals(2, oDao.getOrdem("1_1_1001_7").getListaItens().size());
        assertEquals(10, new ItemCompraDao(main).getAll().size());
    }

    @Test
    public void cargaCompletaEmBlocosMontaAsMesmasOrdens() throws Exception {
        // 5101 makes 1_2 in the first block of 101 items; 5102 and 5103 come in the next one.
        StringBuilder itens = new StringBuilder(",{\"id\": 5101, \"idProduto\": 1001, \"idEmpresa\": 1, \"quantidade\": 1, \"idLista\": 1, \"idCompradorOrigem\": \"7\"}");
        // The 93 filler items have distinct products on list 2. The 7 items already in the data,
        // plus 5101, plus these 93 make exactly 101, so 5102 and 5103 fall into the next block.
        // The total is 103.
        for (int i = 1; i <= 93; i++)
            itens.append(",{\"id\": ").append(6000 + i).append(", \"idProduto\": ").append(9000 + i).append(", \"idEmpresa\": 1, \"quantidade\": 1, \"idLista\": 2, \"idCompradorOrigem\": \"8\"}");
        itens.append(",{\"id\": 5102, \"idProduto\": 1001, \"idEmpresa\": 1, \"quantidade\": 2, \"idLista\": 1, \"idCompradorOrigem\": \"7\"}");
        itens.append(",{\"id\": 5103, \"idProduto\": 1001, \"idEmpresa\": 2, \"quantidade\": 3, \"idLista\": 1, \"idCompradorOrigem\": \"7\"}");
        acrescentarItens(itens.toString());

        MainActivity main = carregarTudo();
        OrdemCompraDao oDao = new OrdemCompraDao(main);
        // 1_2 ends with two items and 1_3 with one. This shows that the second block adds to the
        // orders built by the first block instead of starting them over.
        assertEquals(2, oDao.getOrdem("1_1_1001_7").getListaItens().size());
        assertEquals(2, oDao.getOrdem("1_2_1001_7").getListaItens().size());
        assertEquals(1, oDao.getOrdem("1_3_1001_7").getListaItens().size());
        assertEquals(103, new ItemCompraDao(main).getAll().size());
    }

    @Test
    public void zipComArquivoEmPastaSemEntradaDaPasta() throws Exception {
        File zip = File.createTempFile("carga", ".zip");
        // Only "pasta/itemCompra.txt" is written, with no "pasta/" entry, so descompactarArquivos
        // has to create the parent folder itself.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pasta/itemCompra.txt"));
            out.write("[]".getBytes());
        }
        File destino = Files.createTempDirectory("destino").toFile();
        FileUtil.descompactarArquivos(zip, destino);
        assertEquals("[]", FileUtil.lerArquivo(new File(destino, "pasta/itemCompra.txt")));
    }

    @Test
    public void bancoIncompletoOuAntigoERefeito() throws Exception {
        MainActivity main = carregarTudo();
        String caminho = main.getDatabasePath("Simples.db").getPath();
        // Left with a table missing and no version: creating it again skips the tables still there.
        SQLiteDatabase banco = SQLiteDatabase.openDatabase(caminho, null, SQLiteDatabase.OPEN_READWRITE);
        banco.execSQL("DROP TABLE UNIDADE");
        banco.setVersion(0);
        banco.close();
        // The dropped table comes back empty, while all 5 orders survive.
        assertEquals(0, new UnidadeDao(main).getAll().size());
        assertEquals(5, new OrdemCompraDao(main).getAll().size());

        // An older version without one of the tables: every other table is still dropped.
        banco = SQLiteDatabase.openDatabase(caminho, null, SQLiteDatabase.OPEN_READWRITE);
        banco.execSQL("DROP TABLE CONFIGURACAO");
        // On the next open, version 18 drives the upgrade. The missing CONFIGURACAO must not stop
        // it, and the orders are expected to read back empty.
        banco.setVersion(18);
        banco.close();
        assertEquals(0, new OrdemCompraDao(main).getAll().size());
        assertEquals(0, new ConfiguracaoDao(main).getAll().size());
    }

    @Test
    public void aparelhoDesconhecidoMostraACausa() throws Exception {
        // Uses a device identifier the server refuses, so the full load started from btnCarga
        // fails.
        aparelho("aparelho-desconhecido");
        MainActivity main = iniciarApp();
        main.findViewById(R.id.btnCarga).performClick();
        // The generic error dialog comes first. Closing it must show a second dialog with the
        // exception text, and no company is stored.
        clicar(dialogo(main.getString(R.string.msg_carga_erro)), AlertDialog.BUTTON_NEUTRAL);
        dialogo("Causa: java.lang.RuntimeException: Comprador não autorizado");
        assertEquals(0, new EmpresaDao(main).getAll().size());
    }
}
