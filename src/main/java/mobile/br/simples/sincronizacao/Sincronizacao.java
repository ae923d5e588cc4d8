/*
 * Runs a data load in the background. It clears the cache and asks InternetUtil to download the
 * load files, then reads each known JSON text file from the cache directory, parses it with Gson
 * and writes the records through the matching DAO, and finally confirms receipt with the server.
 * The boolean passed to execute selects a full load: it is forwarded to the download, and it makes
 * most sections clear their tables first. The erro field is shared between the worker thread and
 * the UI callbacks, and each section sets it to a label before working so that a thrown exception
 * is appended to that label. Progress strings drive SincActivity's loading panel, and the final
 * dialog chain ends by calling the optional Result callback.
 */
package mobile.br.simples.sincronizacao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import mobile.br.simples.R;
import mobile.br.simples.Util.FileUtil;
import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.Util.OrdemCompraGenerator;
import mobile.br.simples.dao.ClassificacaoDao;
import mobile.br.simples.dao.CompradorDao;
import mobile.br.simples.dao.CompradoresDao;
import mobile.br.simples.dao.EmpresaDao;
import mobile.br.simples.dao.FornecedorDao;
import mobile.br.simples.dao.HistCompraProdDao;
import mobile.br.simples.dao.ItemCompraDao;
import mobile.br.simples.dao.ListaDao;
import mobile.br.simples.dao.OrdemCompraDao;
import mobile.br.simples.dao.ProdutoDao;
import mobile.br.simples.dao.ProdutoEstoqueDao;
import mobile.br.simples.dao.TurnoDao;
import mobile.br.simples.dao.UnidadeDao;
import mobile.br.simples.interfaces.Result;
import mobile.br.simples.model.Classificacao;
import mobile.br.simples.model.Comprador;
import mobile.br.simples.model.Compradores;
import mobile.br.simples.model.Empresa;
import mobile.br.simples.model.Fornecedor;
import mobile.br.simples.model.HistCompraProdImp;
import mobile.br.simples.model.ItemCompra;
import mobile.br.simples.model.ItemCompraImp;
import mobile.br.simples.model.Lista;
import mobile.br.simples.model.OrdemCompra;
import mobile.br.simples.model.Produto;
import mobile.br.simples.model.ProdutoEstoqueImp;
import mobile.br.simples.model.Turno;
import mobile.br.simples.model.UnidadeImp;

/**
 * The task parameter is the full-load flag, the progress values are label, maximum or step
 * strings, and the result is whether the whole load and its confirmation succeeded.
 */
public class Sincronizacao extends AsyncTask<Boolean, String, Boolean> {
    private SincActivity activity;
    private Result onResult;
    /**
     * Holds the label of the section being imported, or the failure reason; it starts empty and is
     * shown as the cause when the task fails.
     */
    private String erro = "";

    /**
     * Without a callback the task only shows its dialogs when it ends.
     */
    public Sincronizacao(SincActivity activity) {
        this.activity = activity;
        this.onResult = null;
    }
    public Sincronizacao(SincActivity activity, Result onResult) {
        this.activity = activity;
        this.onResult = onResult;
    }

