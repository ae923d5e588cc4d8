/*
 * Shows suppliers in a list and narrows them by typed text. The full list given to the constructor
 * is kept in listaFornecedor and is only read. listaExibir is what getCount, getItem, getItemId
 * and getView use. Both fields start as the same list. The filter builds a new list of matches in
 * performFiltering, swaps it into listaExibir in publishResults, and notifies the view so it
 * redraws.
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

import mobile.br.simples.R;
import mobile.br.simples.model.Fornecedor;

public class FornecedorAdapter extends BaseAdapter implements Filterable {
    private Context contexto;
    private ArrayList<Fornecedor> listaFornecedor;
    private ArrayList<Fornecedor> listaExibir;

    public FornecedorAdapter(Context c, ArrayList<Fornecedor> lf){
        contexto = c;
        listaFornecedor = lf;
        listaExibir = lf;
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
        return listaExibir.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FornecedorHolder holder = null;

        if(row == null){
            LayoutInflater inflater = LayoutInflater.from(contexto);
            row = inflater.inflate(R.layout.activity_fornecedor_adapter, parent, false);
            holder = new FornecedorHolder();

            holder.tvCodigo = row.findViewById(R.id.tvCodigo);
            holder.tvFornecedor = row.findViewById(R.id.tvFornecedor);
            holder.tvArea = row.findViewById(R.id.tvArea);

            row.setTag(holder);
        }else{
            holder = (FornecedorHolder)row.getTag();
        }

        Fornecedor f = listaExibir.get(position);
        // The code is joined to an empty string so setText receives text rather than a number.
        holder.tvCodigo.setText(""+f.getCodigo());
        holder.tvFornecedor.setText(f.getRazao_social());
        holder.tvArea.setText(f.getArea());


        return row;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call. Android runs performFiltering on a worker thread
        // and publishResults on the UI thread, so listaExibir is only reassigned on the UI thread.
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                listaExibir = (ArrayList<Fornecedor>)results.values;

                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Fornecedor> FilteredArray = new ArrayList<Fornecedor>();
                // The typed text is lowercased once, and each supplier's code and name are
                // lowercased before contains, so matching ignores case. An empty text is contained
                // in every string, so it brings back the whole list.
                CharSequence s = constraint.toString().toLowerCase();

                for (int i = 0; i < listaFornecedor.size(); i++) {
                    Fornecedor fornecedor = listaFornecedor.get(i);
                    String fornecedorCod = fornecedor.getCodigo()+"";
                    // A supplier matches if its code or its razao social contains the text; for
                    // example, typing "12" keeps code 312. The else branch means a supplier that
                    // matches on both fields is added only once.
                    if (fornecedorCod.toLowerCase().contains(s.toString())) {
                        FilteredArray.add(fornecedor);
                    }else if(fornecedor.getRazao_social().toLowerCase().contains(s.toString())){
                        FilteredArray.add(fornecedor);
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


    class FornecedorHolder{
        TextView tvCodigo;
        TextView tvFornecedor;
        TextView tvArea;
    }
}
