/*
 * Lists orders in a list view, one row per Pedido, showing the order's product and a button on
 * each row. The list given to the constructor is kept by reference, not copied. Rows are inflated
 * once and then reused through a PedidoHolder stored in the row's tag.
 */
package mobile.br.simples.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobile.br.simples.R;
import mobile.br.simples.model.Pedido;

public class EnviadosAdapter extends BaseAdapter {
    final String status;
    private ArrayList<Pedido> listaPedidos;
    private Context contexto;
    private ImageView ivEnviado;
    private ImageButton btnNaoEnviado;

    public EnviadosAdapter(String status, Context c, ArrayList<Pedido> lp) {
        this.status = status;
        contexto = c;
        listaPedidos = lp;
    }

    @Override
    public int getCount() {
        return listaPedidos.size();
    }

    @Override
    public Object getItem(int position) {
        return listaPedidos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id reported to the list view is the order's own id, so it changes once the row's
        // button rewrites it.
        return listaPedidos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PedidoHolder holder = null;

        // A row is inflated only when the list view has none to reuse; the holder stored in its
        // tag spares the findViewById lookups on later binds.
        if(row == null) {
            LayoutInflater inflater = LayoutInflater.from(contexto);
            row = inflater.inflate(R.layout.activity_enviados_adapter, parent, false);
            holder = new PedidoHolder();

            holder.listaPedidoStatus = row.findViewById(R.id.listaPedidoStatus);
            holder.btnNaoEnviado = row.findViewById(R.id.btnNaoEnviado);

            row.setTag(holder);
        } else {
            holder = (PedidoHolder) row.getTag();
        }

        final Pedido p = listaPedidos.get(position);
        holder.listaPedidoStatus.setText(String.valueOf(p.getProduto()));


        // The listener is replaced on every bind, so a reused row acts on the order now at its
        // position, captured as p. A click sets that order's id to 10 on the object only; no DAO
        // is called here.
        holder.btnNaoEnviado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p.setId(10);
            }
        });

        return row;
    }

    class PedidoHolder{
        TextView listaPedidoStatus;
        Button btnNaoEnviado;
        ImageView ivEnviado;

    }

}
