package mobile.br.simples.Util;

import android.app.Activity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Outros utilitários
 */

public class FileUtil {

    /**
     * Método para gravar o arquivo zip no diretório informado
     */
    public static File gravarZipNoTemporario(byte[] arquivos, File outputDir) throws Exception {

        // createTempFile picks a unique name in outputDir. The file is not deleted here, so the
        // caller owns it.
        File fileTemp = File.createTempFile("arquivo", ".zip", outputDir);
        FileOutputStream fos = new FileOutputStream(fileTemp);
        DataOutputStream outputStream = new DataOutputStream(fos);
        outputStream.write(arquivos);
        outputStream.flush();
        outputStream.close();

        return fileTemp;
    }

    /**
     * Método para gravar o arquivo do Apk no diretório informado
     */
    public static File gravarApkNoTemporario(byte[] arquivo, File outputDir) throws Exception {

        File fileTemp = File.createTempFile("versao", ".apk", outputDir);
        FileOutputStream fos = new FileOutputStream(fileTemp);
        DataOutputStream outputStream = new DataOutputStream(fos);
        outputStream.write(arquivo);
        outputStream.flush();
        outputStream.close();

        return fileTemp;
    }

    public static void descompactarArquivos(File fileTemp, File dir) throws Exception {

        FileInputStream fin;
        ZipInputStream zin;
        try {
            fin = new FileInputStream(fileTemp);
            zin = new ZipInputStream(fin);
            ZipEntry ze;

            // tamanho do buffer
            final int BUFFER = 4096;
            byte[] data = new byte[BUFFER];

            while ((ze = zin.getNextEntry()) != null) {
                // pegar o caminho da entrada
                File f = new File(dir.getPath(), ze.getName());
                // ignora entradas que apontam para fora do diretório de destino
                if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    // se a entrada for um diretório apenas cria o diretório
                    if (!f.isDirectory()) f.mkdirs();
                } else {
                    // se a entrada for um arquivo grava o seu conteúdo, criando a pasta dele
                    f.getParentFile().mkdirs();
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f), BUFFER);
                    int count;
                    // grava o arquivo no disco
                    while ((count = zin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                    out.close();
                    zin.closeEntry();
                }
            }
            zin.close();

        } catch (Exception e) {
            // Any failure, including I/O or a malformed zip, is wrapped in a plain Exception.
            // Files already extracted stay on disk.
            throw new Exception(e);
        }
    }

    /**
     * Excluir os arquivos do cache
     */
    public static void limparCache(final Activity activity) {

        File dir = activity.getCacheDir();

        // Deletes only direct children. A non-empty subfolder fails to delete and remains.
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    public static String lerArquivo(File arquivo) {

        StringBuffer sb = new StringBuffer();
        FileReader arq;
        try {
            arq = new FileReader(arquivo);
            BufferedReader lerArq = new BufferedReader(arq);
            String linha = lerArq.readLine(); // lê a primeira linha
            // a variável "linha" recebe o valor "null" quando o processo
            // de repetição atingir o final do arquivo texto
            while (linha != null) {
                // Lines are joined with no separator. For example, "a\nb" reads as "ab".
                sb.append(linha);
                linha = lerArq.readLine(); // lê da segunda até a última linha

            }

            arq.close();
        } catch (IOException e) {
            // On a read error, whatever was read so far is returned, possibly an empty string.
            System.err.printf("Erro na abertura do arquivo: %s.\n", e
                    .getMessage());
        }

        return sb.toString();
    }

}
