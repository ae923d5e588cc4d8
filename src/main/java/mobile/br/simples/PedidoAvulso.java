/*
 * Creates or edits one purchase order for one product, shared as the pedido field that every
 * listener and salvar read and write. When avulso is set, the first spinner lists companies;
 * otherwise it lists reasons whose positions 1 to 7 map to cancellation codes 31 to 37. onCreate
 * fills the turn, classification and unit spinners from the DAOs, then either rebuilds the screen
 * from a parcelled order or builds a new order with a number derived from today's date, the buyer
 * id and a daily sequence. Supplier and substitute product reach pedido through search dialogs or
 * code fields that look up when they lose focus. salvar validates the form, inserts or updates
 * through PedidoDao, adjusts stock for reason 6, returns the order and stock to the caller and,
 * when asked, starts EnviarPedidos.
 */
package mobile.br.simples;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mobile.br.simples.Util.Mask;
import mobile.br.simples.Util.StringUtil;
import mobile.br.simples.dao.ClassificacaoDao;
import mobile.br.simples.dao.CompradorDao;
import mobile.br.simples.dao.EmpresaDao;
import mobile.br.simples.dao.FornecedorDao;
import mobile.br.simples.dao.PedidoDao;
import mobile.br.simples.dao.ProdutoDao;
import mobile.br.simples.dao.ProdutoEstoqueDao;
import mobile.br.simples.dao.TurnoDao;
import mobile.br.simples.dialog.DialogPesquisaFornecedor;
import mobile.br.simples.dialog.DialogPesquisaProduto;
import mobile.br.simples.interfaces.PesquisaFornecedor;
import mobile.br.simples.interfaces.PesquisaProduto;
import mobile.br.simples.model.Classificacao;
import mobile.br.simples.model.Comprador;
import mobile.br.simples.model.Empresa;
import mobile.br.simples.model.Fornecedor;
import mobile.br.simples.model.Pedido;
import mobile.br.simples.model.Produto;
import mobile.br.simples.model.ProdutoEstoque;
import mobile.br.simples.model.Turno;
import mobile.br.simples.model.Unidade;
import mobile.br.simples.sincronizacao.EnviarPedidos;

/**
 * The activity is its own click and focus listener; both callbacks switch on the view id, so a
 * view registered with this must have a matching case to do anything.
 */
