// Stand-in (stubs/servidor) for the app's server, no part of the app: a small HTTP server on this machine
// that answers the app's URLs from the files in stubs/servidor/dados, read at each request.
package servidor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Lê o pedido à mão, não com com.sun.net.httpserver, que recusa o "|" que o app manda cru nos parâmetros. */
public class ServidorSimulado {

    private static final File DADOS = new File("stubs/servidor/dados");

    private final ServerSocket servidor;
    private final AtomicInteger ultimaConexao = new AtomicInteger();
    /** Usuário de cada conexão aberta por inserir_nova_conexao.php. */
    private final Map<String, String> conexoes = new ConcurrentHashMap<>();
    /** Pulsos recebidos por conexão (drm.php). */
    public final Map<String, Integer> pulsos = new ConcurrentHashMap<>();
    /** Cada pedido atendido, caminho e parâmetros. */
    public final List<String> pedidos = new CopyOnWriteArrayList<>();

    public ServidorSimulado(int porta) throws IOException {
        servidor = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
        Thread aceitador = new Thread(() -> {
            while (!servidor.isClosed()) {
                try {
                    Socket conexao = servidor.accept();
                    Thread atendente = new Thread(() -> atender(conexao));
                    atendente.setDaemon(true);
                    atendente.start();
                } catch (IOException e) {
                    // servidor parado
                }
            }
        });
        aceitador.setDaemon(true);
        aceitador.start();
    }

    public void parar() throws IOException {
        servidor.close();
    }

