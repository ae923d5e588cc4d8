/*
 * Lists the purchase items of a purchase order, one row per company. Each row shows the company,
 * the bought and ordered quantities, and that company's stock of the product. What the buttons do
 * depends on the item status. For cancelled, sent or finished items the order button only shows a
 * notice. For other items it opens ItemCompraActivity, and when stock is positive a second button
 * turns stock into an order at once. That path writes the order through PedidoDao, the item
 * through ItemCompraDao and the stock through ProdutoEstoqueDao, and starts EnviarPedidos.
 */
package mobile.br.simples.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobile.br.simples.ItemCompraActivity;
import mobile.br.simples.R;
import mobile.br.simples.Util.StringUtil;
import mobile.br.simples.dao.CompradorDao;
import mobile.br.simples.dao.HistCompraProdDao;
import mobile.br.simples.dao.ItemCompraDao;
import mobile.br.simples.dao.PedidoDao;
import mobile.br.simples.dao.ProdutoEstoqueDao;
import mobile.br.simples.dialog.DialogHistoricoCompras;
import mobile.br.simples.model.Comprador;
import mobile.br.simples.model.HistCompraProd;
import mobile.br.simples.model.ItemCompra;
import mobile.br.simples.model.Pedido;
import mobile.br.simples.model.ProdutoEstoque;
import mobile.br.simples.sincronizacao.EnviarPedidos;

public class ItemCompraAdapter extends BaseAdapter {

    ArrayList<ItemCompra> lista;
    /**
     * Held as an Activity rather than a plain Context because the order button calls
     * startActivityForResult.
     */
    Activity contexto;

    public ItemCompraAdapter(Activity c, ArrayList<ItemCompra> l) {
        contexto = c;
        lista = l;
    }


    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list view cannot tell items apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemHolder holder = null;
        // infla o layout para podermos pegar as views
        if (row == null) {
            LayoutInflater Inflater = LayoutInflater.from(contexto);
            row = Inflater.inflate(R.layout.item_compra_empresa, parent, false);

            holder = new ItemHolder();
            holder.tvEmpresa = row.findViewById(R.id.tvEmpresa);
            holder.tvQuantidade = row.findViewById(R.id.tvQuantidade);
            holder.tvEstoque = row.findViewById(R.id.tvEstoque);
            holder.btnPedido = row.findViewById(R.id.btnPedido);
            holder.btnHist = row.findViewById(R.id.btnHist);
            holder.btnPedEstoque = row.findViewById(R.id.btnPedEstoque);

            row.setTag(holder);

        } else {
            holder = (ItemHolder) row.getTag();
        }


        // Reset first so a reused row never keeps the stock of the item it showed before. The text
        // stays at 0.0 when no stock entry belongs to this item's company.
        holder.tvEstoque.setText("Est.: 0.0");

        final ItemCompra it = lista.get(position);
        ProdutoEstoque auxEstoque = null;

        // Stock entries of the product are matched to the item's company by id. If several match,
        // the last one found sets the text and becomes estoque.
        for(ProdutoEstoque pe : it.getOrdemCompra().getProduto().getArrayEstoque()){
            if(pe.getEmpresa().getId() == it.getEmpresa().getId()){
                holder.tvEstoque.setText("Est.: "+pe.getQuantidade());
                auxEstoque = pe;
            }
        }

        // Copied to a final local so the click listeners below can capture it.
        final ProdutoEstoque estoque = auxEstoque;

        holder.tvEmpresa.setText(it.getEmpresa().getRazao_social());
        // Shown as bought over ordered, for example 4 of 10 bought.
        holder.tvQuantidade.setText(it.getQuantidade_comprada() + " / " + it.getQuantidade());

        // Hidden on every bind. It is shown and enabled again only for an item that is not
        // cancelled, sent or finished and that has positive stock.
        holder.btnPedEstoque.setVisibility(View.INVISIBLE);

