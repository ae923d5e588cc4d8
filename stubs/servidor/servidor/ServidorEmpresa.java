// Stand-in for the company's server, which can't be had here. JDK only, so that it also starts
// alone: java stubs/servidor/servidor/ServidorEmpresa.java PORT DATA_DIR
// It answers the routes InternetUtil calls from the files of its data folder:
//   POST /admin                                   imei -> {"servidor": "<its base address>"}
//   POST /servico                                 the load: a zip of the data files for the device
//   POST /servico/Api/Validar                     confirms a load it served (codmov)
//   POST /servico/Api/Pedidos, /Api/Cancelamentos stores the orders it gets, by numero
//   POST /servico/Api/StatusPedidos               the status of the orders it got
//   POST /servico/Api/ValidarVersaoAplicativo     201, or the newer apk of the data folder
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unchecked")
public class ServidorEmpresa {

    /** The files of the load, as the data folder holds them; comprador.txt is made per device. */
    static final String[] ARQUIVOS = {"compradores.txt", "empresas.txt", "fornecedor.txt", "listas.txt",
            "produtos.txt", "historico.txt", "produto_estoque.txt", "produto_unidades.txt", "itemCompra.txt",
            "turnos.txt", "classificacoes.txt"};

    private final HttpServer http;
    private final File dados;
    private final Set<String> cargas = Collections.synchronizedSet(new HashSet<String>());
    public final Map<Long, Map<String, Object>> pedidos = new ConcurrentHashMap<>();
    public final Map<Long, Map<String, Object>> cancelamentos = new ConcurrentHashMap<>();

    public ServidorEmpresa(int porta, File dados) throws IOException {
        this.dados = dados;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/admin", this::admin);
        http.createContext("/servico", this::servico);
        http.start();
    }

    public int porta() {
        return http.getAddress().getPort();
    }

    public void parar() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ServidorEmpresa s = new ServidorEmpresa(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("urlAdmin: http://127.0.0.1:" + s.porta() + "/admin");
    }

    private void admin(HttpExchange ex) throws IOException {
        formulario(ex);
        responder(ex, 200, "{\"servidor\": \"http://" + ex.getRequestHeaders().getFirst("Host") + "/servico\"}");
    }

    private void servico(HttpExchange ex) throws IOException {
        Map<String, String> form = formulario(ex);
        String rota = ex.getRequestURI().getPath().substring("/servico".length());
        switch (rota) {
            case "":
            case "/":
                carga(ex, form);
                break;
            case "/Api/Validar":
                responder(ex, cargas.contains(form.get("codmov")) ? 200 : 404, "");
                break;
            case "/Api/Pedidos":
                guardar(ex, form, pedidos);
                break;
            case "/Api/Cancelamentos":
                guardar(ex, form, cancelamentos);
                break;
            case "/Api/StatusPedidos":
                status(ex, form);
                break;
            case "/Api/ValidarVersaoAplicativo":
                versao(ex, form);
                break;
            default:
                responder(ex, 404, "");
        }
    }

    /** The buyer registered in aparelhos.txt for the device id, or null. */
    private Map<String, Object> comprador(String imei) throws IOException {
        Properties aparelhos = new Properties();
        try (FileInputStream in = new FileInputStream(new File(dados, "aparelhos.txt"))) {
            aparelhos.load(in);
        }
        String id = imei == null ? null : aparelhos.getProperty(imei);
        if (id == null)
            return null;
        for (Object o : lista("compradores.txt")) {
            Map<String, Object> c = (Map<String, Object>) o;
            if (((Number) c.get("id")).longValue() == Long.parseLong(id.trim()))
                return c;
        }
        return null;
    }