    /**
     * Background of imgLoading, started in onPreExecute and stopped in onPostExecute; the cast
     * needs that view's background to be an AnimationDrawable.
     */
    AnimationDrawable animation;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.llContent.setEnabled(false);
        activity.pbLoading.setVisibility(View.INVISIBLE);
        activity.llLoading.setVisibility(View.VISIBLE);
        animation = (AnimationDrawable) activity.imgLoading.getBackground();
        animation.start();
        activity.tvLoading.setText("Baixando Arquivos...");
        activity.setComponentsEnabled(false);
    }

    @Override
    protected void onPostExecute(final Boolean sucesso) {
        super.onPostExecute(sucesso);
        animation.stop();
        activity.llContent.setEnabled(true);
        activity.llLoading.setVisibility(View.GONE);
        activity.setComponentsEnabled(true);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.atencao)
                .setMessage(sucesso ? R.string.msg_carga_ok:R.string.msg_carga_erro)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // On failure a second dialog shows erro, for example "Importando Produtos:
                        // " followed by the exception text, and the callback waits for that
                        // dialog's OK.
                        if (!sucesso){
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.atencao)
                                    .setMessage("Causa: "+erro)
                                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (onResult != null)
                                                onResult.onTaskResult(sucesso);
                                        }
                                    })
                                    .show();
                        }
                        else{
                            // On success the callback fires straight from the first dialog's OK.
                            if (onResult != null)
                                onResult.onTaskResult(sucesso);
                        }
                    }
                }).show();
    }

    /**
     * Sends three empty strings, which onProgressUpdate treats as one tick of the progress bar, so
     * each saved record advances the bar by one.
     */
    public void step(){
        publishProgress("","","");
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Dispatches on the number of values: one value is a phase label shown with the animation,
        // two values are a label plus the bar maximum, and anything else is a single increment.
        if (values.length == 1) {
            activity.pbLoading.setVisibility(View.INVISIBLE);
            activity.imgLoading.setVisibility(View.VISIBLE);
            activity.tvLoading.setText(values[0]);
        } else if (values.length == 2) {
            activity.pbLoading.setProgress(0);
            // The second value must be a decimal integer, such as "250" for 250 records; the bar
            // restarts at 0 so that the next 250 step calls fill it.
            activity.pbLoading.setMax(Integer.parseInt(values[1]));
            activity.pbLoading.setVisibility(View.VISIBLE);
            activity.imgLoading.setVisibility(View.INVISIBLE);
            activity.tvLoading.setText(values[0]);
        } else{
            activity.pbLoading.incrementProgressBy(1);
        }
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        InternetUtil iu = new InternetUtil(activity);
        boolean completa = params[0];
        try {
            // Clears the cache first so that files from an earlier run can't be imported again if
            // the new download omits them.
            FileUtil.limparCache(activity);
            // Downloads the load files into the cache directory; a false result skips all imports
            // and reports the fetch failure.
            if (iu.pegarCarga(completa)) {

                File dir = activity.getCacheDir();
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // Each section below runs only when its file was downloaded, so a missing file
                // leaves that table as it was, except for compradores.
                File comprador = new File(dir, "comprador.txt");
                if (comprador.exists()) {
                    erro = "Importando Comprador: ";
                    publishProgress("Carregando dados do Comprador");
                    String dados = FileUtil.lerArquivo(comprador);
                    Comprador comp = new Gson().fromJson(dados, Comprador.class);
                    CompradorDao cDao = new CompradorDao(activity);
                    // The single buyer record replaces whatever was stored, whether or not this is
                    // a full load.
                    cDao.deleteAll();
                    cDao.insert(comp);
                }

                File compradores = new File(dir, "compradores.txt");
                CompradoresDao cDao = new CompradoresDao(activity);
                // The table is cleared before the existence check, so a load without
                // compradores.txt leaves it empty.
                cDao.deleteAll();
                if (compradores.exists()) {
                    erro = "Importando Compradores: ";
                    publishProgress("Carregando dados dos Compradores");
                    String dados = FileUtil.lerArquivo(compradores);
                    Compradores[] comp = new Gson().fromJson(dados, Compradores[].class);

                    for (Compradores cp : comp) {
                        cDao.insert(cp);
                    }
                }


                File empresa = new File(dir, "empresas.txt");
                if (empresa.exists()) {
                    erro = "Importando Empresa: ";
                    publishProgress("Carregando dados de Empresas");
                    String dados = FileUtil.lerArquivo(empresa);
                    Empresa[] emp = new Gson().fromJson(dados, Empresa[].class);

                    EmpresaDao cEmp = new EmpresaDao(activity);

                    // Only a full load empties the table; a partial load hands each record to
                    // salvar on top of the existing rows.
                    if (completa)
                        cEmp.deleteAll();
                    // Switches the panel to a determinate bar sized to the record count, and step
                    // then advances it once per saved record.
                    publishProgress("Processando dados de Empresas",""+emp.length);
                    for (Empresa e : emp) {
                        cEmp.salvar(e);
                        step();
                    }
                }


                File fornecedor = new File(dir, "fornecedor.txt");
                if (fornecedor.exists()) {
                    erro = "Importando Fornecedor: ";
                    publishProgress("Carregando dados de Fornecedores");
                    String dados = FileUtil.lerArquivo(fornecedor);
                    Fornecedor[] forn = new Gson().fromJson(dados, Fornecedor[].class);

                    FornecedorDao cForn = new FornecedorDao(activity);

                    if (completa)
                        cForn.deleteAll();
                    publishProgress("Processando dados de Fornecedores", ""+forn.length);
                    for (Fornecedor e : forn) {
                        cForn.salvar(e);
                        step();
                    }
                }


                File arqLista = new File(dir, "listas.txt");
                if (arqLista.exists()) {
                    erro = "Importando Listas: ";
                    publishProgress("Carregando listas");
                    String dados = FileUtil.lerArquivo(arqLista);
                    Lista[] listas = new Gson().fromJson(dados, Lista[].class);
                    ListaDao cProd = new ListaDao(activity);

                    if (completa)
                        cProd.deleteAll();
                    publishProgress("Processando dados de listas", ""+listas.length);
                    for (Lista l : listas) {
                        cProd.salvar(l);
                        step();
                    }
                }


                File produtos = new File(dir, "produtos.txt");
                if (produtos.exists()) {
                    erro = "Importando Produtos: ";
                    publishProgress("Carregando dados de Produtos");
                    String dados = FileUtil.lerArquivo(produtos);
                    Produto[] prod = new Gson().fromJson(dados, Produto[].class);
                    ProdutoDao cProd = new ProdutoDao(activity);

                    if (completa)
                        cProd.deleteAll();
                    publishProgress("Processando dados de Produtos", ""+prod.length);
                    for (Produto e : prod) {
                        cProd.salvar(e);
                        step();
                    }
                }

                File histCompra = new File(dir, "historico.txt");
                if (histCompra.exists()) {
                    erro = "Importando Historico de Compras: ";
                    publishProgress("Carregando dados de Historico de Compras");
                    String dados = FileUtil.lerArquivo(histCompra);
                    HistCompraProdImp[] hist = new Gson().fromJson(dados, HistCompraProdImp[].class);
                    HistCompraProdDao cHist = new HistCompraProdDao(activity);
                    // History is always replaced entirely, even on a partial load, and each
                    // imported entry is converted before insert.
                    cHist.deleteAll();
                    publishProgress("Processando dados de Historico de Compras", ""+hist.length);
                    for (HistCompraProdImp e : hist) {
                        cHist.insert(e.toHistCompraProd());
                        step();
                    }
                }

                File produtosEstoque = new File(dir,"produto_estoque.txt");
                if (produtosEstoque.exists()) {
                    erro = "Importando Estoque: ";
                    publishProgress("Carregando dados de Estoques de Produtos");
                    String dados = FileUtil.lerArquivo(produtosEstoque);
                    ProdutoEstoqueImp[] prod = new Gson().fromJson(dados, ProdutoEstoqueImp[].class);
                    ProdutoEstoqueDao cProd = new ProdutoEstoqueDao(activity);
                    if (completa)
                        cProd.deleteAll();
                    publishProgress("Processando dados de Estoques de Produtos", ""+prod.length);
                    for (ProdutoEstoqueImp e : prod) {
                        // Stock and unit records go through their conversion methods before
                        // salvar, the same way history entries do.
                        cProd.salvar(e.ToProdutoEstoque());
                        step();
                    }
                }

                File unidades = new File(dir,"produto_unidades.txt");
                if (unidades.exists()) {
                    erro = "Importando Unidades: ";
                    publishProgress("Carregando dados de Unidades de Produtos");
                    String dados = FileUtil.lerArquivo(unidades);
                    UnidadeImp[] unids = new Gson().fromJson(dados, UnidadeImp[].class);
                    UnidadeDao uProd = new UnidadeDao(activity);
                    if (completa)
                        uProd.deleteAll();
                    publishProgress("Processando dados de Unidades de Produtos", ""+unids.length);
                    for (UnidadeImp e : unids) {
                        uProd.salvar(e.ToUnidade());
                        step();
                    }
                }

                File itemCompra = new File(dir, "itemCompra.txt");
                if (itemCompra.exists()) {
                    erro = "Importando Itens de Compra: ";
                    publishProgress("Carregando dados de Itens para Compra");
                    String dados = FileUtil.lerArquivo(itemCompra);
                    ItemCompraImp[] itens = new Gson().fromJson(dados, ItemCompraImp[].class);

                    // The bar maximum is twice the item count because each item ticks once when
                    // added to the generator and each order item ticks again when written; for
                    // example, 150 items give a maximum of 300.
                    publishProgress("Processando dados do Itens para Compra", ""+itens.length*2);

                    OrdemCompraGenerator gen = new OrdemCompraGenerator(activity,completa);
                    ItemCompraDao cItem = new ItemCompraDao(activity);
                    OrdemCompraDao cOrdem = new OrdemCompraDao(activity);

                    // The order and item tables are cleared only on a full load, and before any
                    // block is written, so blocks from this run are never deleted.
                    if (completa){
                        cItem.deleteAll();
                        cOrdem.deleteAll();
                    }

                    // Grava as ordens em blocos para não acumular todos os itens em memória
                    int cont = 0;
                    for (ItemCompraImp e : itens) {
                        gen.addItem(e);
                        step();
                        cont++;
                        // The flush happens after 101 items because cont is compared after
                        // incrementing; for example, 250 items give two blocks of 101 written here
                        // and the remaining 48 written after the loop.
                        if (cont > 100){
                            ArrayList<OrdemCompra> semiLista = gen.getLista();
                            for (OrdemCompra oc : semiLista) {
                                // Each order is inserted before its own items, both here and in
                                // the final flush.
                                cOrdem.inserir(oc);
                                for (ItemCompra it : oc.getListaItens()) {
                                    cItem.inserir(it);
                                    step();
                                }
                            }
                            // Later blocks look up the orders already written, as a partial load does.
                            gen = new OrdemCompraGenerator(activity,false);
                            cont = 0;
                        }
                    }

                    // Writes the items left after the last flush, always fewer than 101; for a
                    // file with under 101 items this is the only write.
                    ArrayList<OrdemCompra> lista = gen.getLista();
                    for (OrdemCompra oc : lista){
                        cOrdem.inserir(oc);
                        for (ItemCompra it: oc.getListaItens()) {
                            cItem.inserir(it);
                            step();
                        }
                    }
                }

                File turno = new File(dir,"turnos.txt");
                if (turno.exists()) {
                    erro = "Importando Turnos: ";
                    publishProgress("Carregando dados de Turnos");
                    String dados = FileUtil.lerArquivo(turno);
                    Turno[] turnos = new Gson().fromJson(dados, Turno[].class);
                    TurnoDao cTurno = new TurnoDao(activity);
                    // Shifts are always replaced entirely when their file is present, whatever the
                    // full-load flag.
                    cTurno.deleteAll();
                    publishProgress("Processando dados de Turnos",""+turnos.length);
                    for (Turno t: turnos) {
                        cTurno.insert(t);
                        step();
                    }
                }

                File classificacoes = new File(dir,"classificacoes.txt");
                if (classificacoes.exists()) {
                    erro = "Importando Classificações: ";
                    publishProgress("Carregando dados de Classificações");
                    String dados = FileUtil.lerArquivo(classificacoes);
                    Classificacao[] classif = new Gson().fromJson(dados, Classificacao[].class);
                    ClassificacaoDao cClassif = new ClassificacaoDao(activity);
                    // Classifications are also replaced entirely, independent of the full-load
                    // flag.
                    cClassif.deleteAll();
                    publishProgress("Processando dados de Classificações",""+classif.length);
                    for (Classificacao c: classif) {
                        cClassif.insert(c);
                        step();
                    }
                }



                // Confirmation is reached only after every section succeeded, because any
                // exception jumps to the catch first.
                if (iu.ConfirmarCarga())
                    return true;
                else
                    erro = "Falha ao confirmar recebimento";
            }
            else erro = "Falha ao buscar dados";
        }catch (Exception e){
            // Any parse, I/O or DAO exception stops the remaining sections, but records already
            // written stay. erro keeps the label of the failing section with the exception text
            // appended.
            Log.e("teste","teste",e);
            erro = erro+e.toString();

        }
        return false;
    }
}
