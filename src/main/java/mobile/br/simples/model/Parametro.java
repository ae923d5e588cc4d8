package mobile.br.simples.model;

/**
 * One name and value of a form posted to the server.
 */
public class Parametro {
    private String name;
    private String value;

    public Parametro(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
