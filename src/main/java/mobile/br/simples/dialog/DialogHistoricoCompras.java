/*
 * Shows a list of purchase history entries in a dialog. The title is the product description of
 * the first entry, and the dialog closes when the back button is pressed.
 */
package mobile.br.simples.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mobile.br.simples.R;
import mobile.br.simples.adapter.ItemHistoricoAdapter;
import mobile.br.simples.model.HistCompraProd;

public class DialogHistoricoCompras extends Dialog implements View.OnClickListener {
    private  TextView tvTitulo;
    private  ListView lvLista;
    private  Button btnVoltar;

    private Context context;
    private List<HistCompraProd> lista;

    public DialogHistoricoCompras(Context c, List<HistCompraProd> lista) {
        super(c);
        context = c;
        this.lista = lista;

        setContentView(R.layout.dialog_historico);

        tvTitulo = (TextView)findViewById(R.id.tvTitulo);
        lvLista = (ListView)findViewById(R.id.lvLista);
        btnVoltar = (Button)findViewById(R.id.btnVoltar);

        setTitle("Historico de Compras");

        // The title comes from element 0, so the list must hold at least one entry with a product
        // set, or this line throws.
        tvTitulo.setText(lista.get(0).getProduto().getDescricao());

        ItemHistoricoAdapter adapter = new ItemHistoricoAdapter(context, lista);
        lvLista.setAdapter(adapter);

        btnVoltar.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The id check makes only the back button dismiss the dialog, even if this listener is
        // attached to other views later.
        if  (v.getId() == R.id.btnVoltar)  {
            dismiss();
        }
    }
}
