package mobile.br.simples.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import mobile.br.simples.model.Classificacao;
import mobile.br.simples.model.Comprador;
import mobile.br.simples.model.Compradores;
import mobile.br.simples.model.Configuracao;
import mobile.br.simples.model.Empresa;
import mobile.br.simples.model.Fornecedor;
import mobile.br.simples.model.HistCompraProd;
import mobile.br.simples.model.ItemCompra;
import mobile.br.simples.model.Lista;
import mobile.br.simples.model.OrdemCompra;
import mobile.br.simples.model.Pedido;
import mobile.br.simples.model.Produto;
import mobile.br.simples.model.ProdutoEstoque;
import mobile.br.simples.model.Turno;
import mobile.br.simples.model.Unidade;

/**
 * ORMLite helper for Simples.db. It creates every model table and rebuilds them all when the
 * version changes.
 */
public class Banco<E> extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "Simples.db";
	/**
	 * Raising this number runs onUpgrade, which drops every table along with its stored data.
	 */
	private static final int DATABASE_VERSION = 19;

	public Banco(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// A failing createTable is logged and not rethrown. Tables after it in this list are not
		// created.
		try {

			TableUtils.createTable(connectionSource, Comprador.class);
			TableUtils.createTable(connectionSource, Empresa.class);
			TableUtils.createTable(connectionSource, Produto.class);
			TableUtils.createTable(connectionSource, Fornecedor.class);
			TableUtils.createTable(connectionSource, OrdemCompra.class);
			TableUtils.createTable(connectionSource, ItemCompra.class);
			TableUtils.createTable(connectionSource, Pedido.class);
			TableUtils.createTable(connectionSource, Configuracao.class);

			TableUtils.createTable(connectionSource, ProdutoEstoque.class);
			TableUtils.createTable(connectionSource, Lista.class);
			TableUtils.createTable(connectionSource, Compradores.class);
			TableUtils.createTable(connectionSource, HistCompraProd.class);
			TableUtils.createTable(connectionSource, Classificacao.class);
			TableUtils.createTable(connectionSource, Turno.class);
			TableUtils.createTable(connectionSource, Unidade.class);

		} catch (SQLException e) {
			Log.e("Simples", "Criar banco", e);
		}
	}

	// Any version change drops every table and recreates the schema
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		try {
			// With ignoreErrors false, a drop that fails throws. It is logged and the remaining
			// drops are skipped.
			TableUtils.dropTable(connectionSource, Configuracao.class, false);
			TableUtils.dropTable(connectionSource, Pedido.class, false);
			TableUtils.dropTable(connectionSource, ItemCompra.class, false);
			TableUtils.dropTable(connectionSource, OrdemCompra.class, false);
			TableUtils.dropTable(connectionSource, Fornecedor.class, false);
			TableUtils.dropTable(connectionSource, Produto.class, false);
			TableUtils.dropTable(connectionSource, Empresa.class, false);
			TableUtils.dropTable(connectionSource, Comprador.class, false);


			TableUtils.dropTable(connectionSource, ProdutoEstoque.class, false);
			TableUtils.dropTable(connectionSource, Lista.class, false);
			TableUtils.dropTable(connectionSource, Compradores.class, false);
			TableUtils.dropTable(connectionSource, HistCompraProd.class, false);
			TableUtils.dropTable(connectionSource, Classificacao.class, false);
			TableUtils.dropTable(connectionSource, Turno.class, false);
			TableUtils.dropTable(connectionSource, Unidade.class, false);

		} catch (SQLException e) {
			Log.e("Simples", "Apagar banco", e);
		}

		// Runs even when a drop failed, so the schema is recreated after any upgrade attempt.
		onCreate(database, connectionSource);

	}

}
