/*
 * Lists the orders of a purchase, showing each order's supplier or cancellation reason, its
 * quantity and its price. Rows are reused through an ItemHolder kept in the row's tag, so every
 * bind sets the colour and texts again rather than relying on the layout's defaults.
 */
package mobile.br.simples.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import mobile.br.simples.R;
import mobile.br.simples.model.Pedido;

public class PedidoAdapter extends BaseAdapter{
    ArrayList<Pedido> lista;
    Activity contexto;

    public PedidoAdapter(Activity c,ArrayList<Pedido> l){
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemHolder holder = null;
        // infla o layout para podermos pegar as views
        if (row == null) {
            LayoutInflater Inflater = LayoutInflater.from(contexto);
            row = Inflater.inflate(R.layout.item_compra_pedido, parent, false);

            holder = new ItemHolder();
            holder.tvFornecedor = row.findViewById(R.id.tvFornecedor);
            holder.tvQuantidade = row.findViewById(R.id.tvQuantidade);
            holder.tvPreco = row.findViewById(R.id.tvPreco);
            holder.tvArea = row.findViewById(R.id.tvArea);

            row.setTag(holder);

        } else {
            holder = (ItemHolder) row.getTag();
        }

        Pedido p = lista.get(position);

        // The colour is set in both branches so a reused row does not keep the colour of the order
        // it showed before. Only ABERTO orders use colorPedidoAberto.
        if(p.getStatus() == Pedido.StatusPedido.ABERTO) {
            holder.tvFornecedor.setTextColor(ContextCompat.getColor(contexto, R.color.colorPedidoAberto));
        } else {
            holder.tvFornecedor.setTextColor(ContextCompat.getColor(contexto, R.color.colorPrimary));
        }

        // Codes 0 and 37 both take the else branch and show supplier and area. Any other code
        // takes this branch, which clears the area.
        if(p.getCodigoCancelamento() != 0 && p.getCodigoCancelamento() != 37){

            // The switch below indexes this table by the code minus 30: 31 gives index 1, and 36
            // gives index 6, "Produto em Estoque". No case uses index 0.
            String[] tipo = new String[]{"Nenhum","Baixa qualidade produto", "CEAGESP-SP",
                    "Cotação em alta", "Indisponibilidade no mercado", "Fora de Safra", "Produto em Estoque"};

            switch (p.getCodigoCancelamento()){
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
                case 36 :
                    holder.tvFornecedor.setText(tipo[6]);
                default:
                    break;
            }

            holder.tvArea.setText("");
        }else{
            holder.tvFornecedor.setText(p.getFornecedor().toString());
            holder.tvArea.setText("Area.: "+p.getArea());
        }

        // The quantity is appended as is, and the price is rounded to two decimals in the default
        // locale, so 12.5 shows as "Vr.: 12.50".
        holder.tvQuantidade.setText("Qtd.: " + p.getQuantidade());
        holder.tvPreco.setText("Vr.: "+String.format("%.2f",p.getPreco()));

        return row;
    }

    class ItemHolder {
        TextView tvFornecedor;
        TextView tvQuantidade;
        TextView tvPreco;
        TextView tvArea;
    }

}
