/*
 * Lets the user pick a product from a filterable list in a dialog, loaded in full through
 * ProdutoDao.getAll. Typing in the filter box passes the text to the adapter's filter. Tapping a
 * row passes that product to the PesquisaProduto callback and dismisses the dialog. If the load
 * gives null, a message is shown whose Ok button closes the dialog.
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
import mobile.br.simples.adapter.ProdutoAdapter;
import mobile.br.simples.dao.ProdutoDao;
import mobile.br.simples.interfaces.PesquisaProduto;
import mobile.br.simples.model.Produto;

public class DialogPesquisaProduto  extends Dialog implements AdapterView.OnItemClickListener {
    private Context contexto;
    private EditText edtFiltro;
    private ListView lvResultado;
    private ProdutoAdapter adapter;
    private PesquisaProduto pesquisaProduto;

    public DialogPesquisaProduto(Context context, PesquisaProduto pesqP) {
        super(context);
        contexto = context;
        setContentView(R.layout.dialog_pesquisa);
        pesquisaProduto = pesqP;
        // Tapping outside is ignored, so the user must select a row, press back or acknowledge the
        // no-data message.
        setCanceledOnTouchOutside(false);
        setTitle("Pesquisar Produto");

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
                // The null check covers a failed load, where no adapter was ever created.
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
            }
        });

        Carregar();
    }

    private void Carregar()
    {
        ProdutoDao DAO = null;
        try {
            DAO = new ProdutoDao(contexto);
        }
        catch (SQLException ex){
            ex.printStackTrace();
        }

        // This remains null when getAll throws. That null, not an empty result, is the case that
        // triggers the message below.
        ArrayList<Produto> Lista = null;
        try {
            Lista = (ArrayList<Produto>)DAO.getAll();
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
                            // This calls the outer dialog's dismiss, so acknowledging the message
                            // also closes the product search.
                            dismiss();
                        }
                    })
                    .show();
        }
        else
        {
            adapter = new ProdutoAdapter(contexto, Lista);
            lvResultado.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions start at 0, so every real row passes this check.
        if (position >= 0) {
            Produto prod = (Produto) lvResultado.getItemAtPosition(position);
            pesquisaProduto.produtoSelecionado(prod);
            dismiss();
        }
    }
}