public class PedidoAvulso extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Set in onCreate, either from the "pedido" extra or as a new Pedido, before any button
	 * handler can run; the supplier, substitute product and every form value are collected into
	 * it.
	 */
	private Pedido pedido;
	/**
	 * First buyer row; its getEhTerceiro flag filters the classifications and the supplier search,
	 * and its id forms part of a new order number.
	 */
	private Comprador comprador;
	/**
	 * Stock row of the product for the order's company, found only when not avulso; it stays null
	 * when the product has no row for that company, and every use then counts the stock as 0.
	 */
	private ProdutoEstoque prodEstoque;
	/**
	 * Comes from the "novo" extra, default true; it picks between building a new order with insert
	 * and loading a parcelled one with update.
	 */
	private boolean novo;
	/**
	 * Read from the "avulso" extra, default true, to choose the first spinner's contents; on edit
	 * it is then replaced by the saved order's own flag.
	 */
	private boolean avulso;
	
	private TextView tvPedido;
	private TextView tvTitulo;
	private TextView tvProduto;
	private TextView tvLabelProduto;
	private EditText edtCodForn;
	private EditText edtFornecedor;
	private EditText edtAreaForn;
	private EditText edtQtde;
	private EditText edtPreco;
	private EditText edtCodProd;
	private EditText edtProduto;
	private EditText edtDataSaida;
	private ImageButton btnPesquisa;
	private ImageButton btnPesqProduto;
	private Button btnSalvarEnviar;
	private Button btnCancelar;
	private Button btnEnvioPost;
	private CheckBox ckBonificacao;
	private CheckBox ckAdiantamento;
	private Spinner spEmpresa;
	private Spinner spTurno;
	private Spinner spClassificacao;
	private Spinner spUnidade;
	private TextView tvUnidade;
	private ImageButton ibData;
	/**
	 * Product of the order; on edit in non-avulso mode it is reloaded from the database so its
	 * stock list is current.
	 */
	private Produto produto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pedido_avulso);
		
		btnPesquisa = (ImageButton)findViewById(R.id.btnPesquisa);
		edtCodForn = (EditText)findViewById(R.id.edtCodForn);
		edtFornecedor = (EditText)findViewById(R.id.edtFornecedor);
		edtAreaForn = (EditText)findViewById(R.id.edtAreaForn);
		edtQtde = (EditText)findViewById(R.id.edtQtde);
		edtPreco = (EditText)findViewById(R.id.edtPreco);
		edtCodProd = (EditText)findViewById(R.id.edtCodProd);
		edtProduto = (EditText)findViewById(R.id.edtProduto);
		edtDataSaida = (EditText)findViewById(R.id.edtDataSaida);
		ibData = (ImageButton)findViewById(R.id.ibData);
		btnPesqProduto = (ImageButton)findViewById(R.id.btnPesqProduto);
		btnSalvarEnviar = (Button)findViewById(R.id.btnSalvarEnviar);
		btnCancelar = (Button)findViewById(R.id.btnCancelar);
		btnEnvioPost = (Button)findViewById(R.id.btnEnvioPost);
		tvPedido = (TextView)findViewById(R.id.tvPedido);
		tvProduto = (TextView)findViewById(R.id.tvProduto);
		tvTitulo = (TextView)findViewById(R.id.tvTitulo);
		tvLabelProduto = (TextView)findViewById(R.id.tvLabelProduto);
		tvUnidade = (TextView)findViewById(R.id.tvUnidade);
		ckBonificacao = (CheckBox)findViewById(R.id.ckBonificacao);
		ckAdiantamento = (CheckBox)findViewById(R.id.ckAdiantamento);
		spEmpresa = (Spinner)findViewById(R.id.spEmpresa);
		spTurno = (Spinner)findViewById(R.id.spTurno);
		spClassificacao = (Spinner)findViewById(R.id.spClassificacao);
		spUnidade = findViewById(R.id.spUnidade);
		
		// Both flags default to true, so an intent without extras opens a new avulso order.
		novo = this.getIntent().getBooleanExtra("novo", true);
		avulso = this.getIntent().getBooleanExtra("avulso", true);
		prodEstoque = null;
		
		edtCodForn.setOnFocusChangeListener(this);
		edtCodProd.setOnFocusChangeListener(this);
		// Masks the date field to the two-two-four digit form with slashes that validaData and the
		// date picker parse.
		edtDataSaida.addTextChangedListener(Mask.insert("##/##/####", edtDataSaida));

		// Index 0 holds a placeholder with id 0; salvar treats index 0 in avulso mode as no
		// company chosen.
		if (avulso) {
            try {
                EmpresaDao edao = new EmpresaDao(PedidoAvulso.this);
                ArrayList<Empresa> listaEmp = (ArrayList<Empresa>) edao.getAll();
                listaEmp.add(0, new Empresa(0L, "Selecione a Empresa"));
                ArrayAdapter<Empresa> adapter = new ArrayAdapter<Empresa>(this, android.R.layout.simple_spinner_item, listaEmp);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spEmpresa.setAdapter(adapter);
                spEmpresa.setSelection(0);

                // Preselects the company whose id equals BuildConfig.DEFAULT_ID_EMPRESA; if none
                // matches, the placeholder stays selected.
                for (int i = 0; i < spEmpresa.getCount(); i++) {
                    if (((Empresa) spEmpresa.getItemAtPosition(i)).getId() == BuildConfig.DEFAULT_ID_EMPRESA.intValue()) {
                        spEmpresa.setSelection(i);
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure to load companies shows an alert whose OK button closes the
                // activity.
                Log.e("Simples", "carregar pedido", e);
                new AlertDialog.Builder(PedidoAvulso.this)
                        .setTitle(R.string.atencao)
                        .setMessage(R.string.msg_erro_carregar_empresa)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                PedidoAvulso.this.finish();
                            }
                        }).show();
            }
        } else {
            // In non-avulso mode the same spinner holds reasons: position i from 1 to 7 becomes
            // cancellation code 30+i in salvar, and onCreate maps it back on edit. For example,
            // position 6, "Produto em Estoque", is code 36.
            String[] tipo = new String[]{"Nenhum", "Baixa qualidade produto", "CEAGESP-SP", "Cotação em alta",
                    "Indisponibilidade no mercado", "Fora de Safra", "Produto em Estoque", "Troca de Produto"};
            ArrayAdapter adaptador = new ArrayAdapter(this, android.R.layout.simple_spinner_item, tipo);
            adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spEmpresa.setAdapter(adaptador);
            spEmpresa.setSelection(0);
            spEmpresa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int index, long arg3) {
                    // Selecting any reason makes the quantity typeable; with position 0 it is
                    // typeable only when a supplier is already set, otherwise TYPE_NULL blocks
                    // keyboard input. It reads pedido, so pedido must be assigned before the
                    // spinner reports a selection.
                    edtQtde.setInputType(index > 0 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED : pedido.getFornecedor() == null ? InputType.TYPE_NULL : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    // The substitute product fields are shown only for position 7, "Troca de
                    // Produto".
                    exibirProduto(index == 7);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        // The turn list gets a placeholder with id 0 at position 0.
        try {
            TurnoDao tdao = new TurnoDao(this);
            ArrayList<Turno> listaTurno = (ArrayList<Turno>) tdao.getAll();
            listaTurno.add(0, new Turno(0, "Selecione o Turno"));
            ArrayAdapter<Turno> adapterT = new ArrayAdapter<Turno>(this, android.R.layout.simple_spinner_item, listaTurno);
            adapterT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTurno.setAdapter(adapterT);
            spTurno.setSelection(0);

            CompradorDao cdao = new CompradorDao(this);
            // The buyer is read in this block because the classification query below depends on
            // it.
            comprador = (Comprador) cdao.getAll().get(0);
        } catch (Exception e) {
            Log.e("Simples", "carregar pedido", e);
            new AlertDialog.Builder(PedidoAvulso.this)
                    .setTitle(R.string.atencao)
                    .setMessage(R.string.msg_erro_carregar_empresa)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            PedidoAvulso.this.finish();
                        }
                    }).show();
        }

        try {
            ClassificacaoDao ccdao = new ClassificacaoDao(this);
            // Classifications are filtered by the buyer's third-party flag, which needs comprador
            // from the previous block.
            ArrayList<Classificacao> listaClassificacao = (ArrayList<Classificacao>) ccdao.listarPorComprador(comprador.getEhTerceiro());
            listaClassificacao.add(0, new Classificacao(0, "Selecione a Classificacao", false));
            ArrayAdapter<Classificacao> adapterC = new ArrayAdapter<Classificacao>(this, android.R.layout.simple_spinner_item, listaClassificacao);
            adapterC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spClassificacao.setAdapter(adapterC);
            spClassificacao.setSelection(0);
        } catch (Exception e) {
            Log.e("Simples", "carregar pedido", e);
            new AlertDialog.Builder(PedidoAvulso.this)
                    .setTitle(R.string.atencao)
                    .setMessage(R.string.msg_erro_carregar_empresa)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            PedidoAvulso.this.finish();
                        }
                    }).show();
        }
		// estoque is appended to the product label in non-avulso mode; auxQtd is appended to the
		// order header when positive.
		double estoque = 0;
		double auxQtd = 0;
		
		// Hidden by default; the reason listener shows the fields again for position 7.
		exibirProduto(false);
		if (!novo) {
			pedido = this.getIntent().getParcelableExtra("pedido");
			auxQtd = this.getIntent().getDoubleExtra("qtd_faltante", 0);
			produto = pedido.getProduto();
			// The saved order decides the mode from here on, for the edit-time spinner restore and
			// for salvar.
			avulso = pedido.isAvulso();
			ckBonificacao.setChecked(pedido.isBonificacao());
			ckAdiantamento.setChecked(pedido.isAdiantamento());
			this.edtDataSaida.setText(pedido.getDataSaidaStr());
			// Supplier fields are only filled for orders that have a supplier: no cancellation code,
			// or 37 (Troca de Produto).
			if (pedido.getCodigoCancelamento() < 1 || pedido.getCodigoCancelamento() == 37) {
				edtAreaForn.setText(pedido.getArea());
				edtCodForn.setText(""+pedido.getFornecedor().getCodigo());
				edtFornecedor.setText(pedido.getFornecedor().getRazao_social());
			}
			edtQtde.setText(""+pedido.getQuantidade());
			edtPreco.setText(""+pedido.getPreco());
			// Quantity and price stay read-only on edit until a supplier is chosen by search or by
			// code, since both of those paths re-enable input.
			edtQtde.setInputType(InputType.TYPE_NULL);
			edtPreco.setInputType(InputType.TYPE_NULL);

			// Restores the turn by id; if no id matches, the placeholder stays selected.
			long id = pedido.getTurno().getId();
			for (int i = 0; i < spTurno.getCount(); i++) {
				if (((Turno) spTurno.getItemAtPosition(i)).getId() == id) {
					spTurno.setSelection(i);
					break;
				}
			}

			id = pedido.getClassificacao().getId();
			for (int i = 0; i < spClassificacao.getCount(); i++) {
				if (((Classificacao) spClassificacao.getItemAtPosition(i)).getId() == id) {
					spClassificacao.setSelection(i);
					break;
				}
			}

			// In avulso mode the company is restored by id; otherwise the reason position is
			// derived from the cancellation code.
			if (avulso) {
                id = pedido.getEmpresa().getId();
                for (int i = 0; i < spEmpresa.getCount(); i++) {
                    if (((Empresa) spEmpresa.getItemAtPosition(i)).getId() == id) {
                        spEmpresa.setSelection(i);
                        break;
                    }
                }
            } else {
                // Reverse of salvar's mapping, for example code 34 selects position 4; any other
                // code leaves position 0 selected.
                switch (pedido.getCodigoCancelamento()) {
                    case 31:
                        spEmpresa.setSelection(1);
                        break;
                    case 32:
                        spEmpresa.setSelection(2);
                        break;
                    case 33:
                        spEmpresa.setSelection(3);
                        break;
                    case 34:
                        spEmpresa.setSelection(4);
                        break;
                    case 35:
                        spEmpresa.setSelection(5);
                        break;
                    case 36:
                        spEmpresa.setSelection(6);
                        break;
                    case 37:
                        spEmpresa.setSelection(7);
                        break;
                }
				Empresa empresa = pedido.getEmpresa();
				try {
					// The order carries the product as it was when saved; the current stock is read
					// from the database.
					produto = (Produto) new ProdutoDao(PedidoAvulso.this).getByCod(produto.getId());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// If several stock rows match the company, the last one in the list wins.
				for (ProdutoEstoque pe : produto.getArrayEstoque()) {
					if (pe.getEmpresa().getId() == empresa.getId())
						this.prodEstoque = pe;
				}
				// For code 36 the quantity this order already took from stock is added back in
				// memory, so the screen and the check in salvar see the stock as it was before
				// this order. For example, stock 10 with an order of 4 shows 14.
				if (pedido.getCodigoCancelamento() == 36 && this.prodEstoque != null)
					this.prodEstoque.setQuantidade(prodEstoque.getQuantidade() + pedido.getQuantidade());

				estoque = this.prodEstoque != null ? this.prodEstoque.getQuantidade() : 0;
				pedido.setEmpresa(empresa);
				tvTitulo.setText("Item Compra - " + empresa.getRazao_social());
			}
		} else {
			// New order: the product comes from the intent, and quantity and price stay locked
			// until a supplier is set.
			produto = this.getIntent().getParcelableExtra("produto");
			edtQtde.setInputType(InputType.TYPE_NULL);
			edtPreco.setInputType(InputType.TYPE_NULL);
			auxQtd = this.getIntent().getDoubleExtra("qtd_faltante", 0);
			long idOc = this.getIntent().getLongExtra("idoc", 0);
			long idLista = this.getIntent().getLongExtra("idLista", 0);
			String compradorOrigem = this.getIntent().getStringExtra("compradorOrigem");
			try {
				PedidoDao pdao = new PedidoDao(PedidoAvulso.this);
				SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
				String auxData = sf.format(new Date());
				// The sequence is the last number stored for today plus one; the order number
				// joins the yyyyMMdd digits, the buyer id and the sequence, the last two padded
				// with '0' to three characters. For example, buyer 7 with sequence 12 gives the
				// date digits followed by 007012.
				long auxId = pdao.getUltimoNumero(auxData) + 1;
				String auxNum = auxData + StringUtil.preencher(comprador.getId() + "", '0', 3, false) + StringUtil.preencher(auxId + "", '0', 3, false);
				pedido = new Pedido();
				if (!avulso) {
					// The company arrives as a serializable extra; its stock row is looked up the
					// same way as on edit.
					Empresa empresa = (Empresa) this.getIntent().getSerializableExtra("empresa");
					for (ProdutoEstoque pe : produto.getArrayEstoque()) {
						if (pe.getEmpresa().getId() == empresa.getId())
							this.prodEstoque = pe;
					}
					estoque = this.prodEstoque != null ? this.prodEstoque.getQuantidade() : 0;
					pedido.setEmpresa(empresa);
					tvTitulo.setText("Item Compra - " + empresa.getRazao_social());
				}
				pedido.setId(auxId);
				pedido.setNumero(Long.parseLong(auxNum));
				pedido.setProduto(produto);
				pedido.setAvulso(avulso);
				pedido.setIdOc(idOc);
				pedido.setData(Integer.parseInt(auxData));
				// The same daily sequence serves as both id and seq.
				pedido.setSeq((int) auxId);
				pedido.setIdLista(idLista);
				pedido.setCompradorOrigem(compradorOrigem);
				pedido.setUnidade(produto.getUnidade());
				// Overwritten further down, where the header also receives the missing quantity.
				tvPedido.setText(auxNum);
			} catch (SQLException e) {
				Log.e("Simples", "Iniciar pedido", e);
				new AlertDialog.Builder(PedidoAvulso.this)
						.setMessage(R.string.msg_erro_iniciar_pedido)
						.setTitle(R.string.atencao)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								PedidoAvulso.this.finish();
							}
						}).show();
			}
		}

        try {
            // The unit list comes from the product. A new order selects the first default unit,
            // and any order selects the first unit whose description matches the order's unit,
            // ignoring case.
            ArrayAdapter<Unidade> adapterU = new ArrayAdapter<Unidade>(this, android.R.layout.simple_spinner_item, produto.getArrayUnidades());
            adapterU.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spUnidade.setAdapter(adapterU);
            for (int i = 0; i < spUnidade.getCount(); i++) {
                if ((novo && ((Unidade) spUnidade.getItemAtPosition(i)).getPadrao())
                        || ((Unidade) spUnidade.getItemAtPosition(i)).getDescricao().equalsIgnoreCase(pedido.getUnidade())) {
                    spUnidade.setSelection(i);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("Simples", "carregar pedido", e);
            new AlertDialog.Builder(PedidoAvulso.this)
                    .setTitle(R.string.atencao)
                    .setMessage(R.string.msg_erro_carregar_empresa)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            PedidoAvulso.this.finish();
                        }
                    }).show();
        }

		// The header shows the order number, plus the missing quantity when the extra is positive,
		// for example "... - Qtd faltante: 2.5".
		tvPedido.setText(pedido.getNumero() + "" + (auxQtd > 0 ? " - Qtd faltante: "+auxQtd : ""));
		
		btnSalvarEnviar.setOnClickListener(this);
		btnPesquisa.setOnClickListener(this);
		btnPesqProduto.setOnClickListener(this);
		btnEnvioPost.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);
		ibData.setOnClickListener(this);
		// Stock is shown only in non-avulso mode, where a company and a stock row apply.
		tvProduto.setText(produto.toString() + (!avulso ? " - Est: "+estoque : ""));
		// Leaving the date field with an invalid date only warns and keeps the text; salvar checks
		// the date again before writing.
		edtDataSaida.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					if (!validaData(edtDataSaida.getText().toString())) {
						new AlertDialog.Builder(PedidoAvulso.this)
								.setTitle(R.string.atencao)
								.setMessage(R.string.msg_data_invalida)
								.setNeutralButton(R.string.ok, null).show();
					}
				}
			}
		});
	}
	
	/**
	 * Shows or hides the substitute product label, search button, code field and name field
	 * together.
	 */
	public void exibirProduto(boolean flag) {
		if (flag) {
			tvLabelProduto.setVisibility(View.VISIBLE);
			btnPesqProduto.setVisibility(View.VISIBLE);
			edtCodProd.setVisibility(View.VISIBLE);
			edtProduto.setVisibility(View.VISIBLE);
		} else {
			tvLabelProduto.setVisibility(View.GONE);
			btnPesqProduto.setVisibility(View.GONE);
			edtCodProd.setVisibility(View.GONE);
			edtProduto.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The supplier search receives the buyer's third-party flag; choosing a supplier
			// stores it in pedido, fills the fields and unlocks quantity and price.
			case R.id.btnPesquisa:
				new DialogPesquisaFornecedor(PedidoAvulso.this, new PesquisaFornecedor() {

					@Override
					public void fornecedorSelecionado(Fornecedor fornecedor) {
						pedido.setFornecedor(fornecedor);
						edtAreaForn.setText(fornecedor.getArea());
						edtCodForn.setText(""+fornecedor.getCodigo());
						edtFornecedor.setText(fornecedor.getRazao_social());
						edtQtde.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
						edtPreco.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
					}
				}, comprador.getEhTerceiro()).show();
				break;
			case R.id.btnSalvarEnviar:
				salvar(true);
				break;
			case R.id.btnCancelar:
				finish();
				break;
			// The picker starts from the typed date when the field holds at least 10 characters,
			// otherwise from today. Calendar months are zero-based, hence the -1 here and the +1
			// in the callback.
			case R.id.ibData:
				DatePickerDialog datePicker;
				String data = edtDataSaida.getText().toString();
				int ano, mes, dia;
				if (data.length() < 10) {
					Calendar c = Calendar.getInstance();
					ano = c.get(Calendar.YEAR);
					mes = c.get(Calendar.MONTH);
					dia = c.get(Calendar.DAY_OF_MONTH);
				} else {
					String[] aux = data.split("/");
					ano = Integer.parseInt(aux[2]);
					mes = Integer.parseInt(aux[1])-1;
					dia = Integer.parseInt(aux[0]);
				}
				datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int ano, int mes, int dia) {
						// Packs the picked date as yyyyMMdd, for example month index 2 and day 5
						// give year*10000+305, then formats it for the field; past dates are
						// rejected by validaData.
						int aux = ano*10000 + (mes+1)*100 + dia;
						String data = StringUtil.dateIntToStr(aux);
						if (validaData(data)) {
							edtDataSaida.setText(data);
						} else {
							new AlertDialog.Builder(PedidoAvulso.this)
									.setTitle(R.string.atencao)
									.setMessage(R.string.msg_data_invalida)
									.setNeutralButton(R.string.ok, null).show();
						}
					}
				}, ano, mes, dia);
				datePicker.show();
				break;
			// Saves with status ABERTO and without sending, whereas btnSalvarEnviar saves as
			// NAO_ENVIADO and starts the send.
			case R.id.btnEnvioPost:
				salvar(false);
				break;
			case R.id.btnPesqProduto:
				// Chosen product becomes the order's substitute product, used by reason 7.
				new DialogPesquisaProduto(this, new PesquisaProduto() {
					@Override
					public void produtoSelecionado(Produto produto) {
						pedido.setProdutoSubstituto(produto);
						edtCodProd.setText(""+produto.getId());
						edtProduto.setText(produto.getDescricao());
					}
				}).show();
				break;
		}
	}

	/**
	 * Accepts only two-two-four digits with slashes, for a date not before today, with month up to
	 * 12 and day within that month's real length; any parse error gives false.
	 */
	public boolean validaData(String data){
		try {
			if (!data.matches("\\d{2}/\\d{2}/\\d{4}")) {
				return false;
			}
			String[] aux = data.split("/");
			int ano = Integer.parseInt(aux[2]);
			int mes = Integer.parseInt(aux[1]);
			int dia = Integer.parseInt(aux[0]);
			Calendar cal = Calendar.getInstance();
			int dataInput = StringUtil.dateStrToInt(data);
			// Today is built as a yyyyMMdd integer, so plain integer order is date order; today
			// itself is accepted because only a strictly greater today rejects.
			int dataAtual = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH)+1)*100 + cal.get(Calendar.DAY_OF_MONTH);
			if (dataAtual > dataInput || mes > 12 || dia > 31) {
				return false;
			}
			// Day 1 keeps the month from rolling over while the month's maximum is read; for
			// example, 30/02 fails because February has 28 or 29 days.
			cal.set(ano, mes-1, 1);
			int diamax = cal.getActualMaximum(Calendar.DATE);
			if (dia > diamax) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * enviar true saves as NAO_ENVIADO and then starts EnviarPedidos; false saves as ABERTO. Any
	 * validation failure returns before writing.
	 */
	private void salvar(boolean enviar) {
		try{
			double qtde;
			double preco;
			String data = edtDataSaida.getText().toString();
			// An empty date is allowed; a default is computed below from the cutoff hour.
			if (!data.equals("") && !validaData(data)) {
				new AlertDialog.Builder(PedidoAvulso.this)
						.setTitle(R.string.atencao)
						.setMessage(R.string.msg_data_invalida)
						.setNeutralButton(R.string.ok, null).show();
				return;
			}
			int index = spEmpresa.getSelectedItemPosition();
			// Buttons are disabled during the save, and the finally block re-enables them on every
			// exit, including early returns.
			btnSalvarEnviar.setEnabled(false);
			btnCancelar.setEnabled(false);
			btnEnvioPost.setEnabled(false);
			pedido.setBonificacao(ckBonificacao.isChecked());
			pedido.setAdiantamento(ckAdiantamento.isChecked());
			pedido.setDataSaida(edtDataSaida.getText().toString());
			pedido.setTurno((Turno)spTurno.getSelectedItem());
			if (spUnidade.getCount() > 0)
				pedido.setUnidade(((Unidade)spUnidade.getSelectedItem()).getDescricao());
			pedido.setClassificacao((Classificacao)spClassificacao.getSelectedItem());
			// Empty price counts as 0; non-numeric text throws NumberFormatException, which the
			// outer handler reports.
			preco = edtPreco.getText().toString().equals("") ? 0 : Double.parseDouble(edtPreco.getText().toString());
			// Quantity is required for orders that carry a supplier: no reason, reason 7, or any
			// avulso order.
			if (edtQtde.getText().toString().equals("") && (index == 0 || index == 7 || this.avulso)){
				edtQtde.setError("Informe a quantidade");
				return;
			} else {
				qtde = edtQtde.getText().toString().equals("") ? 0 : Double.parseDouble(edtQtde.getText().toString());
				// Reason 6 takes from stock, so the quantity cannot exceed the in-memory stock,
				// which on edit already includes this order's old quantity; no stock row counts as
				// 0.
				if (!this.avulso && index == 6 && qtde > (this.prodEstoque != null ? this.prodEstoque.getQuantidade() : 0)) {
					edtQtde.setError("Quantidade acima do estoque do produto");
					return;
				} else if (this.avulso && index == 0) {
                    new AlertDialog.Builder(PedidoAvulso.this)
                            .setTitle(R.string.atencao)
                            .setMessage("Selecione a Empresa")
                            .setNeutralButton(R.string.ok, null).show();
                    return;
                } else if (index == 0 || index == 7 || this.avulso) {
					if (pedido.getFornecedor() == null){
						new AlertDialog.Builder(PedidoAvulso.this)
								.setTitle(R.string.atencao)
								.setMessage(R.string.msg_sem_fornecedor)
								.setNeutralButton(R.string.ok, null).show();
						return;
					} else {
						if (qtde <= 0){
							new AlertDialog.Builder(PedidoAvulso.this)
									.setTitle(R.string.atencao)
									.setMessage(R.string.msg_qtd_invalida)
									.setNeutralButton(R.string.ok, null).show();
							return;
						} else {
                            if (pedido.getFornecedor().isObrigaArea() && edtAreaForn.getText().toString().equals("")) {
                                new AlertDialog.Builder(PedidoAvulso.this)
                                        .setTitle(R.string.atencao)
                                        .setMessage(R.string.msg_obriga_area)
                                        .setNeutralButton(R.string.ok, null).show();
                                return;
                            }
                        }
                    }
                } else {
                    // Other reasons need no supplier; an empty quantity becomes 0.
                    qtde = edtQtde.getText().toString().equals("") ? 0 : Double.parseDouble(edtQtde.getText().toString());
                }
			}
			try {
				PedidoDao pdao = new PedidoDao(PedidoAvulso.this);
				// The area is stored only for orders that carry a supplier.
				if (index == 0 || index == 7 || this.avulso) {
					pedido.setArea(edtAreaForn.getText().toString());
				}
				pedido.setStatus(enviar ? Pedido.StatusPedido.NAO_ENVIADO : Pedido.StatusPedido.ABERTO);
				if (this.avulso)
					pedido.setEmpresa((Empresa)spEmpresa.getSelectedItem());
				pedido.setQuantidade(qtde);
				pedido.setPreco(preco);
				// Code 0 means no reason; otherwise the code is 30 plus the reason position, for
				// example position 3 gives 33.
				if (index == 0 || this.avulso) {
                    pedido.setCodigoCancelamento(0);
                } else {
                    switch (index) {
                        case 1: pedido.setCodigoCancelamento(31); break;
                        case 2: pedido.setCodigoCancelamento(32); break;
                        case 3: pedido.setCodigoCancelamento(33); break;
                        case 4: pedido.setCodigoCancelamento(34); break;
                        case 5: pedido.setCodigoCancelamento(35); break;
                        case 6: pedido.setCodigoCancelamento(36); break;
                        case 7: pedido.setCodigoCancelamento(37); break;
                    }
                }
				Calendar cal = Calendar.getInstance();
				// %tF %tR gives yyyy-MM-dd HH:mm; it is stored as the order date only on insert.
				String auxData = String.format("%tF %tR", cal.getTime(), cal.getTime());
				// With no date typed, the exit date is today, or tomorrow once the current time
				// passes the prefHoraFimExp cutoff (default "23:59", read as HH:mm by fixed
				// positions). With cutoff 18:30, 18:31 gives tomorrow and 18:30 gives today.
				if (data.equals("")) {
					SharedPreferences sharedPref = this.getSharedPreferences("mobile.br.simples_preferences", Context.MODE_PRIVATE);
					String horario = sharedPref.getString("prefHoraFimExp", "23:59");
					int h = Integer.parseInt(horario.substring(0, 2));
					int m = Integer.parseInt(horario.substring(3));
					if (cal.get(Calendar.HOUR_OF_DAY) > h || (cal.get(Calendar.MINUTE) > m && cal.get(Calendar.HOUR_OF_DAY) == h))
						cal.add(Calendar.DAY_OF_MONTH, 1);
					// The month is padded to two digits and the day is not.
					String data1 = cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) < 9 ? "0" : "") + "" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
					pedido.setDataSaida(data1);
				}
				if (novo) {
					pedido.setDataPedido(auxData);
					pdao.insert(pedido);
				} else {
					pdao.update(pedido);
				}
				// Stock is deducted only after the order is written. On edit, onCreate already
				// restored the old quantity, so the net change is new minus old, and an edit to
				// another reason writes the restored stock back.
				if (!this.avulso && (index == 6 || !novo) && prodEstoque != null) {
					ProdutoEstoqueDao eDao = new ProdutoEstoqueDao(this);
					if (index == 6)
						prodEstoque.setQuantidade(prodEstoque.getQuantidade() - qtde);
					eDao.update(prodEstoque);
				}
				// The caller receives the saved order and the current stock of the row, or 0.0
				// when there is none.
				Intent i = new Intent();
				i.putExtra("pedido", pedido);
				i.putExtra("estoque", prodEstoque != null ? prodEstoque.getQuantidade() : 0.0);
				this.setResult(RESULT_OK, i);
				if (enviar) {
					// The send starts before finish, with an empty array argument.
					new EnviarPedidos(PedidoAvulso.this).execute(new Pedido[0]);
				}
				finish();
			} catch (Exception e) {
				Log.e("Simples", "salvar pedido", e);
				new AlertDialog.Builder(PedidoAvulso.this)
						.setTitle(R.string.atencao)
						.setMessage(R.string.msg_erro_salvar_pedido)
						.setNeutralButton(R.string.ok, null).show();
			}
		} catch (NumberFormatException e) {
			new AlertDialog.Builder(PedidoAvulso.this)
					.setTitle(R.string.atencao)
					.setMessage(R.string.msg_numero_invalido)
					.setNeutralButton(R.string.ok, null).show();
		} finally {
			btnSalvarEnviar.setEnabled(true);
			btnCancelar.setEnabled(true);
			btnEnvioPost.setEnabled(true);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			String codigo;
			switch (v.getId()) {
				case R.id.edtCodForn:
					codigo = edtCodForn.getText().toString();
					if (codigo.equals("")) {
					    edtFornecedor.setText("");
						edtQtde.setInputType(InputType.TYPE_NULL);
						edtPreco.setInputType(InputType.TYPE_NULL);
						pedido.setFornecedor(null);
					} else {
					    try {
					        if (pedido.getFornecedor() == null || !codigo.equals(""+pedido.getFornecedor().getId())) {
                                FornecedorDao dao = new FornecedorDao(PedidoAvulso.this);
                                Fornecedor forn = (Fornecedor) dao.getByCod(Long.parseLong(codigo));
                                pedido.setFornecedor(forn);
                                // A code not found leaves pedido without a supplier and locks
                                // input; the alert's OK button clears both supplier fields.
                                if (forn == null) {
                                    edtQtde.setInputType(InputType.TYPE_NULL);
                                    edtPreco.setInputType(InputType.TYPE_NULL);
                                    new AlertDialog.Builder(PedidoAvulso.this)
                                            .setTitle(R.string.atencao)
                                            .setMessage(R.string.fornecedor_nao_localizado)
                                            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    edtCodForn.setText("");
                                                    edtFornecedor.setText("");
                                                }
                                            }).show();
                                } else {
                                    edtFornecedor.setText(forn.getRazao_social());
                                    edtAreaForn.setText(forn.getArea());
                                    edtQtde.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                                    edtPreco.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
					}
					break;
				// Every non-empty product code is looked up again; the result, null if not found,
				// becomes the substitute product.
				case R.id.edtCodProd:
					codigo = edtCodProd.getText().toString();
					if (codigo.equals("")) {
						edtProduto.setText("");
						pedido.setProdutoSubstituto(null);
					} else {
						try {
							ProdutoDao dao = new ProdutoDao(PedidoAvulso.this);
							Produto prod = (Produto) dao.getByCod(Long.parseLong(codigo));
							pedido.setProdutoSubstituto(prod);
							if (prod == null) {
								new AlertDialog.Builder(PedidoAvulso.this)
										.setTitle(R.string.atencao)
										.setMessage(R.string.produto_nao_localizado)
										.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												edtCodProd.setText("");
												edtProduto.setText("");
											}
										}).show();
							} else {
								edtProduto.setText(prod.getDescricao());
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}
	}

}
