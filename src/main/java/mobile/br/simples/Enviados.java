/*
 * Lists the locally stored orders and lets the user edit, delete or resend them through a context
 * menu chosen by each order's status, with buttons to resend all, refresh statuses or delete
 * confirmed orders. carregar rebuilds the list from PedidoDao and reapplies the checkbox filter,
 * and every action that changes data ends by calling it. Editing opens PedidoAvulso with request
 * code 1003. After an edit or a deletion of a non-avulso order, the purchased quantity of its
 * purchase item is recomputed from the orders still stored. Sending and status checks run through
 * the EnviarPedidos and ConsultarStatusPedidos tasks, which report back through Result callbacks.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.List;

import mobile.br.simples.adapter.PedidoStatusAdapter;
import mobile.br.simples.dao.ItemCompraDao;
import mobile.br.simples.dao.PedidoDao;
import mobile.br.simples.interfaces.Result;
import mobile.br.simples.model.ItemCompra;
import mobile.br.simples.model.Pedido;
import mobile.br.simples.model.Produto;
import mobile.br.simples.model.ProdutoEstoque;
import mobile.br.simples.sincronizacao.ConsultarStatusPedidos;
import mobile.br.simples.sincronizacao.EnviarPedidos;
import mobile.br.simples.sincronizacao.SincActivity;

public class Enviados extends SincActivity implements View.OnClickListener {
    private Button btnApagarEnviados;
    private Button btnReenviaPedido;
    private Button btnAtualizaInfo;
    private ListView lvEnviados;
    /**
     * Its checked state picks the filter key passed to the adapter, both on every reload and
     * whenever it is toggled.
     */
    private CheckBox ckFiltro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_enviados);
        btnApagarEnviados = (Button) findViewById(R.id.btnApagarEnviados);
        btnReenviaPedido = (Button) findViewById(R.id.btnReenviaPedido);
        btnAtualizaInfo = (Button) findViewById(R.id.btnAtualizaInfo);
        lvEnviados = (ListView) findViewById(R.id.lvEnviados);
        ckFiltro = (CheckBox) findViewById(R.id.ckFiltro);

        btnReenviaPedido.setOnClickListener(this);
        btnAtualizaInfo.setOnClickListener(this);
        btnApagarEnviados.setOnClickListener(this);

        // Long-pressing a row opens the menu built in onCreateContextMenu, which offers different
        // actions for each order status.
        registerForContextMenu(lvEnviados);

        // The list is loaded before the checkbox listener is attached, so the first filter comes
        // from ckFiltro.isChecked() inside carregar.
        carregar();

        ckFiltro.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PedidoStatusAdapter adapter = (PedidoStatusAdapter) lvEnviados.getAdapter();

                // The adapter stays null if the first carregar failed with an SQLException,
                // because setAdapter is then never reached.
                if (adapter != null) {
                    // A checked box sends "s" and an unchecked box sends "n";
                    // PedidoStatusAdapter's filter decides which rows each key keeps.
                    adapter.getFilter().filter(isChecked ? "s" : "n");
                }
            }
        });
    }

    /**
     * Replaces the adapter on every call rather than updating it, so the list always reflects the
     * current database rows. On a database error the old adapter stays and the error is only
     * printed.
     */
    private void carregar() {
        try {
            PedidoDao pdao = new PedidoDao(this);

            PedidoStatusAdapter adapter = new PedidoStatusAdapter(this, pdao.getAll());
            // The filter is reapplied here because a new adapter starts unfiltered and would
            // otherwise ignore the checkbox state.
            adapter.getFilter().filter(ckFiltro.isChecked() ? "s" : "n");
            lvEnviados.setAdapter(adapter);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;

        Pedido ped = (Pedido) lvEnviados.getItemAtPosition(position);

        // Item ids set the action in onContextItemSelected: 0 edits and 1 deletes open orders, 2
        // resends sent orders, and any other status gets only item 999, which has no case there.
        if (ped.getStatus() == Pedido.StatusPedido.ABERTO) {
            menu.setHeaderTitle(R.string.opcoes);
            menu.add(0, 0, 0, R.string.editar);
            menu.add(0, 1, 1, R.string.excluir);
        } else if (ped.getStatus() == Pedido.StatusPedido.ENVIADO) {
            menu.setHeaderTitle(R.string.opcoes);
            menu.add(0, 2, 0, R.string.reenviar);
        } else {
            menu.setHeaderTitle(R.string.msg_pedido_ja_recebido);
            menu.add(0, 999, 0, R.string.nenhuma_alteracao_permitida);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        int position = info.position;

        final Pedido ped = (Pedido) lvEnviados.getItemAtPosition(position);
        Produto produto = ped.getProduto();

        final Intent i;

        // Each case checks the status again before acting, so an id that does not match the
        // order's current status does nothing.
        switch (menuItem.getItemId()) {
        case 0:
            if (ped.getStatus() == Pedido.StatusPedido.ABERTO) {
                // Stock stays 0 for avulso orders and when the product has no stock entry for the
                // order's company. When several entries match the company, the last one wins.
                double est = 0.0;

                if (!ped.isAvulso()) {
                    for (ProdutoEstoque pe : produto.getArrayEstoque()) {
                        if (pe.getEmpresa().getId() == ped.getEmpresa().getId()) {
                            est = pe.getQuantidade();
                        }
                    }

                    // When the cancellation code equals 36, the order's own quantity is added to
                    // the stock passed on. For example, a stock of 4 and an order of 2 give an
                    // estoque of 6.
                    if (ped.getCodigoCancelamento() == 36) {
                        est += ped.getQuantidade();
                    }
                }

                i = new Intent(this, PedidoAvulso.class);
                i.putExtra("novo", false);
                i.putExtra("avulso", ped.isAvulso());
                i.putExtra("pedido", ped);
                i.putExtra("estoque", est);
                i.putExtra("qtd_faltante", 0);

                // The request code 1003 is the only one that onActivityResult handles.
                startActivityForResult(i, 1003);
            }
            break;
        case 1:
            if (ped.getStatus() == Pedido.StatusPedido.ABERTO) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.atencao)
                        .setMessage(R.string.confirma_exclusao_pedido)
                        .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    PedidoDao dao = new PedidoDao(getBaseContext());
                                    // The order is deleted before the recount, so the query below
                                    // no longer returns it.
                                    dao.delete(ped);

                                    // Atualiza a quantidade comprada do item do pedido.
                                    if (!ped.isAvulso()) {
                                        double qtdR = 0, qtd = 0;

                                        try {
                                            PedidoDao pedDao = new PedidoDao(Enviados.this);
                                            List<Pedido> lista = pedDao.getPedidosProduto(ped.getProduto(), ped.getEmpresa(), ped.getIdOc());

                                            // The purchased quantity is the sum over every
                                            // remaining order for the same product, company and
                                            // purchase item, whatever its status. For example,
                                            // remaining orders of 2 and 3 give 5.
                                            for (Pedido p : lista) {
                                                if (p.getStatus() != Pedido.StatusPedido.ABERTO) {
                                                    qtdR += p.getQuantidade();
                                                }
                                                qtd += p.getQuantidade();
                                            }

                                            // Atualiza a quantidade comprada do item.
                                            ItemCompraDao icd = new ItemCompraDao(Enviados.this);
                                            ItemCompra item = icd.getItemCompra(ped.getIdOc());

                                            // When no purchase item matches getIdOc(), nothing is
                                            // updated, and the list is still reloaded.
                                            if (item != null) {
                                                item.setQuantidade_comprada(qtd);
                                                icd.update(item);
                                            }
                                        } catch (SQLException e) {
                                            Log.e("Simples", "Recalculando Item", e);
                                        }
                                    }

                                    carregar();
                                } catch (SQLException e) {
                                    Toast.makeText(getBaseContext(), R.string.msg_erro_excluir_pedido, Toast.LENGTH_SHORT).show();
                                    Log.e("Simples", "exclusao_pedido", e);
                                }
                            }
                        })
                        .setNeutralButton(R.string.nao, null)
                        .show();
            }
            break;
        case 2:
            if (ped.getStatus() == Pedido.StatusPedido.ENVIADO) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.atencao)
                        .setMessage(R.string.confirma_reenvio_pedido)
                        .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    PedidoDao dao = new PedidoDao(getBaseContext());
                                    // The order is marked as not sent by its number first, so that
                                    // EnviarPedidos picks it up again. The list reloads only when
                                    // the task reports success.
                                    dao.setNaoEnviado(ped.getNumero());

                                    new EnviarPedidos(Enviados.this, new Result() {
                                        @Override
                                        public void onTaskResult(boolean result) {
                                            if (result) carregar();
                                        }
                                    }).execute();
                                } catch (SQLException e) {
                                    Toast.makeText(getBaseContext(), R.string.msg_erro_excluir_pedido, Toast.LENGTH_SHORT).show();
                                    Log.e("Simples", "exclusao_pedido", e);
                                }
                            }
                        })
                        .setNeutralButton(R.string.nao, null)
                        .show();
            }
            break;

        default:
            break;
        }

        // The superclass result is returned for every item, including ids that were handled above.
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnReenviaPedido:
            try {
                PedidoDao pedDao = new PedidoDao(this);
                // If marking open orders as not sent fails, the error is only logged and the send
                // task still starts.
                pedDao.setAbertosNaoEnviado();
            } catch (SQLException e) {
                Log.e("Simples", "enviar_todos", e);
            }

            new EnviarPedidos(this, new Result() {
                @Override
                public void onTaskResult(boolean result) {
                    if (result) carregar();
                }
            }).execute();
            break;

        case R.id.btnAtualizaInfo:
            // Status checking is chained after sending and runs whether or not the send succeeded.
            // Only a successful status check reloads the list.
            new EnviarPedidos(this, new Result() {
                @Override
                public void onTaskResult(boolean result) {
                    new ConsultarStatusPedidos(Enviados.this, new Result() {
                        @Override
                        public void onTaskResult(boolean result) {
                            if (result) carregar();
                        }
                    }).execute();
                }
            }).execute();
            break;

        case R.id.btnApagarEnviados:
            new AlertDialog.Builder(this)
                    .setTitle(R.string.atencao)
                    .setMessage(R.string.msg_confirma_exclusao_confirmados)
                    .setNegativeButton(R.string.nao, null)
                    .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                PedidoDao pedDao = new PedidoDao(Enviados.this);
                                // Runs only after the user confirms in the dialog. On failure the
                                // list is not reloaded and a toast is shown.
                                pedDao.apagarStatusConfirmados();

                                carregar();
                            } catch (SQLException e) {
                                Log.e("Simples", "apagar pedidos", e);
                                Toast.makeText(Enviados.this, "falha ao apagar pedidos", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .show();
            break;

        default:
            break;
        }
    }

    @Override
    public void setComponentsEnabled(boolean enabled) {
        btnReenviaPedido.setEnabled(enabled);
        btnAtualizaInfo.setEnabled(enabled);
        btnApagarEnviados.setEnabled(enabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the edit screen started with request code 1003 is handled.
        // It expects the edited order under the "pedido" extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1003) {
                Pedido ped = data.getParcelableExtra("pedido");
                if (!ped.isAvulso()) {
                    // The purchased quantity of the purchase item is recomputed here in the same
                    // way as after a deletion, summing every stored order for the same product,
                    // company and getIdOc(). For example, orders of 1, 2 and 4 set it to 7.
                    double qtdR = 0, qtd = 0;

                    try {
                        PedidoDao pedDao = new PedidoDao(this);
                        List<Pedido> lista = pedDao.getPedidosProduto(ped.getProduto(), ped.getEmpresa(), ped.getIdOc());

                        for (Pedido p : lista) {
                            if (p.getStatus() != Pedido.StatusPedido.ABERTO) {
                                qtdR += p.getQuantidade();
                            }
                            qtd += p.getQuantidade();
                        }

                        // Atualiza a quantidade comprada do item.
                        ItemCompraDao icd = new ItemCompraDao(this);
                        ItemCompra item = icd.getItemCompra(ped.getIdOc());

                        if (item != null) {
                            item.setQuantidade_comprada(qtd);
                            icd.update(item);
                        }
                    } catch (SQLException e) {
                        Log.e("Simples", "Recalculando Item", e);
                    }
                }
                // The list is reloaded for avulso orders too, even though they skip the recount.
                carregar();
            }
        }
    }
}