    private void atender(Socket conexao) {
        try (Socket c = conexao) {
            BufferedReader entrada = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            String[] linhaPedido = entrada.readLine().split(" "); // GET /caminho?consulta HTTP/1.1
            String host = "";
            for (String cabecalho; (cabecalho = entrada.readLine()) != null && !cabecalho.isEmpty(); ) {
                if (cabecalho.toLowerCase().startsWith("host:")) {
                    host = cabecalho.substring(5).trim();
                }
            }
            responder(linhaPedido[0], linhaPedido[1], host, c.getOutputStream());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void responder(String metodo, String alvo, String host, OutputStream saida) throws IOException {
        int interrogacao = alvo.indexOf('?');
        String caminho = interrogacao < 0 ? alvo : alvo.substring(0, interrogacao);
        Map<String, String> p = parametros(interrogacao < 0 ? null : alvo.substring(interrogacao + 1));
        pedidos.add(alvo);

        String texto = null;
        File arquivo = null;
        int status = 200;
        if (caminho.equals("/webtv/novo/controle_acesso/login.php")) {
            texto = usuarioValido(p.get("email"), p.get("senha")) ? listaCanais(host) : "";
        } else if (caminho.startsWith("/streams/")) {
            texto = canalDoStream(caminho);
            status = texto == null ? 404 : 200;
        } else if (caminho.equals("/epg/epg_z3_teste.php")) {
            String[] epg = linha("epg.txt", p.get("nome_canal"));
            texto = epg == null ? "|||" : String.join("|", Arrays.copyOfRange(epg, 1, epg.length));
        } else if (caminho.equals("/epg/epg_z.php")) {
            arquivo = new File(DADOS, "guia/" + p.get("nome_canal") + ".png");
            texto = arquivo.isFile() ? null : "";
        } else if (caminho.startsWith("/canais_logos/")) {
            arquivo = new File(DADOS, caminho.substring(1));
            status = arquivo.isFile() ? 200 : 404;
            texto = arquivo.isFile() ? null : "";
        } else if (caminho.equals("/epg/grade_epg/get_grade_epg.php")) {
            texto = gradeDoCanal(p.get("nome_canal"));
        } else if (caminho.equals("/webtv/novo/controle_acesso/inserir_nova_conexao.php")) {
            texto = String.valueOf(ultimaConexao.incrementAndGet());
            conexoes.put(texto, p.get("usuario"));
        } else if (caminho.equals("/webtv/novo/controle_acesso/drm.php")) {
            boolean valido = p.get("email").equals(conexoes.get(p.get("id_s"))) && usuarioValido(p.get("email"), p.get("senha"));
            if (valido) {
                pulsos.merge(p.get("id_s"), 1, Integer::sum);
            }
            texto = valido ? "1" : "0";
        } else if (caminho.equals("/php/verificanotificacaocliente.php")) {
            String[] notificacao = linha("notificacoes.txt", p.get("token").split("\\|")[0]);
            texto = notificacao == null ? "" : notificacao[1];
        } else if (caminho.equals("/php/prepago/app/verificavalidade.php")) {
            // servidor de licenças simulado: sempre recusa
            texto = "Código " + p.get("codigo") + " recusado: validade não confirmada";
        } else {
            status = 404;
            texto = "";
        }

        byte[] corpo = texto != null ? texto.getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(arquivo.toPath());
        System.out.println("servidor simulado: " + metodo + " " + alvo + " -> " + status);
        // Imagens vão como octet-stream: com image/png o URLConnection.getContent() da JVM devolve uma imagem AWT, e não o stream que o Android devolve
        String cabecalhos = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found")
                + "\r\nContent-Type: " + (texto != null ? "text/plain; charset=UTF-8" : "application/octet-stream")
                + "\r\nContent-Length: " + corpo.length + "\r\nConnection: close\r\n\r\n";
        saida.write(cabecalhos.getBytes(StandardCharsets.UTF_8));
        saida.write(corpo);
        saida.flush();
    }

    private static Map<String, String> parametros(String consulta) {
        Map<String, String> p = new HashMap<>();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                String[] chaveValor = par.split("=", 2);
                p.put(chaveValor[0], chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], StandardCharsets.UTF_8) : "");
            }
        }
        return p;
    }

    private static List<String> linhas(String arquivo) throws IOException {
        List<String> linhas = new ArrayList<>();
        for (String linha : Files.readAllLines(new File(DADOS, arquivo).toPath(), StandardCharsets.UTF_8)) {
            if (!linha.isBlank()) {
                linhas.add(linha);
            }
        }
        return linhas;
    }

    /** A linha cujo primeiro campo, sem espaços (o app manda os nomes de canal sem eles), é a chave, dividida pelos seus campos. */
    private static String[] linha(String arquivo, String chave) throws IOException {
        for (String linha : linhas(arquivo)) {
            String[] campos = linha.split("\\|");
            if (campos[0].replace(" ", "").equals(chave)) {
                return campos;
            }
        }
        return null;
    }

    private static boolean usuarioValido(String email, String senha) throws IOException {
        String[] usuario = linha("usuarios.txt", email);
        return usuario != null && usuario[1].equals(senha);
    }

    private static String listaCanais(String host) throws IOException {
        StringBuilder lista = new StringBuilder("#EXTM3U Albdroid TV\n");
        List<String> canais = linhas("canais.txt");
        for (int i = 0; i < canais.size(); i++) {
            lista.append("#EXTINF:-1,").append(canais.get(i)).append('\n');
            lista.append("http://").append(host).append("/streams/").append(i + 1).append(".ts\n");
        }
        return lista.toString();
    }

    /** Alguns bytes do stream do canal: o seu nome; null quando a lista não tem o canal. */
    private static String canalDoStream(String caminho) throws IOException {
        List<String> canais = linhas("canais.txt");
        try {
            int numero = Integer.parseInt(caminho.substring("/streams/".length()).replace(".ts", ""));
            return numero >= 1 && numero <= canais.size() ? canais.get(numero - 1) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A grade de hoje, "dd/MM HH:mm:ss-Programa" separados por "@", e um campo de fecho depois do último "@". */
    private static String gradeDoCanal(String nomeCanal) throws IOException {
        Date hoje = new Date();
        String dia = new SimpleDateFormat("dd/MM").format(hoje);
        StringBuilder grade = new StringBuilder();
        for (String linha : linhas("grade.txt")) {
            String[] campos = linha.split("\\|");
            if (campos[0].replace(" ", "").equals(nomeCanal)) {
                grade.append(dia).append(' ').append(campos[1]).append('-').append(campos[2]).append('@');
            }
        }
        return grade.length() == 0 ? "" : grade.append(new SimpleDateFormat("dd/MM/yyyy").format(hoje)).toString();
    }
}
