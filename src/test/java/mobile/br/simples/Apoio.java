package mobile.br.simples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import mobile.br.simples.Util.InternetUtil;
import mobile.br.simples.dao.ProdutoDao;
import mobile.br.simples.model.Produto;
import mobile.br.simples.model.ProdutoEstoque;
import servidor.ServidorEmpresa;

/**
 * The device's part under Robolectric (device id, battery, looper) and the company server's
 * stand-in, started on this machine over a copy of its data.
 */
public abstract class Apoio {
    protected ServidorEmpresa servidor;
    protected File dados;
    protected Application app;

    @Before
    public void iniciarServidor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dados = Files.createTempDirectory("dados").toFile();
        for (File f : new File("stubs/servidor/dados").listFiles())
            Files.copy(f.toPath(), new File(dados, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        servidor = new ServidorEmpresa(0, dados);
        InternetUtil.urlAdmin = "http://127.0.0.1:" + servidor.porta() + "/admin";
        aparelho("aparelho-ana-01");
        Intent bateria = new Intent(Intent.ACTION_BATTERY_CHANGED);
        bateria.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        bateria.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(bateria);
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    /** Starts the app as its launcher does and waits for its start-up tasks' loading view to go. */
    protected MainActivity iniciarApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        esperar(() -> main.llLoading.getVisibility() == View.GONE);
        return main;
    }

    /** Starts the app and runs the full load from its button. */
    protected MainActivity carregarTudo() throws Exception {
        MainActivity main = iniciarApp();
        main.findViewById(R.id.btnCarga).performClick();
        clicar(dialogo(main.getString(R.string.msg_carga_ok)), AlertDialog.BUTTON_NEUTRAL);
        return main;
    }

    protected OrdemCompraActivity abrirOrdens(MainActivity main) throws Exception {
        main.findViewById(R.id.btnOrdemCompra).performClick();
        OrdemCompraActivity oca = Robolectric.buildActivity(OrdemCompraActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A supervisor's screen starts a load from each spinner: waits until AsyncTask's serial
        // executor has run every task queued so far, then for their onPostExecute.
        CountDownLatch cargas = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(cargas::countDown);
        esperar(() -> cargas.getCount() == 0);
        esperar(() -> oca.llLoading.getVisibility() == View.GONE && ((ListView) oca.findViewById(R.id.lvLista)).getAdapter() != null);
        return oca;
    }

    /** Taps an order of the list and opens the PedidoActivity it starts. */
    protected PedidoActivity abrirPedido(OrdemCompraActivity oca, int posicao) {
        ((ListView) oca.findViewById(R.id.lvLista)).performItemClick(null, posicao, 0);
        return Robolectric.buildActivity(PedidoActivity.class, iniciada(oca)).setup().get();
    }

    /** The row that the adapter of the activity's lvLista shows at a position. */
    protected View linha(Activity a, int posicao) {
        ListView lv = a.findViewById(R.id.lvLista);
        return lv.getAdapter().getView(posicao, null, lv);
    }

    /** Taps Pedido on a company's row and opens the ItemCompraActivity it starts. */
    protected ItemCompraActivity abrirItem(PedidoActivity pa, int posicao) {
        linha(pa, posicao).findViewById(R.id.btnPedido).performClick();
        return Robolectric.buildActivity(ItemCompraActivity.class, iniciada(pa)).setup().get();
    }

    /** Taps the add button of ItemCompraActivity and opens the PedidoAvulso it starts. */
    protected PedidoAvulso novoPedido(ItemCompraActivity ica) {
        ica.findViewById(R.id.fab).performClick();
        return Robolectric.buildActivity(PedidoAvulso.class, iniciada(ica)).setup().get();
    }

    /** The intent the activity started for a result, taken off both of Robolectric's queues. */
    protected Intent iniciada(Activity a) {
        shadowOf(a).getNextStartedActivity();
        return entregue(shadowOf(a).getNextStartedActivityForResult().intent);
    }

    /** An intent as Android hands it to the other activity: through a Parcel, which Robolectric skips. */
    protected Intent entregue(Intent i) {
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copia = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copia;
    }

    /** Hands the result of one activity back to the one that started it, as Android does. */
    protected void devolver(Activity origem, Activity destino) {
        shadowOf(destino).receiveResult(origem.getIntent(), shadowOf(origem).getResultCode(), entregue(shadowOf(origem).getResultIntent()));
    }

    /** Picks Editar on an order's row, as the user does, and opens the PedidoAvulso it starts. */
    protected PedidoAvulso editar(Activity a, ListView lv, int posicao) throws Exception {
        menu(lv, posicao, a.getString(R.string.editar));
        return Robolectric.buildActivity(PedidoAvulso.class, iniciada(a)).setup().get();
    }

    /** The stock of TOMATE ITALIANO at Simples Matriz in the database, -1 without a row. */
    protected double estoqueDaMatriz(Activity a) throws Exception {
        for (ProdutoEstoque pe : ((Produto) new ProdutoDao(a).getByCod(1001)).getArrayEstoque())
            if (pe.getEmpresa().getId() == 1)
                return pe.getQuantidade();
        return -1;
    }

    /** Types a code into a field and leaves it, as the user does. */
    protected void digitar(Activity a, int campo, String texto) {
        EditText e = a.findViewById(campo);
        e.setText(texto);
        if (e.getOnFocusChangeListener() != null)
            e.getOnFocusChangeListener().onFocusChange(e, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses a row, as the user does, and picks the context menu entry with that title. */
    protected void menu(ListView lv, int posicao, String titulo) throws Exception {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 1600);
        lv.showContextMenuForChild(lv.getChildAt(posicao));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView opcoes = d.getListView();
        for (int i = 0; i < opcoes.getAdapter().getCount(); i++) {
            if (opcoes.getAdapter().getItem(i).toString().equals(titulo)) {
                shadowOf(opcoes).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("sem a opção " + titulo);
    }

    /** Adds items, given as JSON objects each led by a comma, to the server's next load. */
    protected void acrescentarItens(String itens) throws Exception {
        File arquivo = new File(dados, "itemCompra.txt");
        String todos = new String(Files.readAllBytes(arquivo.toPath()), "UTF-8");
        Files.write(arquivo.toPath(), (todos.substring(0, todos.lastIndexOf(']')) + itens + "]").getBytes("UTF-8"));
    }

    protected void aparelho(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Idles the main looper until the condition holds, while background tasks run. */
    protected void esperar(Callable<Boolean> condicao) throws Exception {
        long fim = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call())
                return;
            if (System.currentTimeMillis() > fim)
                throw new AssertionError("tempo esgotado");
            Thread.sleep(20);
        }
    }

    /** Waits for an alert dialog showing the given message and returns it. */
    protected AlertDialog dialogo(final String mensagem) throws Exception {
        esperar(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            return d != null && d.isShowing() && mensagem.equals(shadowOf(d).getMessage().toString());
        });
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected void clicar(AlertDialog d, int botao) {
        d.getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
