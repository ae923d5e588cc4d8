/*
 * Product record that ORMLite stores in the PRODUTO table and that Android passes between
 * components as a Parcelable. The lazy foreign collections of stock entries and units are not
 * parcelled themselves. Instead they are copied into plain ArrayLists, which are what gets
 * written. The Parcel constructor reads those lists back and points each child at the new Produto,
 * so the read order there must match the write order in writeToParcel exactly.
 */
package mobile.br.simples.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable
(tableName = "PRODUTO")
public class Produto implements Parcelable{

	// Column-name constants shared by the annotations below, so a column name is defined in one
	// place.
	public static final String ID = "id";
	public static final String DESCRICAO = "descricao";
	public static final String UNIDADE = "unidade";
	public static final String EMBALAGEM = "embalagem";
	public static final String EH_TERCEIRO = "eh_terceiro";
	public static final String EH_DISTRIBUIDORA = "eh_distribuidora";


	// With id = true this column is the primary key, and its value comes from the code rather than
	// being generated by the database.
	@DatabaseField(columnName = ID, id = true)
	private long id;
	@DatabaseField(columnName = DESCRICAO)
	private String descricao;
	@DatabaseField(columnName = UNIDADE)
	private String unidade;
	@DatabaseField(columnName = EMBALAGEM)
	private String embalagem;
	@DatabaseField(columnName = EH_TERCEIRO)
	private boolean ehTerceiro;
	@DatabaseField(columnName = EH_DISTRIBUIDORA)
	private boolean ehDistribuidora;

	
	// ORMLite fills these lazy collections only for rows loaded from the database. They stay null
	// on instances built with new or read from a Parcel.
	@ForeignCollectionField(eager = false)
	private Collection<ProdutoEstoque> estoques;

	@ForeignCollectionField(eager = false)
	private Collection<Unidade> unidades;

	// Plain-list copies of the two collections; these, not the foreign collections, are what
	// travels in a Parcel.
	private ArrayList<ProdutoEstoque> arrayEstoque;
	private ArrayList<Unidade> arrayUnidades;
	
	public Produto() {
		super();
	}

	// Reads fields in the same order writeToParcel writes them. writeToParcel always writes both
	// lists, even when empty, so createTypedArrayList yields a list here.
	protected Produto(Parcel in){
		id = in.readLong();
		descricao = in.readString();
		embalagem = in.readString();
		ehTerceiro = in.readInt() == 1;
		ehDistribuidora = in.readInt() == 1;
		unidade = in.readString();
		arrayEstoque = in.createTypedArrayList(ProdutoEstoque.CREATOR);
		// Points each child back at this object so the parent link holds after unparcelling.
		for (ProdutoEstoque pe : arrayEstoque){
			pe.setProduto(this);
		}
		arrayUnidades = in.createTypedArrayList(Unidade.CREATOR);
		for (Unidade un : arrayUnidades){
			un.setProduto(this);
		}
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public String getUnidade() {
		return unidade;
	}
	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public String getEmbalagem() {
		return embalagem;
	}

	public void setEmbalagem(String embalagem) {
		this.embalagem = embalagem;
	}

	public Collection<ProdutoEstoque> getEstoques() {
		return estoques;
	}
	public void setEstoques(Collection<ProdutoEstoque> estoques) {
		this.estoques = estoques;
	}
	
	// Builds the list from estoques on first use. After that, the cached list is returned even if
	// estoques changes, until prepareEstoque or setListaItens replaces it.
	public ArrayList<ProdutoEstoque> getArrayEstoque() {
		if(arrayEstoque == null)
			prepareEstoque();
		return arrayEstoque;
	}

    public Collection<Unidade> getUnidades() {
        return unidades;
    }

	public void setUnidades(Collection<Unidade> unidades) {
		this.unidades = unidades;
	}

	public ArrayList<Unidade> getArrayUnidades() {
		if(arrayUnidades == null)
			prepareUnidades();
		return arrayUnidades;
	}

	// Replaces only the stock list and leaves the foreign collection alone. When estoques is set,
	// writeToParcel runs prepareEstoque and overwrites this list.
	public void setListaItens(ArrayList<ProdutoEstoque> listaItens) {
		this.arrayEstoque = listaItens;
	}

	// Always starts a fresh list, so without a foreign collection the result is empty, never null.
	public void prepareEstoque(){
		arrayEstoque = new ArrayList<ProdutoEstoque>();
		
		if (estoques == null)
			return;

		for (ProdutoEstoque item : estoques){
			arrayEstoque.add(item);
		}
	}

	public void prepareUnidades(){
		arrayUnidades = new ArrayList<>();

		if (unidades == null)
			return;

		for (Unidade item : unidades){
			arrayUnidades.add(item);
		}
	}
	@Override
	public String toString() {
		// For example, id 12, descricao "A" and embalagem "B" give "12 - A : B".
		return id + " - " + descricao + " : " +embalagem;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both lists are rebuilt from the foreign collections when there are some. An unparcelled
		// copy has none and writes the lists it carries, so the stock and units survive each hop.
		if (estoques != null)
			prepareEstoque();
		if (unidades != null)
			prepareUnidades();

		// This order is the contract with the Parcel constructor. The two flags go out as ints 1
		// or 0 and are read back with == 1.
		dest.writeLong(id);
		dest.writeString(descricao);
		dest.writeString(embalagem);
		dest.writeInt(ehTerceiro ? 1 : 0);
		dest.writeInt(ehDistribuidora ? 1 : 0);
		dest.writeString(unidade);
		dest.writeTypedList(getArrayEstoque());
		dest.writeTypedList(getArrayUnidades());
	}

	public static final Creator<Produto> CREATOR = new Creator<Produto>() {
		@Override
		public Produto createFromParcel(Parcel in) {
			return new Produto(in);
		}

		@Override
		public Produto[] newArray(int size) {
			return new Produto[size];
		}
	};
}
