package com.mivenor.tv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * O início do app no seu hospedeiro, o Robolectric, com o servidor simulado no ar (veja o README):
 * abre a tela que o manifest dá ao launcher e mostra o que ela tem; com -Dusuario e -Dsenha, entra e mostra o player.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp extends Apoio {

    @Test
    public void iniciar() {
        TelaLoginActivity login = abrirLogin();
        mostrar("Tela de login", login);
        // Without -Dusuario this only prints the login screen. A missing -Dsenha becomes an empty
        // password.
        String usuario = System.getProperty("usuario");
        if (usuario != null) {
            VideoViewActivity player = entrar(login, usuario, System.getProperty("senha", ""));
            if (player == null) {
                // A refused login prints its toast and then shows the login screen again.
                System.out.println("Aviso: " + ShadowToast.getTextOfLatestToast());
                mostrar("Tela de login", login);
            } else {
                mostrar("Player (tocando " + tocando() + ")", player);
            }
        }
    }

    private static void mostrar(String titulo, Activity tela) {
        System.out.println("==== " + titulo);
        mostrar(tela.getWindow().getDecorView());
    }

    private static void mostrar(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView texto = (TextView) view;
            // An empty text view without a hint prints nothing.
            if (texto.getText().length() == 0 && texto.getHint() == null) {
                return;
            }
            // Views without an id are named by their class.
            String nome = view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
            System.out.println("[" + nome + "] " + (texto.getText().length() > 0 ? texto.getText() : "(" + texto.getHint() + ")"));
        } else if (view instanceof ViewGroup) {
            // Views that are neither TextView nor ViewGroup print nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                mostrar(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
