/*
 * ORMLite-mapped row of the FORNECEDOR table: a supplier keyed by codigo, with cnpj, fantasia,
 * razao_social, area and three boolean flags. The column-name constants feed the annotations, so
 * each column's spelling is defined once. getId and setId are aliases for codigo, so both accessor
 * pairs read and write the same key.
 */
package mobile.br.simples.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "FORNECEDOR")
public class Fornecedor implements Serializable {
    public static final String CODIGO = "codigo";
    public static final String CNPJ = "cnpj";
    public static final String FANTASIA = "fantasia";
    public static final String RAZAO_SOCIAL = "razao_social";
    public static final String AREA = "area";
    public static final String OBRIGAAREA = "obrigaArea";
    public static final String EH_TERCEIRO = "ehTerceiro";
    public static final String EH_DISTRIBUIDORA = "ehDistribuidora";

    /**
     * The primary key is supplied with the data rather than generated by the database. ORMLite
     * therefore treats two rows with the same codigo as the same record.
     */
    @DatabaseField(columnName = CODIGO, id=true)
    private long codigo;

    @DatabaseField(columnName = CNPJ)
    private String cnpj;

    @DatabaseField(columnName = FANTASIA)
    private String fantasia;

    @DatabaseField(columnName = RAZAO_SOCIAL)
    private String razao_social;

    @DatabaseField(columnName = AREA)
    private String area;

    /**
     * Stored in the obrigaArea column. Like the other flags, it is false in a newly built object
     * until set or loaded.
     */
    @DatabaseField(columnName = OBRIGAAREA)
    private boolean obrigaArea;

    @DatabaseField(columnName = EH_TERCEIRO)
    private boolean ehTerceiro;

    @DatabaseField(columnName = EH_DISTRIBUIDORA)
    private boolean ehDistribuidora;

    public long getId() {
        return codigo;
    }

    public void setId(long id) {
        this.codigo = id;
    }

    public String getRazao_social() {
        return razao_social;
    }

    public void setRazao_social(String razao_social) {
        this.razao_social = razao_social;
    }

    public String getCnpj() {
        return cnpj;
    }

    public long getCodigo() {
        return codigo;
    }

    public void setCodigo(long codigo) {
        this.codigo = codigo;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getArea() {
        return area;
    }

    public String getFantasia() {
        return fantasia;
    }

    public void setFantasia(String fantasia) {
        this.fantasia = fantasia;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean isObrigaArea() {
        return obrigaArea;
    }

    public void setObrigaArea(boolean obrigaArea) {
        this.obrigaArea = obrigaArea;
    }

    public boolean isEhTerceiro() {
        return ehTerceiro;
    }

    public void setEhTerceiro(boolean ehTerceiro) {
        this.ehTerceiro = ehTerceiro;
    }

    public boolean isEhDistribuidora() {
        return ehDistribuidora;
    }

    public void setEhDistribuidora(boolean ehDistribuidora) {
        this.ehDistribuidora = ehDistribuidora;
    }

    /**
     * Codigo 12 and razao_social "Alfa Ltda" give "12 - Alfa Ltda". A null razao_social prints as
     * "null".
     */
    @Override
    public String toString() {
        return String.valueOf(codigo) + " - " + razao_social;
    }
}
