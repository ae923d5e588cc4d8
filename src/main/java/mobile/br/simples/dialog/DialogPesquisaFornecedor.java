/*
 * Lets the user pick a supplier from a filterable list shown in a dialog. The constructor builds
 * the views and links typing in the filter box to the adapter's filter. It then loads the list
 * from getTerceiro or getDistribuidora, depending on ehTerceiro. Tapping a row passes that
 * supplier to the PesquisaFornecedor callback and closes the dialog. If the load yields null, a
 * message appears instead, and its button closes the dialog.
 */
package mobile.br.simples.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.sql.SQLException;
import java.util.ArrayList;

import mobile.br.simples.R;
import mobile.br.simples.adapter.FornecedorAdapter;
import mobile.br.simples.dao.FornecedorDao;
import mobile.br.simples.interfaces.PesquisaFornecedor;
import mobile.br.simples.model.Fornecedor;

public class DialogPesquisaFornecedor extends Dialog implements AdapterView.OnItemClickListener {
    private Context contexto;
    private EditText edtFiltro;
    private ListView lvResultado;
    private FornecedorAdapter adapter;
    private PesquisaFornecedor pesquisaFornecedor;

    public DialogPesquisaFornecedor(Context context, PesquisaFornecedor pesqf, boolean ehTerceiro) {
        super(context);
        contexto = context;
        setContentView(R.layout.dialog_pesquisa);
        pesquisaFornecedor = pesqf;
        // Touches outside do not close the dialog, so it ends only through a selection, the back
        // key or the no-data message.
        setCanceledOnTouchOutside(false);
        setTitle("Pesquisar Fornecedor");

        edtFiltro = (EditText)findViewById(R.id.edtFiltro);
        lvResultado = (ListView)findViewById(R.id.lvResultado);

        lvResultado.setOnItemClickListener(this);

        edtFiltro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter stays null when loading fails, so typing in the filter box then does
                // nothing.
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
            }
        });

        Carregar(ehTerceiro);
    }

    private void Carregar(boolean ehTerceiro)
    {
        FornecedorDao DAO = null;
        try {
            DAO = new FornecedorDao(contexto);
        }
        catch (SQLException ex){
            ex.printStackTrace();
        }

        // This stays null if the query throws. Only that null, not an empty list, leads to the
        // no-data message below.
        ArrayList<Fornecedor> Lista = null;
        try {
            if (ehTerceiro)
                Lista = (ArrayList<Fornecedor>)DAO.getTerceiro();
            else
                Lista = (ArrayList<Fornecedor>)DAO.getDistribuidora();
        }
        catch (SQLException e){
            e.printStackTrace();
        }

        if (Lista == null)
        {
            new AlertDialog.Builder(contexto)
                    .setMessage("Não há dados para exibir!")
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Here dismiss refers to the enclosing search dialog, not the alert,
                            // so pressing Ok closes the whole search.
                            dismiss();
                        }
                    })
                    .show();
        }
        else
        {
            adapter = new FornecedorAdapter(contexto, Lista);
            lvResultado.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0) {
            // The row is read through the ListView, so it comes from the adapter as it currently
            // stands, after any filtering.
            Fornecedor forn = (Fornecedor) lvResultado.getItemAtPosition(position);
            pesquisaFornecedor.fornecedorSelecionado(forn);
            dismiss();
        }
    }
}
