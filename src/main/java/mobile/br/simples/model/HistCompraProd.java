/*
 * ORMLite entity for table HIST_COMPRA_PROD, with an id the database generates. Product and
 * supplier are stored as foreign ids in cod_prod and cod_forn and refreshed on each read, while
 * the company stays a plain number in cod_emp. The date is kept as text, not converted.
 */
package mobile.br.simples.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One past purchase of a product by a company, shown by DialogHistoricoCompras.
 */
@DatabaseTable(tableName = "HIST_COMPRA_PROD")
public class HistCompraProd {
    public static final String ID = "id";
    public static final String COD_EMP = "cod_emp";
    public static final String COD_PROD = "cod_prod";
    public static final String COD_FORN = "cod_forn";
    public static final String DATA = "data";
    public static final String QUANTIDADE = "quantidade";
    public static final String PRECO = "preco";

    @DatabaseField(columnName = ID, generatedId = true)
    private long id;

    @DatabaseField(columnName = COD_EMP)
    private long codEmp;

    /**
     * foreignAutoRefresh makes ORMLite fetch the full Produto on every read, so each history row
     * read costs one extra lookup for product and one for supplier.
     */
    @DatabaseField(columnName = COD_PROD, foreign = true, foreignAutoRefresh = true)
    private Produto produto;

    @DatabaseField(columnName = COD_FORN, foreign = true, foreignAutoRefresh = true)
    private Fornecedor fornecedor;

    @DatabaseField(columnName = DATA)
    private String data;

    @DatabaseField(columnName = QUANTIDADE)
    private double quantidade;

    @DatabaseField(columnName = PRECO)
    private double preco;

    /**
     * ORMLite builds read rows through this no-argument constructor.
     */
    public HistCompraProd() {
    }

    /**
     * id is left at 0 here, so the database assigns it when the row is created.
     */
    public HistCompraProd(long codEmp, Produto produto, Fornecedor fornecedor, String data, double quantidade, double preco) {
        this.codEmp = codEmp;
        this.produto = produto;
        this.fornecedor = fornecedor;
        this.data = data;
        this.quantidade = quantidade;
        this.preco = preco;
    }

    public long getId() {
        return id;
    }

    public Produto getProduto() {
        return produto;
    }

    public Fornecedor getFornecedor() {
        return fornecedor;
    }

    public String getData() {
        return data;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public double getPreco() {
        return preco;
    }
}
