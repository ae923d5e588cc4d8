/*
 * Lists purchase orders by their product and filters them by product id or description.
 * listaCompleta keeps the list given to the constructor and is only read by the filter. lista is
 * what the list view sees. Both start as the same list, and each filter run replaces lista with a
 * new list of matches and notifies the view.
 */
package mobile.br.simples.adapter;

import android.content.Context;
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
import mobile.br.simples.model.OrdemCompra;
import mobile.br.simples.model.Produto;

public class OrdemCompraAdapter extends BaseAdapter implements Filterable {
    private ArrayList<OrdemCompra> lista;
    private ArrayList<OrdemCompra> listaCompleta;
    private Context contexto;

    public OrdemCompraAdapter(Context c, ArrayList<OrdemCompra> l) {
        contexto = c;
        lista = l;
        listaCompleta = l;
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
        OrdemHolder holder = null;

        if(row == null){
            LayoutInflater inflater = LayoutInflater.from(contexto);
            row = inflater.inflate(R.layout.ordem_compra_adapter, parent, false);

            holder = new OrdemHolder();
            holder.tvProduto = row.findViewById(R.id.tvProduto);
            holder.ivStatus = row.findViewById(R.id.ivStatus);

            row.setTag(holder);
        }else{
            holder = (OrdemHolder) row.getTag();
        }

        OrdemCompra oc = lista.get(position);

        // The row text is whatever the product's toString returns.
        holder.tvProduto.setText(oc.getProduto().toString());

        switch (oc.getStatus()){
            default:
            break;
        }

        return row;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering, so the list view only ever sees
                // lista swapped as a whole.
                lista = (ArrayList<OrdemCompra>)results.values;

                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<OrdemCompra> FilteredArray = new ArrayList<OrdemCompra>();
                // The text is lowercased once. The product id is compared in its plain string form
                // and the description after lowercasing. An empty text matches every order.
                String s = constraint.toString().toLowerCase();

                for (int i = 0; i < listaCompleta.size(); i++) {
                    OrdemCompra ordemCompra = listaCompleta.get(i);
                    Produto aux = ordemCompra.getProduto();
                    // An order is kept when its product id as text or its description contains the
                    // text; typing "20" keeps product 205, and "tom" keeps a description such as
                    // "Tomate".
                    if (("" + aux.getId()).contains(s)
                            || aux.getDescricao().toLowerCase().contains(s)) {
                        FilteredArray.add(ordemCompra);
                    }
                }
                // set the Filtered result to return
                results.count = FilteredArray.size();
                results.values = FilteredArray;
                return results;
            }
        };
        return filter;
    }

    class OrdemHolder{
        ImageView ivStatus;
        TextView tvProduto;
    }
}