    private void carga(HttpExchange ex, Map<String, String> form) throws IOException {
        Map<String, Object> comprador = comprador(form.get("imei"));
        if (comprador == null) {
            responder(ex, 403, "Comprador não autorizado");
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("comprador.txt"));
            z.write(Json.escrever(comprador).getBytes(StandardCharsets.UTF_8));
            for (String nome : ARQUIVOS) {
                File f = new File(dados, nome);
                if (f.exists()) {
                    z.putNextEntry(new ZipEntry(nome));
                    z.write(Files.readAllBytes(f.toPath()));
                }
            }
        }
        cargas.add(form.get("codmov"));
        responder(ex, 200, zip.toByteArray());
    }

    private void guardar(HttpExchange ex, Map<String, String> form, Map<Long, Map<String, Object>> destino) throws IOException {
        try {
            for (Object o : (List<Object>) Json.ler(form.get("pedidos"))) {
                Map<String, Object> p = (Map<String, Object>) o;
                destino.put(((Number) p.get("numero")).longValue(), p);
            }
            responder(ex, 200, "OK");
        } catch (RuntimeException e) {
            responder(ex, 400, "ERRO");
        }
    }

    /**
     * Status 1 (accepted, received "A") when the order's product is known and so is its supplier,
     * or it has none because it carries a reason code; else 2 (rejected, "R"). Numbers it never got
     * are left out.
     */
    private void status(HttpExchange ex, Map<String, String> form) throws IOException {
        Set<Long> produtos = ids("produtos.txt", "id");
        Set<Long> fornecedores = ids("fornecedor.txt", "codigo");
        List<Object> resposta = new ArrayList<>();
        for (String n : form.getOrDefault("pedidos", "").split(",")) {
            if (n.trim().isEmpty())
                continue;
            Map<String, Object> p = pedidos.get(Long.parseLong(n.trim()));
            if (p == null)
                continue;
            long fornecedor = ((Number) p.get("idFornecedor")).longValue();
            boolean aceito = produtos.contains(((Number) p.get("idProduto")).longValue())
                    && (fornecedores.contains(fornecedor) || fornecedor == 0 && ((Number) p.get("idStatus")).longValue() != 0);
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("numero", p.get("numero"));
            s.put("status", aceito ? 1 : 2);
            s.put("statusRecebimento", aceito ? "A" : "R");
            resposta.add(s);
        }
        responder(ex, 200, Json.escrever(resposta));
    }

    /** versao.txt holds the newest version code; app.apk is that version. */
    private void versao(HttpExchange ex, Map<String, String> form) throws IOException {
        File versao = new File(dados, "versao.txt");
        int atual = Integer.parseInt(form.getOrDefault("versao_app", "0").trim());
        if (!versao.exists() || Integer.parseInt(new String(Files.readAllBytes(versao.toPath())).trim()) <= atual) {
            responder(ex, 201, "");
            return;
        }
        responder(ex, 200, Files.readAllBytes(new File(dados, "app.apk").toPath()));
    }

    private List<Object> lista(String arquivo) throws IOException {
        return (List<Object>) Json.ler(new String(Files.readAllBytes(new File(dados, arquivo).toPath()), StandardCharsets.UTF_8));
    }

    private Set<Long> ids(String arquivo, String campo) throws IOException {
        Set<Long> ids = new HashSet<>();
        for (Object o : lista(arquivo))
            ids.add(((Number) ((Map<String, Object>) o).get(campo)).longValue());
        return ids;
    }

    private static Map<String, String> formulario(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String par : corpo.split("&")) {
            int i = par.indexOf('=');
            if (i > 0)
                form.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
        }
        return form;
    }

    private static void responder(HttpExchange ex, int codigo, String texto) throws IOException {
        responder(ex, codigo, texto.getBytes(StandardCharsets.UTF_8));
    }

    private static void responder(HttpExchange ex, int codigo, byte[] corpo) throws IOException {
        ex.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corpo);
        }
    }

    /** Just enough JSON for the data files and the orders: objects, arrays, strings, numbers, booleans, null. */
    static class Json {
        private final String t;
        private int i;

        private Json(String t) {
            this.t = t;
        }

        static Object ler(String texto) {
            Json j = new Json(texto);
            Object v = j.valor();
            j.espacos();
            if (j.i != texto.length())
                throw new IllegalArgumentException("JSON inválido na posição " + j.i);
            return v;
        }

        private void espacos() {
            while (i < t.length() && Character.isWhitespace(t.charAt(i)))
                i++;
        }

        private Object valor() {
            espacos();
            char c = t.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                espacos();
                if (t.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    espacos();
                    String k = texto();
                    espacos();
                    esperar(':');
                    m.put(k, valor());
                    espacos();
                } while (t.charAt(i++) == ',');
                if (t.charAt(i - 1) != '}')
                    throw new IllegalArgumentException("esperado } na posição " + i);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                espacos();
                if (t.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(valor());
                    espacos();
                } while (t.charAt(i++) == ',');
                if (t.charAt(i - 1) != ']')
                    throw new IllegalArgumentException("esperado ] na posição " + i);
                return l;
            }
            if (c == '"')
                return texto();
            for (String palavra : new String[]{"true", "false", "null"}) {
                if (t.startsWith(palavra, i)) {
                    i += palavra.length();
                    return palavra.equals("null") ? null : Boolean.valueOf(palavra);
                }
            }
            int inicio = i;
            while (i < t.length() && "+-.eE0123456789".indexOf(t.charAt(i)) >= 0)
                i++;
            return Double.valueOf(t.substring(inicio, i));
        }

        private void esperar(char c) {
            if (t.charAt(i++) != c)
                throw new IllegalArgumentException("esperado " + c + " na posição " + (i - 1));
        }

        private String texto() {
            esperar('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = t.charAt(i++)) != '"') {
                if (c == '\\') {
                    c = t.charAt(i++);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(t.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        static String escrever(Object v) {
            if (v instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                    sb.append(sb.length() > 1 ? "," : "").append(escrever(e.getKey())).append(':').append(escrever(e.getValue()));
                return sb.append('}').toString();
            }
            if (v instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object o : (List<?>) v)
                    sb.append(sb.length() > 1 ? "," : "").append(escrever(o));
                return sb.append(']').toString();
            }
            if (v instanceof String)
                return "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
            if (v instanceof Double && (Double) v == Math.rint((Double) v))
                return String.valueOf(((Double) v).longValue());
            return String.valueOf(v);
        }
    }
}
