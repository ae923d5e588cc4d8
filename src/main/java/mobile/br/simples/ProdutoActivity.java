/*
 * Lists products in a filterable ListView and opens PedidoAvulso for the tapped product. The list
 * is reloaded in every onResume from ProdutoDao. It uses getTerceiro or getDistribuidora depending
 * on MainActivity.comprador's getEhTerceiro flag, so MainActivity.comprador must be set before
 * this screen resumes. Text typed in the filter field is passed to the adapter's filter.
 */
package mobile.br.simples;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;

import mobile.br.simples.adapter.ProdutoAdapter;
import mobile.br.simples.dao.ProdutoDao;
import mobile.br.simples.model.Produto;

public class ProdutoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private EditText edtFiltro;
    private ListView lvListaProdutos;
    private ProdutoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produto);

        edtFiltro = (EditText) findViewById(R.id.edtFiltro);
        lvListaProdutos = (ListView) findViewById(R.id.lvListaProdutos);
        lvListaProdutos.setOnItemClickListener(this);

        edtFiltro.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The adapter is created only in onResume, so this check skips filtering while it
                // does not exist yet.
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter and is cast to Produto; it is sent with both the "novo"
        // and "avulso" flags set to true.
        Produto p = (Produto) parent.getItemAtPosition(position);
        Intent i = new Intent(this, PedidoAvulso.class);
        i.putExtra("produto",p);
        i.putExtra("novo",true);
        i.putExtra("avulso",true);
        startActivity(i);
    }


    @Override
    protected void onResume() {
        super.onResume();
        ProdutoDao DAO = null;
        try {
            DAO = new ProdutoDao(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        ArrayList<Produto> Lista = null;

        try {
            // The DAO result is cast to ArrayList, which the adapter constructor receives.
            if(MainActivity.comprador.getEhTerceiro())
                Lista = (ArrayList<Produto>) DAO.getTerceiro();
            else
                Lista = (ArrayList<Produto>) DAO.getDistribuidora();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The list is null when the query threw an SQLException, and then the Ok button closes the
        // screen; an empty, non-null list is still shown.
        if (Lista == null) {
            new AlertDialog.Builder(this)
                    .setMessage("Não há dados para exibir!")
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else {
            // A new adapter is built on each resume, so the list reflects data changed in
            // PedidoAvulso or elsewhere.
            adapter = new ProdutoAdapter(this, Lista);
            lvListaProdutos.setAdapter(adapter);
        }
    }
}
