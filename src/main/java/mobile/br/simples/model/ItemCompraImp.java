/*
 * Flat form of a purchase item with plain int ids, which ToItemCompra turns into an ItemCompra.
 */
package mobile.br.simples.model;

public class ItemCompraImp {
    private int id;
    private int idProduto;
    private int idEmpresa;
    private double quantidade;
    private int idLista;
    /**
     * Kept as a String here, but ToItemCompra never copies it.
     */
    private String idCompradorOrigem;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public int getIdLista() {
        return idLista;
    }

    public void setIdLista(int idLista) {
        this.idLista = idLista;
    }

    public String getIdCompradorOrigem() {
        return idCompradorOrigem;
    }

    public void setIdCompradorOrigem(String idCompradorOrigem) {
        this.idCompradorOrigem = idCompradorOrigem;
    }

    /**
     * Builds an ItemCompra with this id and quantity, plus an Empresa stub that has only its id
     * set; no OrdemCompra is attached. The int ids widen to long without loss.
     */
    public ItemCompra ToItemCompra()
    {
        ItemCompra item = new ItemCompra();
        Empresa e = new Empresa();
        e.setId(this.getIdEmpresa());
        item.setEmpresa(e);
        item.setQuantidade(this.getQuantidade());
        item.setId(this.id);

        // A quantity of exactly 0 marks the item FINALIZADO. For any other value, such as 5.0, the
        // status is not set and stays null in the object.
        if (this.getQuantidade() == 0)
            item.setStatus(ItemCompra.StatusCompra.FINALIZADO);

        return item;
    }
}
