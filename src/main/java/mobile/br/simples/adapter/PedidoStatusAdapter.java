/*
 * Binds a list of Pedido orders to Android list rows, one row per order, showing number, quantity,
 * company, price, area, classification, supplier or cancellation reason, product and two status
 * icons. getView reuses recycled rows through the ItemHolder kept in each row's tag, so the child
 * views are looked up only when a row is first inflated. The filter replaces the displayed list
 * `lista` with a subset of `listaTodos` and asks the view to redraw. getCount, getItem and getView
 * all read `lista`, so they follow whatever list the last filter published.
 */
package mobile.br.simples.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobile.br.simples.R;
import mobile.br.simples.model.Pedido;
import mobile.br.simples.model.Produto;

public class PedidoStatusAdapter extends BaseAdapter implements Filterable {

    Activity contexto;
    /**
     * `lista` is what the rows show and is replaced by the filter; `listaTodos` is the full set
     * every filter pass starts from, and the constructor points both at the list passed in.
     */
    ArrayList<Pedido> lista, listaTodos;

    public PedidoStatusAdapter(Activity c, ArrayList<Pedido> l) {
        this.contexto = c;
        this.lista = l;
        this.listaTodos = l;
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
        // Returns 0 for every position, so rows are told apart only by their position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        ItemHolder holder = null;

        // A new row is inflated with attachToRoot false so the list adds it itself; its views are
        // cached in a holder stored as the tag.
        if (row == null) {
            LayoutInflater Inflater = LayoutInflater.from(contexto);
            row = Inflater.inflate(R.layout.item_pedido_status, parent, false);
            holder = new ItemHolder();

            holder.tvFornecedor = (TextView) row.findViewById(R.id.tvFornecedor);
            holder.tvProduto = (TextView) row.findViewById(R.id.tvProduto);
            holder.ivStatus = (ImageView) row.findViewById(R.id.ivStatus);
            holder.ivStatusEmpresa = (ImageView) row.findViewById(R.id.ivStatusEmpresa);
            holder.tvPedido = (TextView) row.findViewById(R.id.tvPedido);
            holder.tvQuantidade = (TextView) row.findViewById(R.id.tvQuantidade);
            holder.tvPreco = (TextView) row.findViewById(R.id.tvPreco);
            holder.tvEmpresa = (TextView) row.findViewById(R.id.tvEmpresa);
            holder.tvArea = (TextView) row.findViewById(R.id.tvArea);
            holder.tvClassificacao = (TextView) row.findViewById(R.id.tvClassificacao);
            row.setTag(holder);

        } else {
            // A recycled row already carries its holder, so every field below is rewritten for the
            // new position.
            holder = (ItemHolder) row.getTag();
        }

        Pedido p = lista.get(position);

        holder.tvPedido.setText("Nº: "+p.getNumero());
        holder.tvQuantidade.setText("Qtd: "+p.getQuantidade());
        holder.tvEmpresa.setText(p.getEmpresa().getRazao_social());
        // Formats with two decimals in the default locale, e.g. 12.5 becomes "Vr.: 12.50", or
        // "Vr.: 12,50" where the locale uses a comma.
        holder.tvPreco.setText("Vr.: "+String.format("%.2f", p.getPreco()));
        holder.tvArea.setText("Area: "+p.getArea());
        holder.tvClassificacao.setText("Classificacao: "+ p.getClassificacao());

        // Cancelled orders show the cancellation reason in place of the supplier
        if (p.getCodigoCancelamento() > 0) {
            // Each code maps to the entry at code minus 30, e.g. code 31 shows entry 1 and code 34
            // shows entry 4.
            String[] tipo = {"Nenhum", "Baixa qualidade produto", "CEAGESP-SP", "Cotação em alta", "Indisponibilidade no mercado", "Fora de Safra", "Produto em Estoque", "Troca de Produto"};
            switch (p.getCodigoCancelamento()) {
                case 31:
                    holder.tvFornecedor.setText(tipo[1]);
                    break;
                case 32:
                    holder.tvFornecedor.setText(tipo[2]);
                    break;
                case 33:
                    holder.tvFornecedor.setText(tipo[3]);
                    break;
                case 34:
                    holder.tvFornecedor.setText(tipo[4]);
                    break;
                case 35:
                    holder.tvFornecedor.setText(tipo[5]);
                    break;
                case 36:
                    holder.tvFornecedor.setText(tipo[6]);
                    break;
                case 37:
                    // Code 37 adds a second line with the substitute's id and description, or
                    // "não encontrado" when the order has no substitute.
                    Produto ps =  p.getProdutoSubstituto();
                    holder.tvFornecedor.setText(tipo[7]+"\n"+(ps != null ? ps.getId()+" - "+ps.getDescricao() : "não encontrado"));
                    break;
            }
        } else
            holder.tvFornecedor.setText(p.getFornecedor() != null ? p.getFornecedor().toString() : "não encontrado");

        // A null product shows "não encontrado"; otherwise the product's toString supplies the
        // text.
        holder.tvProduto.setText(p.getProduto() != null ? p.getProduto().toString() : "não encontrado");

        // ENVIADO, ACEITO and REJEITADO have their own drawables; every other status, including
        // the ABERTO and NAO_ENVIADO orders the filter keeps, gets the naoenviado one.
        switch (p.getStatus()) {

            case ENVIADO:
                holder.ivStatus.setBackgroundResource(R.drawable.enviado);
                break;

            case ACEITO:
                holder.ivStatus.setBackgroundResource(R.drawable.aceito);
                break;

            case REJEITADO:
                holder.ivStatus.setBackgroundResource(R.drawable.naoaceito);
                break;

            default:
                holder.ivStatus.setBackgroundResource(R.drawable.naoenviado);
                break;

        }

        // Visibility is set back to VISIBLE on every bind because a recycled row may have been
        // hidden by the default branch below.
        holder.ivStatusEmpresa.setVisibility(View.VISIBLE);

        // A String switch compares with equals; any code other than A, P, C, T or R hides the icon
        // while keeping its space, since INVISIBLE is used rather than GONE.
        switch (p.getStatusRecebimento()) {

            case "A":
                holder.ivStatusEmpresa.setBackgroundResource(R.drawable.status_a);
                break;


            case "P":
                holder.ivStatusEmpresa.setBackgroundResource(R.drawable.status_p);
                break;

            case "C":
                holder.ivStatusEmpresa.setBackgroundResource(R.drawable.status_c);
                break;

            case "T":
                holder.ivStatusEmpresa.setBackgroundResource(R.drawable.status_t);
                break;

            case "R":
                holder.ivStatusEmpresa.setBackgroundResource(R.drawable.status_r);
                break;

            default:
                holder.ivStatusEmpresa.setVisibility(View.INVISIBLE);
                break;
        }

        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the filtered list and redraws; `listaTodos` is not touched, so later
                // filters still see every order.
                lista = (ArrayList<Pedido>) results.values;
                notifyDataSetChanged();
            }

            // Constraint "s" keeps only open or unsent orders; anything else shows all
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Only the exact text "s" turns filtering on; "S" or " s" show every order.
                boolean filtrar = constraint.toString().equals("s");
                FilterResults r = new FilterResults();
                ArrayList<Pedido> resultado = new ArrayList<Pedido>();

                if (filtrar) {
                    for (Pedido p : listaTodos) {
                        if (p.getStatus() == Pedido.StatusPedido.ABERTO || p.getStatus() == Pedido.StatusPedido.NAO_ENVIADO)
                            resultado.add(p);
                    }
                } else {
                    // The full list itself is published, not a copy, so `lista` and `listaTodos`
                    // point to the same object again.
                    resultado = listaTodos;
                }
                r.count = resultado.size();
                r.values = resultado;

                return r;
            }
        };
    }

    /**
     * Holds one row's views so getView looks them up once per inflated row.
     */
    class ItemHolder {
        TextView tvFornecedor, tvProduto, tvPedido, tvQuantidade, tvPreco, tvEmpresa, tvArea, tvClassificacao;
        ImageView ivStatus, ivStatusEmpresa;
    }


}
