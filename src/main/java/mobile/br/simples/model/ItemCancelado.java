/*
 * Plain pair of an item id and a codigoCancelamento, with no ORM mapping of its own.
 */
package mobile.br.simples.model;

public class ItemCancelado {

    /**
     * Both fields are package-private, so other model classes can read them directly.
     */
    long id;
    int codigoCancelamento;

    public ItemCancelado() {

    }

    public ItemCancelado(long id, int codigoCancelamento) {
        this.id = id;
        this.codigoCancelamento = codigoCancelamento;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCodigoCancelamento() {
        return codigoCancelamento;
    }

    public void setCodigoCancelamento(int codigoCancelamento) {
        this.codigoCancelamento = codigoCancelamento;
    }
}
