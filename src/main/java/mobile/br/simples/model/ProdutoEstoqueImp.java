/*
 * Flat stock entry holding a product id, a company id and a quantity. ToProdutoEstoque turns it
 * into a ProdutoEstoque linked to bare Empresa and Produto objects that carry only their ids.
 */
package mobile.br.simples.model;

public class ProdutoEstoqueImp {

	private int idProduto;

	private int idEmpresa;

	private double quantidade;


	public int getIdProduto() {
		return idProduto;
	}

	public void setIdProduto(int idProduto) {
		this.idProduto = idProduto;
	}

	public int getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(int idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(double quantidade) {
		this.quantidade = quantidade;
	}

	/**
	 * Each call creates fresh Empresa and Produto instances with only the id set; all their other
	 * fields keep their defaults.
	 */
	public ProdutoEstoque ToProdutoEstoque(){
		ProdutoEstoque item = new ProdutoEstoque();

		Empresa e = new Empresa();
		e.setId(getIdEmpresa());
		item.setEmpresa(e);
		Produto prod = new Produto();
		prod.setId(idProduto);
		item.setProduto(prod);
		item.setQuantidade(getQuantidade());
		
		return item;
		
	}
}
