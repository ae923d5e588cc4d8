package mobile.br.simples.model;

/**
 * The server's answer for one order: status 1 accepted, 2 rejected, 0 unknown, and the letter of
 * its receipt at the company.
 */
public class Status {
    private long numero;
    private int status;
    private String statusRecebimento;

    public long getNumero() {
        return numero;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusRecebimento() {
        return statusRecebimento;
    }
}
