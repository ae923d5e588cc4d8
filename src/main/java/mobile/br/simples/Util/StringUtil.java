package mobile.br.simples.Util;

/**
 * Dates kept as yyyyMMdd ints and the padding of order numbers.
 */
public class StringUtil {

    /**
     * 20240305 gives "05/03/2024"; 0 gives "".
     */
    public static String dateIntToStr(int data) {
        if (data == 0)
            return "";
        return String.format("%02d/%02d/%04d", data % 100, (data / 100) % 100, data / 10000);
    }

    /**
     * Reads "dd/MM/yyyy", and "d/MM/yyyy" too, into yyyyMMdd; "" gives 0.
     */
    public static int dateStrToInt(String data) {
        if (data == null || data.equals(""))
            return 0;
        String[] aux = data.split("/");
        return Integer.parseInt(aux[2]) * 10000 + Integer.parseInt(aux[1]) * 100 + Integer.parseInt(aux[0]);
    }

    /**
     * Pads texto with caracter up to tamanho: on the right when direita, else on the left.
     * preencher("7", '0', 3, false) gives "007".
     */
    public static String preencher(String texto, char caracter, int tamanho, boolean direita) {
        StringBuilder sb = new StringBuilder(texto);
        while (sb.length() < tamanho) {
            if (direita)
                sb.append(caracter);
            else
                sb.insert(0, caracter);
        }
        return sb.toString();
    }
}
