/*
 * Adapter that shows each Produto's toString in a single-line row. performFiltering builds a new
 * list from listaProduto, and publishResults replaces listaExibir with it and refreshes the view.
 * Count, item, id and row all read listaExibir, so positions always refer to the filtered list,
 * while the full list is never changed.
 */
package mobile.br.simples.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import mobile.br.simples.model.Produto;

/**
 * Filterable list of products. listaProduto keeps the full list. listaExibir is what the rows
 * show, and each filter result replaces it.
 */
public class ProdutoAdapter extends BaseAdapter implements Filterable {
    private Context contexto;
    private ArrayList<Produto> listaProduto;
    private ArrayList<Produto> listaExibir;

    public ProdutoAdapter(Context c, ArrayList<Produto> lp) {
        contexto = c;
        listaProduto = lp;
        // Both fields start as the same list object, so until a filter runs, changes to lp appear
        // in the rows.
        listaExibir = lp;
    }

    @Override
    public int getCount() {
        return listaExibir.size();
    }

    @Override
    public Object getItem(int position) {
        return listaExibir.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The product id serves as the item id, so an item keeps its id when filtering changes its
        // position.
        return listaExibir.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // A new row is inflated only when no recycled view is given; a recycled one just gets
            // its text replaced.
            row = LayoutInflater.from(contexto).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(listaExibir.get(position).toString());
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of Produto.
                listaExibir = (ArrayList<Produto>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Produto> filtrados = new ArrayList<Produto>();
                String s = constraint.toString().toLowerCase();

                // Matches the id as text or the description, ignoring case.
                for (Produto produto : listaProduto) {
                    // Only the description is lowercased; the id is compared as decimal text. For
                    // example, "12" matches id 1203 and a description "Caixa 12KG".
                    if (("" + produto.getId()).contains(s)
                            || produto.getDescricao().toLowerCase().contains(s)) {
                        filtrados.add(produto);
                    }
                }
                results.count = filtrados.size();
                results.values = filtrados;
                return results;
            }
        };
    }
}
