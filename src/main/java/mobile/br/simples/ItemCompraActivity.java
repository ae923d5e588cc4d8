/*
 * Shows one purchase item for a single company and product, with the orders (Pedido) already
 * placed against it, and lets the user add, edit or delete those orders. onCreate reads the item,
 * product, list id, origin buyer and index from the launching Intent, shows the company's stock,
 * attaches an OrdemCompra built from those values to the item, and loads the orders into
 * listaPedido, which the ListView adapter shares. New and edited orders return through
 * onActivityResult under request codes 1002 and 1003, which adjust the bought quantity, the local
 * stock and listaPedido in place. recalcular totals listaPedido, sets the item's status, saves it
 * and puts it in the result; it runs on create, after a delete, on Voltar and on back.
 */
package mobile.br.simples;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.sql.SQLException;
import java.util.ArrayList;

import mobile.br.simples.adapter.PedidoAdapter;
import mobile.br.simples.dao.ItemCompraDao;
import mobile.br.simples.dao.PedidoDao;
import mobile.br.simples.model.Empresa;
import mobile.br.simples.model.ItemCompra;
import mobile.br.simples.model.Lista;
import mobile.br.simples.model.OrdemCompra;
import mobile.br.simples.model.Pedido;
import mobile.br.simples.model.Produto;
import mobile.br.simples.model.ProdutoEstoque;

public class ItemCompraActivity extends AppCompatActivity implements View.OnClickListener {
    private FloatingActionButton fab;
    private TextView tvEmpresa;
    private TextView tvProduto;
    private TextView tvQuantidade;
    private ListView lvLista;
    private Button btnVoltar;

    /**
     * Purchase item from the "item" extra; result handlers and recalcular change its bought
     * quantity, and it is handed back to the caller as the activity result.
     */
    private ItemCompra item;
    /**
     * Product from the "produto" extra; its stock entries are read and changed in place for the
     * item's company.
     */
    private Produto produto;
    /**
     * Defaults to 0 when the extra is absent; it is only passed on to the OrdemCompra and to the
     * new-order screen.
     */
    private long idLista;
    private String compradorOrigem;

    /**
     * The adapter holds this same list object, so adding or replacing entries followed by
     * invalidateViews shows the change without a new adapter.
     */
    private ArrayList<Pedido> listaPedido;

    // ----------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_compra);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        tvEmpresa = (TextView) findViewById(R.id.tvEmpresa);
        tvProduto = (TextView) findViewById(R.id.tvProduto);
        tvQuantidade = (TextView) findViewById(R.id.tvQuantidade);
        lvLista = (ListView) findViewById(R.id.lvLista);
        btnVoltar = (Button) findViewById(R.id.btnVoltar);

        item = getIntent().getParcelableExtra("item");
        idLista = getIntent().getLongExtra("idLista", 0);
        compradorOrigem = getIntent().getStringExtra("compradorOrigem");

