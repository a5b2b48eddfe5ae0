package com.mivenor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TelaLoginActivityTest extends Apoio {

    @Test
    public void usuarioConhecidoEntraETocaOPrimeiroCanalComOGuia() {
        VideoViewActivity player = entrar();

        assertEquals("http://127.0.0.1:8089/streams/1.ts", tocando());
        assertEquals("001 - TV Brasil", ((TextView) player.findViewById(R.id.nr_nome_canal)).getText().toString());
        assertEquals("20:00 Jornal da Noite", ((TextView) player.findViewById(R.id.prog1)).getText().toString());
        assertEquals("21:00 Novela das Nove", ((TextView) player.findViewById(R.id.prog2)).getText().toString());
        assertEquals("As notícias do dia no Brasil e no mundo.", ((TextView) player.findViewById(R.id.sinopse1)).getText().toString());
    }

    @Test
    public void senhaErradaFicaNoLoginComAviso() {
        assertNull(entrar(abrirLogin(), USUARIO, "errada"));
        assertEquals("Usuário ou senha incorretos!", ShadowToast.getTextOfLatestToast());
    }
}