        // Cancelled and sent items share one notice, item_cancelado, and their stock button stays
        // hidden.
        if (it.getStatus() == ItemCompra.StatusCompra.CANCELADO || it.getStatus() == ItemCompra.StatusCompra.ENVIADO) {
            holder.btnPedido.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(contexto).setTitle(R.string.atencao)
                            .setMessage(R.string.item_cancelado)
                            .setNeutralButton(R.string.ok, null).show();
                }
            });
        } else {
            if (it.getStatus() == ItemCompra.StatusCompra.FINALIZADO) {
                holder.btnPedido.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(contexto).setTitle(R.string.atencao)
                                .setMessage(R.string.item_finalizado)
                                .setNeutralButton(R.string.ok, null).show();
                    }
                });
            } else {
                holder.btnPedido.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity receives the item plus the list id, order index, product
                        // and origin buyer, all read from the item's purchase order. Request code
                        // 1000 returns its result to this adapter's activity.
                        Intent i = new Intent(contexto, ItemCompraActivity.class);
                        i.putExtra("item", it);
                        i.putExtra("idLista", it.getOrdemCompra().getLista().getId());
                        i.putExtra("indice", it.getOrdemCompra().getIndice());
                        i.putExtra("produto", it.getOrdemCompra().getProduto());
                        i.putExtra("compradorOrigem", it.getOrdemCompra().getIdCompradorOrigem());
                        contexto.startActivityForResult(i, 1000);
                    }
                });

                // sem registro de estoque para a empresa, o estoque conta como zero
                if(estoque != null && estoque.getQuantidade() > 0.0){
                    holder.btnPedEstoque.setVisibility(View.VISIBLE);
                    holder.btnPedEstoque.setEnabled(true);
                    // The row's text views are captured so the click can refresh them after the
                    // writes without rebinding the list.
                    final TextView tvEst, tvPed;

                    tvEst = holder.tvEstoque;
                    tvPed = holder.tvQuantidade;

                    holder.btnPedEstoque.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabled at once so a double tap cannot create two orders. It is
                            // re-enabled when a write fails or the row is bound to an item again.
                            v.setEnabled(false);
                            double qtd = 0.0;

                            try {
                                PedidoDao pdao = new PedidoDao(contexto);

                                // The first buyer returned by CompradorDao supplies the buyer id
                                // used in the order number.
                                Comprador comp = (Comprador) new CompradorDao(contexto).getAll().get(0);
                                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
                                String auxData = sf.format(new Date());
                                // The new order's id and seq are one more than what
                                // getUltimoNumero returns for today's yyyyMMdd string.
                                long auxId = pdao.getUltimoNumero(auxData)+1;

                                // The order number joins the date string, the buyer id and the
                                // sequence. The last two are each passed through
                                // StringUtil.preencher with '0' and width 3, and the result is
                                // parsed into a long for setNumero.
                                String auxNum = auxData+StringUtil.preencher(comp.getId()+"", '0', 3, false)+
                                        StringUtil.preencher(
                                                auxId+"", '0', 3, false);

                                Pedido ped = new Pedido();
                                ped.setEmpresa(it.getEmpresa());
                                ped.setId(auxId);
                                ped.setNumero(Long.parseLong(auxNum));
                                ped.setProduto(it.getOrdemCompra().getProduto());
                                ped.setAvulso(false);
                                ped.setStatus(Pedido.StatusPedido.NAO_ENVIADO);
                                ped.setIdOc(it.getId());
                                ped.setData(Integer.parseInt(auxData));
                                ped.setSeq((int)auxId);
                                ped.setIdLista(it.getOrdemCompra().getLista().getId());
                                ped.setCompradorOrigem(it.getOrdemCompra().getIdCompradorOrigem());
                                // Cancellation code 36 is one PedidoAdapter shows as its last
                                // reason label, so this order appears there with that label
                                // instead of a supplier and area. Its price is 0.
                                ped.setCodigoCancelamento(36);
                                ped.setPreco(0.0);

                                // The order takes the smaller of the stock and the remaining
                                // quantity. With 10 ordered and 4 bought, 6 remain, so a stock of
                                // 2.5 gives an order of 2.5 and a stock of 8 gives 6.
                                double qtdRest = it.getQuantidade() - it.getQuantidade_comprada();

                                if(estoque.getQuantidade() < qtdRest) {
                                    qtd = estoque.getQuantidade();
                                } else {
                                    qtd =  qtdRest;
                                }

                                ped.setQuantidade(qtd);

                                pdao.insert(ped);

                                // The bought amount grows by the ordered quantity. Continuing the
                                // example, 4 + 6 = 10 reaches the ordered 10 and finishes the
                                // item, while 4 + 2.5 = 6.5 leaves it partial.
                                it.setQuantidade_comprada(it.getQuantidade_comprada() + qtd);

                                if(it.getQuantidade_comprada() >= it.getQuantidade()){
                                    it.setStatus(ItemCompra.StatusCompra.FINALIZADO);
                                }else{
                                    it.setStatus(ItemCompra.StatusCompra.PARCIAL);
                                }

                                ItemCompraDao idao = new ItemCompraDao(contexto);
                                idao.update(it);


                                // EnviarPedidos starts only after both the order and the item are
                                // written; it does not run if either write throws.
                                new EnviarPedidos(contexto).execute();
                            } catch (SQLException e) {
                                // A failed write re-enables the button so the user can try again.
                                v.setEnabled(true);
                                Log.e("Simples", "Pedido Estoque", e);
                                Toast.makeText(contexto, "Falha ao gravar pedido", Toast.LENGTH_SHORT).show();
                            }

                            // Runs whether or not the order block succeeded. If that block failed
                            // before the quantity was chosen, qtd is still 0 and the stock drops
                            // by nothing.
                            try {
                                ProdutoEstoqueDao eDao = new ProdutoEstoqueDao(contexto);
                                estoque.setQuantidade(estoque.getQuantidade()-qtd);
                                eDao.update(estoque);
                            } catch (SQLException e) {
                                v.setEnabled(true);
                                Log.e("Simples", "Pedido Estoque", e);
                                Toast.makeText(contexto, "Falha ao gravar estoque", Toast.LENGTH_SHORT).show();
                            }

                            tvEst.setText("Est.: "+estoque.getQuantidade());
                            tvPed.setText(it.getQuantidade_comprada()+" / "+it.getQuantidade());
                            // The button hides only when some quantity was ordered; with qtd at 0
                            // it stays visible.
                            if(qtd > 0.0){
                                v.setVisibility(View.INVISIBLE);
                            }

                            Toast.makeText(contexto, "Pedido criado com sucesso", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

        // Set on every row whatever its status. History is fetched by the item's company id and
        // product id.
        holder.btnHist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HistCompraProdDao cDao = new HistCompraProdDao(contexto);
                    List<HistCompraProd> lista = cDao.getHistorico(it.getEmpresa().getId(), it.getOrdemCompra().getProduto().getId());
                    // An empty history shows a short toast instead of opening an empty dialog.
                    if (lista.size() == 0)
                        Toast.makeText(contexto, "Não há historico", Toast.LENGTH_SHORT).show();
                    else
                        new DialogHistoricoCompras(contexto, lista).show();
                } catch (SQLException e) {
                    Log.e("Simples", "carregar historico", e);
                    Toast.makeText(contexto, "Falha ao carregar historico", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return row;
    }

    class ItemHolder {
        TextView tvEmpresa;
        TextView tvQuantidade;
        TextView tvEstoque;
        Button btnPedido;
        Button btnHist;
        Button btnPedEstoque;
    }

}
