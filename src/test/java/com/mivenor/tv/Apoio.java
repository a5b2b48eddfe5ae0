package com.mivenor.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;

import servidor.ServidorSimulado;

/** O que os testes e o início do app usam: o servidor simulado no ar, o login e a espera pelas threads do app. */
public abstract class Apoio {

    static final String USUARIO = "cliente@mivenor.tv";
    static final String SENHA = "tv1234";
    static final String STREAM = "http://127.0.0.1:8089/streams/";

    ServidorSimulado servidor;
    /** O ciclo de vida da última tela aberta por abrirProxima. */
    static ActivityController<? extends Activity> controle;

    @Before
    public void iniciarServidor() throws Exception {
        // The simulated server listens on the port of R.string.ip_dominio, so the app's own
        // requests reach it.
        servidor = new ServidorSimulado(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ip_dominio)).getPort());
    }

    @After
    public void pararServidor() throws Exception {
        servidor.parar();
    }

    /** Entra com o usuário conhecido. */
    static VideoViewActivity entrar() {
        return entrar(abrirLogin(), USUARIO, SENHA);
    }

    /** A tela de login, como o launcher a abre. */
    static TelaLoginActivity abrirLogin() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Starts from the manifest's launcher intent. The cast fails if the launcher screen is not
        // the login.
        return (TelaLoginActivity) Robolectric.buildActivity(classe(launcher), launcher).setup().get();
    }

    /** Digita usuário e senha e aperta Entrar; devolve o player que o login abriu, ou null. */
    static VideoViewActivity entrar(TelaLoginActivity login, String usuario, String senha) {
        ((EditText) login.findViewById(R.id.edt_usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.edt_senha)).setText(senha);
        login.findViewById(R.id.btn_entrar).performClick();
        // A refused login starts no activity, so this returns null.
        return (VideoViewActivity) abrirProxima(login);
    }

    /** Abre a tela que a atividade pediu com startActivity, ou devolve null. */
    static Activity abrirProxima(Activity atividade) {
        Intent intent = shadowOf(atividade).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // setup runs create, start and resume. The 1 s wait then lets the app's threads and timers
        // run.
        controle = Robolectric.buildActivity(classe(intent), intent).setup();
        esperar(1000);
        return controle.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classe(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deixa as threads e os timers do app trabalharem e roda o que mandaram à thread principal. */
    static void esperar(long milissegundos) {
        // Sleeps in 50 ms steps and idles the main looper after each one, so work posted by
        // background threads during the wait also runs. At least one step runs even for 0.
        long fim = System.currentTimeMillis() + milissegundos;
        do {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < fim);
    }

    /** Aperta as teclas do controle remoto no player. */
    static void tecla(VideoViewActivity player, int... codigos) {
        for (int codigo : codigos) {
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
        }
        // There is one 300 ms wait after all the keys, not one after each key.
        esperar(300);
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Grava um arquivo do app, como config_<file_config> com o código de ativação. */
    static void gravar(String arquivo, String conteudo) throws Exception {
        try (FileOutputStream saida = RuntimeEnvironment.getApplication().openFileOutput(arquivo, Context.MODE_PRIVATE)) {
            saida.write(conteudo.getBytes());
        }
    }

    /** A primeira linha de um arquivo do app. */
    static String ler(String arquivo) throws Exception {
        // Returns null for an empty file.
        return new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().openFileInput(arquivo))).readLine();
    }

    /** A URL que o player preparou por último. */
    static String tocando() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SimpleExoPlayer");
        // The last "prepare <url>" line logged by the player, without its prefix. Returns null
        // before any prepare.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg.replace("prepare ", "");
    }
}