        // Without an item the dialog finishes the activity; the rest of onCreate still runs after
        // the dialog is shown.
        if (item == null) {
            // Deu ruim
            new AlertDialog.Builder(this).setTitle(R.string.atencao)
                    .setMessage(R.string.msg_erro_item_compra)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else {
            produto = getIntent().getParcelableExtra("produto");
            // Defaults to 1 when the launching Intent has no "indice".
            int indice = getIntent().getIntExtra("indice", 1);
            String estoque = "0.00";
            Empresa empresa = item.getEmpresa();
            // The loop keeps the last matching entry; when no entry matches this company the label
            // shows "0.00". A quantity of 12.5 shows as "12.50", with the decimal separator of the
            // default locale.
            for (ProdutoEstoque pe : produto.getArrayEstoque()) {
                if (pe.getEmpresa().getId() == empresa.getId()) {
                    estoque = String.format("%.2f", pe.getQuantidade());
                }
            }
            tvEmpresa.setText(item.getEmpresa().getRazao_social() + " - Est.: " + estoque);
            tvProduto.setText(produto.getDescricao());
            tvQuantidade.setText(item.getQuantidade_comprada() + " / " + item.getQuantidade());

            // The order context is attached to the item before recalcular saves and returns it.
            OrdemCompra oc = new OrdemCompra();
            oc.setProduto(produto);
            Lista lista = new Lista();
            lista.setId(idLista);
            oc.setLista(lista);
            oc.setIndice(indice);
            oc.setIdCompradorOrigem(compradorOrigem);
            item.setOrdemCompra(oc);

            try {
                PedidoDao pdao = new PedidoDao(this);
                // Orders are filtered by product, company and item id; the cast requires the DAO
                // to return an ArrayList.
                listaPedido = (ArrayList<Pedido>) pdao.getPedidosProduto(produto, item.getEmpresa(), item.getId());
                PedidoAdapter pa = new PedidoAdapter(this, listaPedido);
                lvLista.setAdapter(pa);
            } catch (SQLException e) {
                Log.e("Simples", "carregando pedidos empresa", e);
                new AlertDialog.Builder(this).setTitle(R.string.atencao).setMessage(R.string.msg_erro_item_compra)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }
        }

        fab.setOnClickListener(this);
        btnVoltar.setOnClickListener(this);

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lvLista);
        // Brings the bought quantity and status in line with the orders just loaded, and saves
        // them.
        recalcular();
    }

    // ----------------------------------------------------------
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only open (ABERTO) orders get Editar (id 0) and Excluir (id 1); others get a single
        // entry with id 2, which onContextItemSelected does not act on.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        final Pedido ped = (Pedido) lvLista.getItemAtPosition(position);
        if (ped.getStatus() == Pedido.StatusPedido.ABERTO) {
            menu.setHeaderTitle(R.string.opcoes);
            menu.add(0, 0, 0, R.string.editar);
            menu.add(0, 1, 1, R.string.excluir);
        } else {
            menu.setHeaderTitle(R.string.msg_pedido_ja_enviado);
            menu.add(0, 2, 0, R.string.nenhuma_alteracao_permitida);
        }
    }

    // ----------------------------------------------------------
    @Override
    public boolean onContextItemSelected(MenuItem it) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) it.getMenuInfo();
        int position = info.position;
        final Pedido ped = (Pedido) lvLista.getItemAtPosition(position);
        // Status is checked again, so id 2 or an order that is no longer open does nothing.
        if (ped.getStatus() == Pedido.StatusPedido.ABERTO) {
            switch (it.getItemId()) {
                case 0:
                    // ******************************************
                    // Troca de activity
                    // ******************************************
                    Intent i = new Intent(this, PedidoAvulso.class);
                    i.putExtra("novo", false);
                    i.putExtra("avulso", false);
                    i.putExtra("pedido", ped);
                    // This order's quantity is added back because it is already counted as bought:
                    // item 10, bought 7, this order 3 gives 10 + 3 - 7 = 6 still available to it.
                    i.putExtra("qtd_faltante", item.getQuantidade() + ped.getQuantidade() - item.getQuantidade_comprada());
                    // The edited order returns under 1003 in onActivityResult.
                    startActivityForResult(i, 1003);
                    break;
                case 1:
                    new AlertDialog.Builder(this).setTitle(R.string.atencao).setMessage(R.string.confirma_exclusao_pedido)
                            .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        PedidoDao dao = new PedidoDao(getBaseContext());
                                        // The database row is deleted first, and the list entry at
                                        // the same position only afterwards, so a failed delete
                                        // leaves the list unchanged.
                                        dao.delete(ped);
                                        listaPedido.remove(position);
                                        PedidoAdapter pa = new PedidoAdapter(ItemCompraActivity.this, listaPedido);
                                        lvLista.setAdapter(pa);
                                        // recalcular recomputes the bought total from the
                                        // shortened list and saves it before the label is redrawn.
                                        recalcular();
                                        tvQuantidade.setText(item.getQuantidade_comprada() + " / " + item.getQuantidade());
                                    } catch (SQLException er) {
                                        Toast.makeText(getBaseContext(), R.string.msg_erro_excluir_pedido, Toast.LENGTH_SHORT).show();
                                        Log.e("Simples", "exclusao_pedido", er);
                                    }
                                }
                            }).setNeutralButton(R.string.nao, null).show();
                    break;
            }
        }

        // Every path returns the value from the superclass.
        return super.onContextItemSelected(it);
    }

    // ----------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // 1002 is a new order started from the floating button.
            if (requestCode == 1002) {
                Pedido p = data.getParcelableExtra("pedido");
                if (p != null) {
                    // The new quantity is added at once for the label; recalcular later recomputes
                    // the total from the list.
                    item.setQuantidade_comprada(item.getQuantidade_comprada() + p.getQuantidade());
                    tvQuantidade.setText(item.getQuantidade_comprada() + " / " + item.getQuantidade());
                    // **********************************
                    if (p.getCodigoCancelamento() == 36) {
                        double est = data.getDoubleExtra("estoque", 0d);
                        String estoque = String.format("%.2f", est);
                        Empresa empresa = item.getEmpresa();
                        for (ProdutoEstoque pe : produto.getArrayEstoque()) {
                            if (pe.getEmpresa().getId() == empresa.getId()) {
                                pe.setQuantidade(est);
                            }
                        }
                        tvEmpresa.setText(item.getEmpresa().getRazao_social() + " - Est.: " + estoque);
                    }
                    // **********************************
                    listaPedido.add(p);
                    lvLista.invalidateViews();
                }
            } else if (requestCode == 1003) {
                Pedido p = data.getParcelableExtra("pedido");
                double est = data.getDoubleExtra("estoque", 0d);
                if (p != null) {
                    for (int i = 0; i < listaPedido.size(); i++) {
                        Pedido ped = listaPedido.get(i);
                        if (ped.getNumero() == p.getNumero()) {
                            // Swaps the old quantity for the new one: bought 7, old 3, new 5 gives
                            // 7 - 3 + 5 = 9.
                            item.setQuantidade_comprada(item.getQuantidade_comprada() - ped.getQuantidade() + p.getQuantidade());
                            tvQuantidade.setText(item.getQuantidade_comprada() + " / " + item.getQuantidade());
                            // ***************************************
                            Empresa empresa = item.getEmpresa();
                            ProdutoEstoque prodEst = null;
                            for (ProdutoEstoque pe : produto.getArrayEstoque()) {
                                if (pe.getEmpresa().getId() == empresa.getId()) {
                                    prodEst = pe;
                                }
                            }
                            if (prodEst != null) {
                                est = prodEst.getQuantidade();
                                // Takes out the old order's effect before adding the new one, each
                                // only when its code is 36. For example, stock 20, old 3 and new
                                // 5, both coded 36, gives 20 + 3 - 5 = 18.
                                if (ped.getCodigoCancelamento() == 36) {
                                    est = est + ped.getQuantidade();
                                }
                                if (p.getCodigoCancelamento() == 36) {
                                    est = est - p.getQuantidade();
                                }
                                prodEst.setQuantidade(est);
                                String estoque = String.format("%.2f", est);
                                tvEmpresa.setText(item.getEmpresa().getRazao_social() + " - Est.: " + estoque);
                            }
                            // ***************************************
                            listaPedido.remove(i);
                            listaPedido.add(i, p);
                        }
                    }

                    lvLista.invalidateViews();
                }
            }
        }

    }

    // ----------------------------------------------------------
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fab) {
            // ******************************************
            // Troca de activity
            // ******************************************
            Intent i = new Intent(this, PedidoAvulso.class);
            i.putExtra("novo", true);
            i.putExtra("avulso", false);
            i.putExtra("produto", produto);
            i.putExtra("empresa", item.getEmpresa());
            i.putExtra("idoc", item.getId());
            i.putExtra("idLista", idLista);
            i.putExtra("compradorOrigem", compradorOrigem);
            // The quantity still to buy: item 10 with 7 bought gives 3.
            i.putExtra("qtd_faltante", item.getQuantidade() - item.getQuantidade_comprada());
            startActivityForResult(i, 1002);
        } else if (id == R.id.btnVoltar) {
            // Saves the item and sets the result before closing.
            recalcular();
            finish();
        }
    }

    // ----------------------------------------------------------
    public void recalcular() {
        try {
            ItemCompraDao idao = new ItemCompraDao(this);
            double qtd = 0;
            double qtdR = 0;
            // qtd sums every order; qtdR sums only orders that are no longer open.
            for (Pedido p : listaPedido) {
                qtd += p.getQuantidade();
                if (p.getStatus() != Pedido.StatusPedido.ABERTO) {
                    qtdR += p.getQuantidade();
                }
            }
            item.setQuantidade_comprada(qtd);

            // FINALIZADO needs the sent orders to reach the item's quantity with no quantity left
            // in open orders. For item 10 with sent orders 6 and 4, qtd and qtdR are both 10,
            // giving FINALIZADO; if the 4 were still open, qtdR is 6, giving PARCIAL. With qtdR 0
            // the status stays as it was.
            if (qtdR >= item.getQuantidade() && qtdR == qtd) {
                item.setStatus(ItemCompra.StatusCompra.FINALIZADO);
            } else if (qtdR > 0) {
                item.setStatus(ItemCompra.StatusCompra.PARCIAL);
            }
            idao.update(item);

            // The result is set again on each call, so the last successful call decides what the
            // caller receives.
            Intent r = new Intent();
            r.putExtra("item", item);
            setResult(RESULT_OK, r);
        } catch (Exception e) {
            Log.e("Simples", "salvar pedidos", e);
            Toast.makeText(this, "Falha ao salvar", Toast.LENGTH_SHORT).show();
        }
    }

    // ----------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Saving runs before the default handling closes the activity, so the caller gets the
        // updated item.
        recalcular();
        super.onBackPressed();
    }

}
