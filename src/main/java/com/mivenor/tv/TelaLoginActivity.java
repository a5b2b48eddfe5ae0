/*
 * Logs in by sending e-mail and password to the login endpoint and accepting only a reply that
 * starts with #EXTM3U. On success the reply, the credentials and the starting channel go into
 * static fields that VideoViewActivity reads, then the player opens. Any other reply shows an
 * error toast and leaves the user on this screen.
 */
package com.mivenor.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TelaLoginActivity extends Activity {

    /**
     * Empty until a login succeeds, then the whole M3U reply.
     */
    public static class ListaCanais {
        public static String Lista = "";
    }

    EditText edtUsuario;
    EditText edtSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll lets the request in Entrar run on the main thread; without it Android throws
        // NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.tela_login);
        edtUsuario = findViewById(R.id.edt_usuario);
        edtSenha = findViewById(R.id.edt_senha);

        findViewById(R.id.btn_entrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed; the password is sent as typed.
                Entrar(edtUsuario.getText().toString().trim(), edtSenha.getText().toString());
            }
        });
    }

    private void Entrar(String usuario, String senha) {
        String resposta = "";

        try {
            // URL-encoding keeps characters such as @ or & in the values from breaking the query.
            URL url = new URL(getString(R.string.ip_dominio) + "/webtv/novo/controle_acesso/login.php?email="
                    + URLEncoder.encode(usuario, "UTF-8") + "&senha=" + URLEncoder.encode(senha, "UTF-8"));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator; only the reply's prefix is checked below.
                resposta += line;
            }
            urlConnection.disconnect();
        } catch (IOException e) {
            // A failed request leaves the reply empty or partial, so it normally ends at the error
            // toast.
            e.printStackTrace();
        }

        if (resposta.startsWith("#EXTM3U")) {
            ListaCanais.Lista = resposta;
            VideoViewActivity.UsuarioPlayer.usuario = usuario;
            VideoViewActivity.UsuarioPlayer.senha = senha;
            VideoViewActivity.canalInicial = 2;
            startActivity(new Intent(TelaLoginActivity.this, VideoViewActivity.class));
        } else {
            Toast.makeText(getApplicationContext(), "Usuário ou senha incorretos!", Toast.LENGTH_SHORT).show();
        }
    }
}
