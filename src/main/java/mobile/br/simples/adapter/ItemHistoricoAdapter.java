/*
 * Fills a list of past purchases of a product, one row per HistCompraProd, with its date, supplier
 * name, quantity and price. It only reads the list it is given and reuses rows through a
 * HistHolder kept in the row's tag.
 */
package mobile.br.simples.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mobile.br.simples.R;
import mobile.br.simples.model.HistCompraProd;

public class ItemHistoricoAdapter extends BaseAdapter {
    private List<HistCompraProd> lista;
    private Context context;

    public ItemHistoricoAdapter(Context c, List<HistCompraProd> lista) {
        context = c;
        this.lista = lista;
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
        // Row ids come from the history record's own id.
        return lista.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        HistHolder holder = null;

        if(row == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.item_lista_hist, parent, false);
            holder = new HistHolder();

            holder.tvData = row.findViewById(R.id.tvData);
            holder.tvFornecedor = row.findViewById(R.id.tvFornecedor);
            holder.tvQtde = row.findViewById(R.id.tvQtde);
            holder.tvPreco = row.findViewById(R.id.tvPreco);

            row.setTag(holder);
        }else{
            holder = (HistHolder)row.getTag();
        }

        HistCompraProd hist = lista.get(position);
        holder.tvData.setText(hist.getData());
        holder.tvFornecedor.setText(hist.getFornecedor().getRazao_social());
        // The quantity is joined to an empty string so setText receives text rather than a number.
        holder.tvQtde.setText(""+hist.getQuantidade());
        // The price is rounded to two decimals in the default locale, so 3.456 shows as 3.46, or
        // 3,46 where the comma is the decimal separator.
        holder.tvPreco.setText(String.format("%.2f",hist.getPreco()));

        return row;
    }

    class HistHolder{
        TextView tvData;
        TextView tvFornecedor;
        TextView tvQtde;
        TextView tvPreco;
    }
}
